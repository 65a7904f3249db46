/*
 * Fetches the recommended commodity list with a GET to the commodity base URL plus
 * "clientrecommendlist", with the common query appended.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [Commodity Controller]
 *
 */
public class API_Commodity {
	/** 商品 Controller */
	static public String getBaseUrl() {
		return API_Serviceinfo.commodityUrl;
	}

	/** 查询商品列表 */
	public static void fetchRecommendList(JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"clientrecommendlist");
		HttpParam params = new HttpParam();
		// isForce goes in as the first HttpUtil flag.
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}
	
}
