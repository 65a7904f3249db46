/*
 * Holds the base URL of each API module, all derived from baseUrl and optionally replaced by the
 * server. The static block fills them once at class load. fetchServiceInfo first restores those
 * defaults and then overwrites each URL the server's answer names. The other API classes read
 * these fields through their getBaseUrl at every call, so a change applies to the next request.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;

import org.json.JSONObject;
import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;

/**
 * [服务信息 Controller]
 * 各模块接口的基础URL（都以 / 结尾），每次请求时读取。
 */
public class API_Serviceinfo {

	/** 服务器根地址，取自设置 api_base_url */
	public static String baseUrl = RT.appContext != null ? RT.getString(R.string.api_base_url) : "http://127.0.0.1:8711/";

	public static String feedUrl;
	public static String commentUrl;
	public static String discoverUrl;
	public static String worldUrl;
	public static String userUrl;
	public static String advertisementUrl;
	public static String commodityUrl;
	public static String mtnUrl;
	public static String orderUrl;
	public static String topicUrl;
	public static String tagUrl;
	public static String systemUrl;
	/** 网页地址 */
	public static String webUrl;

	static {
		// baseUrl is declared above this block, so it is already initialized when resetUrls reads
		// it.
		resetUrls();
	}

	/** 由 baseUrl 推出的默认地址 */
	private static void resetUrls() {
		feedUrl = baseUrl + "h/feed/";
		commentUrl = baseUrl + "h/comment/";
		discoverUrl = baseUrl + "h/discover/";
		worldUrl = baseUrl + "h/world/";
		userUrl = baseUrl + "h/user/";
		advertisementUrl = baseUrl + "h/ad/";
		commodityUrl = baseUrl + "h/commodity/";
		mtnUrl = baseUrl + "h/mtn/";
		orderUrl = baseUrl + "h/order/";
		topicUrl = baseUrl + "h/topic/";
		tagUrl = baseUrl + "h/tag/";
		systemUrl = baseUrl + "h/system/";
		// The web root defaults to the API root itself, without the "h/" segment.
		webUrl = baseUrl;
	}

	/** 网页的根地址 */
	static public String getBaseUrl() {
		// MultiShareDialog builds topic share links on this, so a "weburl" from the server changes
		// them.
		return webUrl;
	}

	/** 拉取服务信息，更新各模块的地址 */
	public static void fetchServiceInfo() {
		// The defaults follow the current baseUrl at once; the server's answer then replaces them.
		resetUrls();
		// The service info path is built from baseUrl directly, not from any module URL, so it
		// still works after the module URLs change.
		String requestUrl = UserMgr.appendCommonParams(baseUrl + "h/serviceinfo");
		HttpUtil.get(requestUrl, new HttpParam(), new JSONResponse() {
			@Override
			public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
				// On an error the defaults from resetUrls stay in place; on success each missing
				// key keeps its current value through optString's fallback.
				if (errno == 0) {
					feedUrl = json.optString("feedurl", feedUrl);
					commentUrl = json.optString("commenturl", commentUrl);
					discoverUrl = json.optString("discoverurl", discoverUrl);
					worldUrl = json.optString("worldurl", worldUrl);
					userUrl = json.optString("userurl", userUrl);
					advertisementUrl = json.optString("advertisementurl", advertisementUrl);
					commodityUrl = json.optString("commodityurl", commodityUrl);
					mtnUrl = json.optString("mtnurl", mtnUrl);
					orderUrl = json.optString("orderurl", orderUrl);
					topicUrl = json.optString("topicurl", topicUrl);
					tagUrl = json.optString("tagurl", tagUrl);
					systemUrl = json.optString("systemurl", systemUrl);
					webUrl = json.optString("weburl", webUrl);
				}
			}
		}, false, false);
	}
}
