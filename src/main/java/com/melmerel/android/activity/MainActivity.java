/*
 * Hosts the app's main screen. onCreate shows MainView, checks once for an update, registers one
 * listener for two event types and starts a six-hour splash-ad refresh loop. The lifecycle
 * callbacks drive AppActiveTimeStat: timing pauses in onPause and onDestroy and resumes in
 * onResume, and the paused flag tells the event listener whether to restart it. onResume also
 * consumes RT.pendingLink, which SchemeActivity sets, opening it once and then clearing it.
 */
package com.melmerel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.melmerel.android.logic.ADSplashMgr;
import com.melmerel.android.logic.AppActiveTimeStat;
import com.melmerel.android.logic.LinkScheme;
import com.melmerel.android.logic.api.API_System;
import com.melmerel.android.logic.bean.UpdateBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.main.MainView;

import java.lang.ref.WeakReference;

import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ActivityRecord;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.widget.ToastHelper;

/**
 * 程序主Activity
 */
public class MainActivity extends BaseActivity {
	/**
	 * A weak reference keeps the static accessor from holding a destroyed activity alive;
	 * onDestroy sets it to null, and getInstance returns null in either case.
	 */
	private static WeakReference<MainActivity> instance;
	public static MainActivity getInstance() {
		return (instance == null || instance.get() == null) ? null : instance
				.get();
	}
	// 前后台切换事件（4097、4098）时重新统计活跃时长
	EventListener eventListener = new EventListener() {

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Object object) {
			switch (eventType) {
			case 4097:
			case 4098:
				// Stops the running timer before reloading today's figures, then restarts it only
				// while the activity is in the foreground.
				AppActiveTimeStat.getInstance().pause();
				AppActiveTimeStat.getInstance().loadToday();
				if (!paused) {
					AppActiveTimeStat.getInstance().resume();
				}
				break;
			}
		}
	};

	/**
	 * Runs at most once per activity instance: the flag is set before the request is sent, so a
	 * failed request is not retried.
	 */
	public void checkUpdate() {
		if (updateChecked) {//避免重复检查更新
			return;
		}
		updateChecked = true;
		API_System.getConfig(new JSONResponse() {
			@Override
			public void onResponse(org.json.JSONObject response, int errno,
					String errstr, boolean cache) {
				try {
					UpdateBean updateBean = null;
					// With errno 0 and a config object, the fresh bean is parsed and saved;
					// otherwise the previously saved bean is used, so a stored update can still be
					// shown.
					if (errno == 0) {
						org.json.JSONObject config = response.optJSONObject("config");
						if (config != null) {
							updateBean = new UpdateBean().parse(config);
							UpdateBean.saveToPreferences(updateBean);
						}
					}
					if (updateBean == null) {
						updateBean = UpdateBean.loadFromPreferences();
					}
					if (updateBean != null && updateBean.hasUpdate) {
						UpdateBean.showUpdateDialog(MainActivity.this, updateBean);
					}
				} catch (Exception e) {
				}
			};
		});
	}

	// 双击返回键退出程序相关
	boolean exitOnDoubleBack = true;
	long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {
		// Acts only at the root view and when canExit allows. For example, presses at 0 ms and 800
		// ms finish the activity; presses at 0 ms and 1500 ms show the toast again and restart the
		// 1000 ms window.
		if (viewManager.isAtRoot() && canExit()) {
			if (exitOnDoubleBack) {
				long nowtime = System.currentTimeMillis();
				if (nowtime - lastBackPressTime < 1000) {// 短时间点击两次
					finish();
				} else {
					ToastHelper
							.show("\u518d\u6b21\u70b9\u51fb\u9000\u51fa");
					lastBackPressTime = nowtime;
				}
			} else {
				// With double-back off, back sends the user to the home screen and does not finish
				// this activity.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				this.startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<MainActivity>(this);
		UiUtil.setStatusBarColor(this, 2131361819);
		showView(MainView.class, null);
		checkUpdate();
		// Registered here and removed in onDestroy with the same listener object.
		EventManager.getInstance().addEventListener(
				4097, eventListener);
		EventManager.getInstance().addEventListener(
				4098, eventListener);
		ADSplashMgr.getInstance().fetchAd();

		// 每6小时刷新一次闪屏广告
		RT.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					ADSplashMgr.getInstance().fetchAd();
					// Reposts itself every 6 * 3600000 = 21,600,000 ms, the same as the first
					// delay; if fetchAd throws, the repost is skipped and the loop stops.
					RT.getHandler().postDelayed(this, 6 * 3600000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 6 * 3600 * 1000);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
		// Setting paused stops a late event from resuming the timer after destruction.
		paused = true;
		AppActiveTimeStat.getInstance().pause();
		EventManager.getInstance().removeEventListener(
				4097, eventListener);
		EventManager.getInstance().removeEventListener(
				4098, eventListener);
	}

	/**
	 * True between onPause and onResume; eventListener reads it.
	 */
	boolean paused = false;
	boolean updateChecked = false;

	@Override
	protected void onPause() {
		super.onPause();
		AppActiveTimeStat.getInstance().pause();
		paused = true;
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppActiveTimeStat.getInstance().resume();
		paused = false;
		// A pending link takes priority over the background splash check. URL links go to
		// ViewGT.openUrl, and all others go to LinkScheme.open.
		if (RT.pendingLink != null) {
			if (RT.pendingLinkIsUrl) {
				RT.pendingLinkIsUrl = false;
				ViewGT.openUrl((Context) this, RT.pendingLink);
			} else {
				LinkScheme.open(this, RT.pendingLink);
			}
			// If ActivityRecord holds entries, they are cleared 200 ms after the link is opened.
			if(ActivityRecord.getInstance().size()>0) {
				RT.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						DLOG.debug("MainActivity", "onResume ActivityRecord clear mtn=" + ActivityRecord.getInstance().size());
						ActivityRecord.getInstance().clear();
					}
				}, 200);
			}
		} else if (wasInBackground) {
			// 在后台超过一小时后回到前台，重新展示闪屏广告
			try {
				// Shows SplashActivity only after at least 3,600,000 ms in the background, and
				// only if an ad is available; a zero backgroundTime skips the check.
				if (backgroundTime != 0) {
					if (System.currentTimeMillis() - backgroundTime >= 3600 * 1000) {
						if (ADSplashMgr.getInstance().pickAdToShow(false) != null) {
							Intent i = new Intent();
							i.setClass(this, SplashActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(i);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		// Cleared on every resume, so a link is opened at most once.
		RT.pendingLink = null;
		RT.pendingLinkIsUrl = false;
		JPushInterface.onResume(this);
	}


}
