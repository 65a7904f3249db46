/*
 * Wraps the topic module's endpoints for feeds, rankings, details, following, creation and several
 * topic lists. Each call joins API_Serviceinfo.topicUrl with an endpoint name, appends the common
 * parameters and fills an HttpParam. Reads go out as GET with isForce passed on, while following
 * and creation go out as POST. Results reach the caller's JSONResponse unchanged.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [话题 Controller]
 */
public class API_Topic {

	static public String getBaseUrl() {
		// Read at each call, so a topicUrl from the server applies to the next request.
		return API_Serviceinfo.topicUrl;
	}

	/** 拉取话题下的动态，最新的在前；newOnly 为 true 时只要最近 7 天的 */
	public static void fetchTopicFeeds(int topicId, boolean newOnly, int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"feeds");
		HttpParam params = new HttpParam();
		params.put("topicid", topicId);
		// The flag is sent as 1 or 0, not as true or false.
		params.put("new", newOnly ? 1 : 0);
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 拉取话题排行，rankType 为 all、daily、weekly、month */
	public static void fetchTopicRankFeeds(int topicId, String rankType, int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"rankfeeds");
		HttpParam params = new HttpParam();
		params.put("topicid", topicId);
		// rankType is sent as given with no check, so it must be one of the listed values.
		params.put("rank", rankType);
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 拉取话题详情 */
	public static void getTopicInfo(int topicId, JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"info");
		HttpParam params = new HttpParam();
		params.put("topicid", topicId);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 关注、取消关注话题 */
	public static void followTopic(int topicId, boolean follow, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"follow");
		HttpParam params = new HttpParam();
		params.put("topicid", topicId);
		// One endpoint handles both directions, with follow sent as 1 or 0.
		params.put("follow", follow ? 1 : 0);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 创建话题，已存在时 errno 为 802 并给出其 topicid */
	public static void createTopic(String title, int type, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"create");
		HttpParam params = new HttpParam();
		params.put("title", title);
		// type is forwarded unchecked; its meaning is decided by the server.
		params.put("type", type);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 拉取用户关注的话题 */
	public static void getFollowTopics(int userId, int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"followlist");
		HttpParam params = new HttpParam();
		// userId picks whose followed topics to list.
		params.put("userid", userId);
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 分页拉取全部话题 */
	public static void getTopicPage(int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"list");
		HttpParam params = new HttpParam();
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 推荐话题 */
	public static void getRecommendTopics(JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"recommendlist");
		// These list endpoints take no paging parameters, only the common ones.
		HttpUtil.get(requestUrl, new HttpParam(), jsonResponse, isForce, true);
	}

	/** 热搜话题 */
	public static void getHotSearchTopics(JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"hotsearchlist");
		HttpUtil.get(requestUrl, new HttpParam(), jsonResponse, isForce, true);
	}

	/** 官方话题 */
	public static void loadOfficialTopics(JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"officiallist");
		HttpUtil.get(requestUrl, new HttpParam(), jsonResponse, isForce, true);
	}

	/** 发布时可选的话题，关注的在前 */
	public static void loadTopics(JSONResponse jsonResponse, boolean isForce) {
		// Same form as the lists above; the endpoint name is publishlist.
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"publishlist");
		HttpUtil.get(requestUrl, new HttpParam(), jsonResponse, isForce, true);
	}
}
