/*
 * Rejects repeated taps by storing, in static fields shared across the process, the
 * elapsed-realtime of the last call to each check. It also offers a listener that tells a single
 * click from a double click by delaying the single-click callback. Each check records the current
 * time even when it reports a fast click.
 */
package org.lorralix.util;

import android.os.SystemClock;
import android.view.View;

/**
 * @Description: 防止快速重复点击
 */
public class ClickUtil {

	private static long lastClickTime;
	private static long lastDoubleClickTime;

	/** 距上次调用不足800毫秒时返回true */
	public static boolean isFastClick() {
		return isFastClick(800);
	}

	/** 距上次调用不足intervalMs毫秒时返回true */
	public static synchronized boolean isFastClick(int intervalMs) {
		long now = SystemClock.elapsedRealtime();
		// Zero means there was no earlier call, so the first call is never fast. For example,
		// calls at 1000 and 1700 ms are 700 ms apart, and 700 < 800 returns true.
		boolean fast = lastClickTime != 0 && now - lastClickTime < intervalMs;
		lastClickTime = now;
		return fast;
	}

	/** 距上次调用不足500毫秒（双击）时返回true */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		boolean fast = lastDoubleClickTime != 0 && now - lastDoubleClickTime < 500;
		lastDoubleClickTime = now;
		return fast;
	}

	/**
	 * 区分单击和双击：第二次点击在300毫秒内到达时为双击，否则延时后按单击处理
	 */
	public abstract static class DoubleClickListener implements View.OnClickListener {

		private static final long DOUBLE_CLICK_TIME = 300;
		private long lastTime;
		private Runnable pendingSingle;

		@Override
		public void onClick(View v) {
			long now = SystemClock.elapsedRealtime();
			// A second click within 300 ms, while the single click is still pending, cancels it
			// and fires only onDoubleClick. Resetting lastTime makes a third click start a new
			// cycle.
			if (pendingSingle != null && now - lastTime < DOUBLE_CLICK_TIME) {
				org.lorralix.runtime.RT.getHandler().removeCallbacks(pendingSingle);
				pendingSingle = null;
				lastTime = 0;
				onDoubleClick();
				return;
			}
			lastTime = now;
			pendingSingle = new Runnable() {
				@Override
				public void run() {
					pendingSingle = null;
					onSingleClick();
				}
			};
			// onSingleClick runs only if no second click arrives within 300 ms.
			org.lorralix.runtime.RT.getHandler().postDelayed(pendingSingle, DOUBLE_CLICK_TIME);
		}

		public abstract void onSingleClick();

		public abstract void onDoubleClick();
	}
}
