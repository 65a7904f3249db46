package org.lorralix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @Description: 字符串工具
 */
public class StringUtil {

	/**
	 * null或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 按小数位数格式化数字，去掉末尾的0
	 * 
	 * @param number   数字
	 * @param decimals 小数位数
	 */
	public static String formatNumber(long number, int decimals) {
		return formatDecimal(number, decimals);
	}

	/**
	 * 保留digits位小数（四舍五入），去掉末尾的0
	 */
	public static String formatDecimal(double number, int digits) {
		BigDecimal value = new BigDecimal(number).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros();
		return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
	}

}
