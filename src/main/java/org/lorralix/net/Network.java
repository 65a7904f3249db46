package org.lorralix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.lorralix.runtime.RT;

/**
 * @Description: 网络状态
 */
public class Network {

	public enum NetworkMode {
		NET_WORK_OK, NET_WORK_DISABLE
	}

	private static NetworkInfo activeInfo() {
		try {
			ConnectivityManager cm = (ConnectivityManager) RT.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/** 是否有可用网络 */
	public static NetworkMode getNetworkMode() {
		NetworkInfo info = activeInfo();
		return info != null && info.isConnected() ? NetworkMode.NET_WORK_OK : NetworkMode.NET_WORK_DISABLE;
	}

	/** "WIFI"、"MOBILE"，无网络时为"NONE" */
	public static String getNetworkType() {
		NetworkInfo info = activeInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
