/*
 * Wraps the tag module: the full tag list and a paged list of a tag's topics, both GET requests
 * under API_Serviceinfo.tagUrl with the common parameters and isForce passed on.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [标签 Controller]
 */
public class API_Tag {

	static public String getBaseUrl() {
		// Read at each call, so a tagUrl from the server applies to the next request.
		return API_Serviceinfo.tagUrl;
	}

	/** 拉取全部标签 */
	public static void getTagList(JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"list");
		HttpParam params = new HttpParam();
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 拉取标签下的话题 */
	public static void getTagTopics(int tagId, int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"topics");
		HttpParam params = new HttpParam();
		params.put("tagid", tagId);
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}
}
