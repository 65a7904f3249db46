/*
 * Plain splash screen: init inflates app_splash, and startDelay posts message 0, which after 2000
 * ms starts MainActivity with the fade/hold transition and finishes the hosting activity.
 */
package com.melmerel.android.view.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;

import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class SplashView extends BaseView {

	// 定时处理
	Handler timerHandler = new Handler() {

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
			default:
				break;
			}
		}
	};

	public SplashView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	@Override
	public String getViewName() {
		return "SplashView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	// 2000单位ms
	public void startDelay() {
		// Call once, after init. Each call queues a further message 0, and no message is removed
		// in this class.
		timerHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void init() {
		setContentView(R.layout.app_splash);
	}
}
