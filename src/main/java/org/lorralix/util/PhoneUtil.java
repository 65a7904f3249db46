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
		return (int) (dp * density + 0.5f);
	}

}
