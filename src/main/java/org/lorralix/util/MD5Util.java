package org.lorralix.util;

import java.security.MessageDigest;

/**
 * @Description: MD5摘要工具
 */
public class MD5Util {

	/**
	 * @Title: md5
	 * @Description: 计算MD5摘要
	 * @param data 输入
	 * @return String 小写十六进制的摘要，出错时为空串
	 */
	public static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

}
