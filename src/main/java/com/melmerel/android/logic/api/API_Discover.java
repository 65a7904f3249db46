/*
 * Discovery requests on the discover base URL: search, recommendations, channel recommendations
 * and the registration tag list and tag report. Each URL gets UserMgr's common query before
 * HttpUtil sends it.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;

import org.json.JSONArray;
import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [Discover Controller]
 *发现功能
 */
public class API_Discover {
	static public String getBaseUrl() {
		return API_Serviceinfo.discoverUrl;
	}
	/** 搜索 视频、话题、人 */
	public static void search(String word, int type, int index, int size, JSONResponse jsonResponse) {
		// type selects the endpoint: 0 is "searchfeed", 1 is "searchtopic" and 2 is "searchuser".
		// Any other value, such as 3, keeps the plain "search".
		String mod = "search";	// 默认
		switch (type) {
		case 0:
			mod = "searchfeed";
			break;
		case 1:
			mod = "searchtopic";
			break;
		case 2:
			mod = "searchuser";
			break;
		default:
			break;
		}
		
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+""+mod);
		HttpParam params = new HttpParam();
		params.put("word", word);
		params.put("page", index);
		params.put("pagesize", size);
		
		// Both HttpUtil flags are false for searches.
		HttpUtil.get(requestUrl, params, jsonResponse, false, false);
	}

	/** 上报用户所选择的标签 */
	public static void reportRecommendTags(JSONArray jarrTag, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"reportregistrecommendtag");
		HttpParam params = new HttpParam();
		// The tag array is sent as a single "tags" parameter in a POST.
		params.put("tags", jarrTag);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	public static void fetchRecommend(JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"recommend");
		HttpParam params = new HttpParam();
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	public static void fetchRecommendChannel(JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"recommendchannel");
		HttpParam params = new HttpParam();
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 拉取注册推荐标签列表 */
	public static void fetchRegistRecommendTagList(JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"getregistrecommendtaglist");
		HttpParam params = new HttpParam();
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}
	
}
