/*
 * Fetches advertisement data with a GET to the advertisement base URL plus "get", with the common
 * query appended and no extra parameters.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [Advertisement Controller]
 */
public class API_Advertisement {

	static public String getBaseUrl() {
		return API_Serviceinfo.advertisementUrl;
	}
	
	/** 获取广告信息 */
	public static void fetchAdvertisement(JSONResponse jsonResponse) {
        String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"get");
		HttpParam params = new HttpParam();
		HttpUtil.get(requestUrl, params, jsonResponse);
	}
}
