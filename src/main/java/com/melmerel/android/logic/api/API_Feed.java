/*
 * Feed requests on the feed base URL: listing, fetching, creating, deleting and reporting reads,
 * forwards and play progress. Most calls append UserMgr's common query and then issue a GET or
 * POST with an HttpParam. The three report helpers share the "report" endpoint and differ only in
 * "type" and the extra play fields.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;

import org.json.JSONArray;
import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.StringUtil;

/**
 * [视频 Controller]
 */
public class API_Feed {

	static public String getBaseUrl() {
		return API_Serviceinfo.feedUrl;
	}
	
	/** 拉取推荐的视频列表 */
	public static void fetchRecommendVideo(int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"recommendvideo");
		HttpParam params = new HttpParam();
		// The page size is sent as "count".
		params.put("count", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 上报播放进度 */
	public static void reportPlayed(int feedId, long playedPosition, long playedDuration, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"report");
		HttpParam params = new HttpParam();
		params.put("feedid", feedId);
		params.put("type", "read");
		// Milliseconds become whole seconds by integer division: 65400 sends 65 and 999 sends 0.
		params.put("played", ((int)playedPosition)/1000);
		params.put("duration", ((int)playedDuration)/1000);
		HttpUtil.get(requestUrl, params, jsonResponse, false, false);
	}

	/** 获取用户视频列表 */
	public static void fetchMyFeeds(int userId, String session, int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"myfeedlist");
		HttpParam params = new HttpParam();
		params.put("userid", userId);
		params.put("type", session);
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 删除用户视频 */
	public static void deleteFeed(int feedId, JSONResponse jsonResponse) {
        // This URL is built without appendCommonParams, unlike the others in this class, and the
        // parameters go through UserMgr.prepareParams instead.
        String requestUrl = getBaseUrl()+"delete";
        HttpParam params = new HttpParam();
		params.put("feedid", feedId);
		UserMgr.prepareParams(params);
		HttpUtil.post(requestUrl, params, jsonResponse, false, true);
	}

	/** 根据 FeedId 获取 FeedBean */
	public static void fetchFeed(int feedId, JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"get");
		HttpParam params = new HttpParam();
		params.put("feedid", feedId);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 发布视频 */
	public static void createFeed(FeedBean feed, JSONResponse jsonResponse) {
        String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"create");
        HttpParam params = new HttpParam();
    	try{
	        params.put("title", feed.title);
	        params.put("content", feed.content);
			// The video is sent only when it exists and has a non-empty url.
			if(feed.video != null && !StringUtil.isEmpty(feed.video.url)) {
				params.put("video", feed.video.toJson());
			}
			params.put("cover", feed.cover);
			params.put("coverwidth", feed.coverWidth);
			params.put("coverheight", feed.coverHeight);
			
			// The topic and tag ids go into JSON arrays, and an empty list or null sends an empty
			// array.
			JSONArray jarr = new JSONArray();
			params.put("topics", jarr);
			if(feed.topics != null && feed.topics.size() > 0) {
				for (TopicBean topic : feed.topics) {
					jarr.put(topic.id);
				}
			}
			
			JSONArray jarr2 = new JSONArray();
			params.put("tags", jarr2);
			if(feed.tags != null && feed.tags.size() > 0) {
				for (TagBean tag : feed.tags) {
					jarr2.put(tag.id);
				}
			}
    	}catch (Exception e) {
		}
    	// Runs even if building the parameters threw, with whatever was set before the exception.
    	HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 拉取用户关注的视频列表 */
	public static void fetchFollowVideos(int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"myfollowvideo");
		HttpParam params = new HttpParam();
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 上报视频阅读量 */
	public static void reportRead(int feedId, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"report");
		HttpParam params = new HttpParam();
		params.put("feedid", feedId);
		// Same endpoint as reportForward and reportPlayed; only the "type" value and the extra
		// fields differ.
		params.put("type", "read");
		HttpUtil.get(requestUrl, params, jsonResponse, false, false);
	}
	
	/** 拉取热门视频列表 */
	public static void fetchHotFeeds(int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"hotfeed");
		HttpParam params = new HttpParam();
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}
	
	/** 上报视频转发量 */
	public static void reportForward(int feedId, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"report");
		HttpParam params = new HttpParam();
		params.put("feedid", feedId);
		params.put("type", "forward");
		HttpUtil.get(requestUrl, params, jsonResponse, false, false);
	}
}
