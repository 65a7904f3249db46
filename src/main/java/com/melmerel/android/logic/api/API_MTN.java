/*
 * Fetches wallet data with a GET to the MTN base URL plus "wallet", with the common query appended
 * and no extra parameters.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [MTN Controller]
 */
public class API_MTN {
	
	static public String getBaseUrl() {
		return API_Serviceinfo.mtnUrl;
		
	}
	/** 获取钱包信息 */
	public static void fetchWallet(JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"wallet");
		HttpParam params = new HttpParam();
		HttpUtil.get(requestUrl, params, jsonResponse);
	}
}
