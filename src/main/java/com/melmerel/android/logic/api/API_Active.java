/*
 * Request helpers for the world and user endpoints. Each URL is a base address read from
 * API_Serviceinfo, plus a path, plus UserMgr's common query. Results go to the caller's
 * JSONResponse through HttpUtil.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [Active Controller]
 */
public class API_Active {
	/**
	 * Reads the static field on each call, so a base URL assigned later is picked up.
	 */
	static public String getWorldApiUrl() {
		return API_Serviceinfo.worldUrl;
		
	}
	/** 更新任务进度 */
	public static void updateTask(String taskName, int progress, JSONResponse jsonResponse) {
		// When logged out, no request is made and the callback is never invoked.
		if(UserMgr.getInstance().isLogin()) {
			String url = UserMgr.appendCommonParams(getUserApiUrl()+"taskupdate");
			HttpParam params = new HttpParam();
			params.put("name", taskName);
			// A progress of 0 omits "arg": updateTask("share", 0, r) posts only the name.
			if(progress != 0) {
				params.put("arg", progress);
			}
			HttpUtil.post(url, params, jsonResponse, false, false);
		}
	}
	/** 拉取世界观信息 */
	public static void fetchWorld(JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getWorldApiUrl()+"world");
		HttpUtil.get(requestUrl, new HttpParam(), jsonResponse, false, false);
	}

	/** 预测排名 */
	public static void fetchPredictionRank(JSONResponse jsonResponse, boolean isForce) {
		String url = UserMgr.appendCommonParams(getWorldApiUrl() + "mtnpredictionrank");
		HttpParam params = new HttpParam();
		// The caller's isForce goes in as the first HttpUtil flag.
		HttpUtil.get(url, params, jsonResponse, isForce, true);
	}
	static public String getUserApiUrl() {
		return API_Serviceinfo.userUrl;
		
	}
	/** 查询用户信息 */
	public static void fetchMine(JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getUserApiUrl()+"mine");
		HttpParam params = new HttpParam();
		// Both HttpUtil flags are fixed to true here, as in fetchTaskList.
		HttpUtil.get(requestUrl, params, jsonResponse, true, true);
	}
	
	/** 获取用户任务列表 */
	public static void fetchTaskList(JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getUserApiUrl()+"tasklist");
		HttpParam params = new HttpParam();
		HttpUtil.get(requestUrl, params, jsonResponse, true, true);
	}

}
