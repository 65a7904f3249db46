/*
 * Comment and upvote requests built on the comment base URL from API_Serviceinfo. Each call
 * appends UserMgr's common query, fills an HttpParam and issues a GET for lists or a POST for
 * changes. Paging is sent as "page" and "pagesize".
 */
package com.melmerel.android.logic.api;

import com.melmerel.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * [评论 Controller]
 * 评论是和视频关联的
 */
public class API_Comment {
	static public String getBaseUrl() {
		return API_Serviceinfo.commentUrl;
	}
	
	/** 拉取视频的评论列表 */
	public static void fetchComments(int feedId, int replyCommentId,
			int replyUserId, int pageIndex, int pageSize, JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"list");
		HttpParam params = new HttpParam();
		params.put("feedid", feedId);
		// The reply filters are optional: a value of 0 leaves the parameter out, so
		// fetchComments(7, 0, 0, 1, 20, ...) sends only feedid, page and pagesize.
		if(replyCommentId != 0) {
			params.put("replycommentid", replyCommentId);
		}
		if(replyUserId != 0) {
			params.put("replyuserid", replyUserId);
		}
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}
	
	/** 点赞我的评论列表 */
	public static void fetchUpvotedMe(int pageIndex, int pageSize, JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"upvotemelist");
		HttpParam params = new HttpParam();
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		// Uses the three-argument HttpUtil.get, unlike fetchComments.
		HttpUtil.get(requestUrl, params, jsonResponse);
	}

	/** 获取用户点赞评论的列表 */
	public static void fetchMyUpvotes(int userId, String session, int pageIndex,
			int pageSize, JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"myupvotelist");
		HttpParam params = new HttpParam();
		params.put("userid", userId);
		// The session argument is sent under the "type" key.
		params.put("type", session);
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse, isForce, true);
	}

	/** 评论 视频 */
	public static void createComment(int feedId, String content, String imageUrl,
			int replyCommentId, int replyUserId, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"create");
		HttpParam params = new HttpParam();
		params.put("feedid", feedId);
		params.put("content", content);
		params.put("image", imageUrl);
		// The same rule as fetchComments: a reply id or reply user id of 0 is not sent.
		if(replyCommentId != 0) {
			params.put("replycommentid", replyCommentId);
		}
		if(replyUserId != 0) {
			params.put("replyuserid", replyUserId);
		}
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 删除自己的评论 */
	public static void deleteComment(int commentId, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"delete");
		HttpParam params = new HttpParam();
		params.put("commentid", commentId);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 点赞评论 */
	public static void upvoteComment(int commentId, boolean upvote, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"upvote");
		HttpParam params = new HttpParam();
		params.put("commentid", commentId);
		// The boolean becomes 1 for upvote and 0 to withdraw.
		params.put("upvote", upvote ? 1 : 0);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

	/** 评论我的列表 */
	public static void fetchCommentedMe(int pageIndex, int pageSize,
			JSONResponse jsonResponse, boolean isForce) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"commentmelist");
		HttpParam params = new HttpParam();
		params.put("page", pageIndex);
		params.put("pagesize", pageSize);
		HttpUtil.get(requestUrl, params, jsonResponse);
	}

	/** 点赞视频 */
	public static void upvoteFeed(int feedId, boolean isLike, JSONResponse jsonResponse) {
		String requestUrl = UserMgr.appendCommonParams(getBaseUrl()+"upvotefeed");
		HttpParam params = new HttpParam();
		params.put("feedid", feedId);
		// Goes to the comment base URL, with isLike sent as 1 or 0.
		params.put("upvote", isLike ? 1 : 0);
		HttpUtil.post(requestUrl, params, jsonResponse);
	}

}
