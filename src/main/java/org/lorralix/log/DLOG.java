package org.lorralix.log;

import java.util.HashMap;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import org.lorralix.runtime.RT;

/**
 * @Description: 日志（调试开关打开时输出debug和info）和友盟统计事件
 */
public class DLOG {

	public static void debug(String tag, String msg) {
		if (RT.debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (RT.debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** 统计事件 */
	public static void onEvent(UMConstant event) {
		try {
			MobclickAgent.onEvent(RT.appContext, event.name());
		} catch (Exception e) {
		}
	}

	/** 统计事件，带一个标签 */
	public static void onEvent(UMConstant event, String label) {
		try {
			MobclickAgent.onEvent(RT.appContext, event.name(), label);
		} catch (Exception e) {
		}
	}

	/** 统计事件，带属性 */
	public static void onEvent(UMConstant event, HashMap<String, String> params) {
		try {
			MobclickAgent.onEvent(RT.appContext, event.name(), params);
		} catch (Exception e) {
		}
	}
}
