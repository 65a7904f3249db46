/*
 * Wraps the system module's endpoints: app config, message lists, reports on feeds and comments,
 * and feedback. Each call joins API_Serviceinfo.systemUrl with an endpoint name, appends the
 * common parameters and fills an HttpParam. Reads go out as GET and writes as POST, and every
 * result goes to the given JSONResponse. The paged reads also pass isForce through to HttpUtil.
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.FeedbackBean;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [系统 Controller]
 * 配置、系统消息、举报
 */
public class API_System {

	static public String getBaseUrl() {
		// Read at each call, so a systemUrl replaced by fetchServiceInfo applies at once.
		return API_Serviceinfo.systemUrl;
	}

	/** 拉取应用配置（含新版本信息） */
	public static void getConfig(JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"config");
		HttpParam params = new HttpParam();
		// Uses the short form of get, with no isForce, unlike the list fetches below.
		HttpUtil.get(requestUrl, params, jsonResponse);
	}

	/** 拉取某栏目的消息列表，如 system */
	public static void fetchMsgList(String column, int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"msglist");
		HttpParam params = new HttpParam();
		params.put("column", column);
		// Pages are chosen by page index and page size, with no cursor.
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 举报动态 */
	public static void reportFeed(int feedId, String tags, String content, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"reportfeed");
		HttpParam params = new HttpParam();
		// Reports go out as POST, with the reasons in tags and free text in content.
		params.put("feedid", feedId);
		// tags are the chosen reasons joined with ",".
		params.put("tags", tags);
		params.put("content", content);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 举报评论 */
	public static void reportComment(int commentId, String tags, String content, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"reportcomment");
		HttpParam params = new HttpParam();
		params.put("commentid", commentId);
		params.put("tags", tags);
		params.put("content", content);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 提交意见反馈 */
	public static void sendFeedback(FeedbackBean feedback, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"feedback");
		// type, content and pictures, as FeedbackBean.toJson writes them.
		HttpParam params = new HttpParam(feedback.toJson());
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 拉取自己的历史反馈 */
	public static void fetchFeedbackList(int pageIndex, int pageSize, JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"feedbacklist");
		HttpParam params = new HttpParam();
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		// isForce is passed straight to HttpUtil, as in fetchMsgList.
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}
}
