/*
 * Splash screen that shows an optional ad and then leaves for MainActivity. init inflates
 * splash_ad, reads the ad from viewParam.data, starts loading its cover into adImage, hides the
 * skip text and records the view with ADSplashMgr. startCountdown must follow init, because it
 * reads adData and the views that init found. With no ad it waits 2000 ms and goes home; with an
 * ad it wires up the image and the skip text and drives a one-second countdown through
 * timerHandler message 1, which ends by sending message 0. Every exit starts MainActivity with the
 * fade/hold transition and finishes the hosting activity.
 */
package com.melmerel.android.view.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.ADSplashMgr;
import com.melmerel.android.logic.bean.AdBean;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class SplashAdView extends BaseView {

	/**
	 * Null when viewParam.data carried no ad; startCountdown uses this to choose the plain 2000 ms
	 * delay over the clickable countdown.
	 */
	AdBean adData;
	// 倒计时秒数
	int skipSeconds = 3;
	// 广告图片
	private FrescoImageView adImage;
	private RelativeLayout adLayout;
	// 跳过布局
	private RelativeLayout skipLayout;
	// 跳过文字
	TextView skipText;
	private ImageView logoImage;

	// 定时处理
	Handler timerHandler = new Handler() {

		// Message 0 leaves the splash for MainActivity and message 1 is one countdown tick. The
		// Handler is built with no Looper argument, so it runs on the thread that created the
		// view.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 跳首页
				Activity activity = (Activity) getContext();
				Intent it = new Intent();
				it.setClass(activity, MainActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(it);
				activity.overridePendingTransition(R.anim.fade, R.anim.hold);
				activity.finish();
				break;
			case 1:
				// The current value is shown before it is decremented. With skipSeconds 3 the text
				// reads 3, 2 and 1 one second apart, then the tick at 0 shows 0 and sends message
				// 0 at once, about three seconds after the first tick.
				if (skipSeconds > 0) {
					skipText.setText("跳过 " + skipSeconds);
					skipSeconds--;
					timerHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					skipText.setText("跳过 " + skipSeconds);
					timerHandler.sendEmptyMessage(0);
				}
				break;
			default:
				break;
			}
		}
	};

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks that ClickUtil.isFastClick flags are ignored, so a quick repeat tap is
			// dropped.
			if (!ClickUtil.isFastClick()) {
				switch (v.getId()) {
				case R.id.splash_ad_image:
					// 首页
					Activity activity = (Activity) getContext();
					Intent it = new Intent();
					it.setClass(activity, MainActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(it);
					activity.overridePendingTransition(R.anim.fade, R.anim.hold);
					activity.finish();

					// Pending ticks and the go-home message are dropped so the timer cannot start
					// MainActivity again. This removal must come before postDelayed: a posted
					// Runnable also carries what 0, so removeMessages(0) after it would cancel the
					// ad opening.
					timerHandler.removeMessages(0);
					timerHandler.removeMessages(1);

					// The ad is opened 200 ms later on MainActivity.getInstance() rather than on
					// the finishing splash activity, and any exception from open is swallowed.
					timerHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								adData.open(MainActivity.getInstance());
							} catch (Exception e) {
							}
						}
					}, 200);
					break;
				case R.id.splash_skip_tv:
					// 首页
					Activity activity1 = (Activity) getContext();
					Intent it1 = new Intent();
					it1.setClass(activity1, MainActivity.class);
					it1.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity1.startActivity(it1);
					activity1.overridePendingTransition(R.anim.fade, R.anim.hold);
					activity1.finish();

					timerHandler.removeMessages(0);
					timerHandler.removeMessages(1);
					break;
				default:
					break;
				}
			}
		}
	};

	public SplashAdView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	private void initViews() {

		logoImage = (ImageView) findViewById(R.id.splash_logo_image);
		skipLayout = (RelativeLayout) findViewById(R.id.splash_skip_layout);
		adImage = (FrescoImageView) findViewById(R.id.splash_ad_image);
		skipText = (TextView) findViewById(R.id.splash_skip_tv);
		adLayout = (RelativeLayout) findViewById(R.id.splash_ad_image_layout);
	}

	@Override
	public String getViewName() {
		return "SplashAdView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	public void startCountdown() {
		if (adData == null) {
			// 2000单位ms
			timerHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			adImage.setOnClickListener(clickListener);
			skipText.setOnClickListener(clickListener);
			skipText.setVisibility(View.VISIBLE);
			timerHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void init() {
		setContentView(R.layout.splash_ad);

		// 初始化控件
		initViews();

		adData = (AdBean) viewParam.data;
		if (adData != null) {
			FrescoImageHelper.getImage(new FrescoParam(adData.getCoverPath(),FrescoParam.QiniuParam.Z_MAX_L), adImage, null);
		}

		skipText.setVisibility(View.GONE);

		ADSplashMgr.recordView(adData);
	}
}
