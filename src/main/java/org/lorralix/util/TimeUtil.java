/*
 * Formats timestamps as relative Chinese phrases or dates, durations as HH:mm:ss, and the current
 * time by a pattern. formatTime and any caller of the two public fields share those
 * SimpleDateFormat instances, while formatNow and formatDate build a new formatter on each call.
 */
package org.lorralix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: 时间格式化
 */
public class TimeUtil {

	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 相对时间：刚刚、N分钟前、N小时前、N天前（一周内），更早的显示日期
	 *
	 * @param ms 毫秒时间戳
	 */
	public static String formatTime(long ms) {
		long diff = System.currentTimeMillis() - ms;
		// Thresholds are half-open and the quotients truncate: 119 seconds gives 1分钟前 and 25 hours
		// gives 1天前; a future timestamp gives a negative diff and lands in 刚刚.
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		return dateFormat.format(new Date(ms));
	}

	/** 时长格式化为 HH:mm:ss */
	public static String formatDuration(long ms) {
		// Negative durations clamp to 0, and hours do not wrap, so 90000000 ms (25 hours) prints
		// 25:00:00.
		long s = Math.max(0, ms / 1000);
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** 按pattern格式化当前时间 */
	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 日期 yyyy-MM-dd */
	public static String formatDate(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
	}
}
