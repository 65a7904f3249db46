/*
 * Formats numbers for display with BigDecimal, tests and trims strings, builds case-insensitive
 * keyword highlight spans, escapes text for HTML and copies text to the clipboard. The display
 * formatters differ in rounding: formatCount and formatNumber(double) go through trimDecimal,
 * which rounds HALF_UP and drops trailing zeros, while formatBalance truncates to four places and
 * keeps them.
 */
package org.lorralix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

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
		// valueOf(number, decimals) treats number as an unscaled value: (12300, 2) is 123.00,
		// stripped to 123; (1500, 0) strips to 15E+2, whose scale is -2.
		BigDecimal value = BigDecimal.valueOf(number, decimals).stripTrailingZeros();
		// A negative scale is reset to 0 before printing, so the result is a plain integer string
		// such as "1500".
		return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
	}

	/**
	 * 保留digits位小数（四舍五入），如 formatDecimal(2, 1) 为 "2.0"
	 */
	public static String formatDecimal(double number, int digits) {
		// BigDecimal.valueOf uses the double's shortest decimal string, so formatDecimal(2.675, 2)
		// rounds HALF_UP to "2.68" rather than following the binary value.
		return BigDecimal.valueOf(number).setScale(digits, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 最多digits位小数（四舍五入），去掉末尾的0
	 */
	private static String trimDecimal(double number, int digits) {
		// Rounds before stripping: trimDecimal(1.25, 1) becomes 1.3, and trimDecimal(2.0, 2)
		// becomes 2.00 and then 2.
		BigDecimal value = BigDecimal.valueOf(number).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros();
		return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
	}

	/**
	 * null或只含空白
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 去掉首尾空白，null返回""
	 */
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 计数显示：不足1万原样显示，1万以上如"1.2万"，1亿以上如"3.5亿"
	 */
	public static String formatCount(double count) {
		// Worked case: 123456 is at least 10000, so it becomes 12.3456, rounds to 12.3 and shows
		// as 12.3万; 99999999 becomes 9999.9999, which rounds up to 10000万 instead of moving to the
		// 亿 branch.
		if (count >= 100000000) {
			return trimDecimal(count / 100000000, 1) + "亿";
		} else if (count >= 10000) {
			return trimDecimal(count / 10000, 1) + "万";
		}
		// Below 10000 the count is rounded to a whole number, so 12.5 shows as 13.
		return trimDecimal(count, 0);
	}

	/**
	 * 数字显示，最多两位小数
	 */
	public static String formatNumber(double number) {
		return trimDecimal(number, 2);
	}

	/**
	 * 余额显示，保留四位小数
	 */
	public static String formatBalance(double balance) {
		// RoundingMode.DOWN truncates toward zero and trailing zeros stay: 1.23456 shows as
		// 1.2345, and 2 shows as 2.0000.
		return BigDecimal.valueOf(balance).setScale(4, RoundingMode.DOWN).toPlainString();
	}

	/**
	 * 把text中出现的每个keyword标成colorHex颜色
	 */
	public static CharSequence highlightKeyword(String text, String keyword, String colorHex) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		if (isEmpty(keyword)) {
			return span;
		}
		int color = Color.parseColor(colorHex);
		// Matching ignores case by searching lowercased copies of text and keyword; the indexes
		// found there are used as span offsets in the original text.
		String lower = text.toLowerCase();
		String key = keyword.toLowerCase();
		int from = 0;
		int index;
		while ((index = lower.indexOf(key, from)) >= 0) {
			span.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after the end of each match, so matches never overlap: keyword
			// "aa" in "aaa" colors only the first two characters.
			from = index + key.length();
		}
		return span;
	}

	/**
	 * 转义HTML特殊字符，换行转成<br/>
	 */
	public static String toHtmlText(String text) {
		if (text == null) {
			return "";
		}
		// & is replaced first so the ampersands added by the later entities are not escaped a
		// second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\n", "<br/>");
	}

	/**
	 * 复制到剪贴板
	 */
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

}
