/*
 * Converts dp to pixels and reads the screen width and status bar height of a Context; when the
 * system status bar dimension is missing, the height falls back to 25dp through dip2px.
 */
package org.lorralix.util;

import android.content.Context;

/**
 * @Description: 设备相关工具
 */
public class PhoneUtil {

	/**
	 * dp转像素，四舍五入
	 */
	public static int dip2px(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 25dp at density
		// 2.75 gives 68.75 + 0.5, cast to 69.
		return (int) (dp * density + 0.5f);
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 状态栏高度（像素），取不到时按25dp计 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}
		return dip2px(25, context);
	}

}
