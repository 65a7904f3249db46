/*
 * Parses one comment with its author, the user it replies to, its counters, and a nested list of
 * latest replies parsed recursively with the same class. Hidden or deleted comments are marked
 * invalid through the inherited flag, and isMine compares the author with the logged-in user.
 */
package com.melmerel.android.logic.bean;

import com.melmerel.android.logic.UserMgr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentBean extends JsonParser {

	public CommentBean parse(JSONObject json) {

		try {
			id = json.optInt("id");
			feedId = json.optInt("feedid");
			content = json.optString("content");
			image=json.optString("image");
			// createtime arrives in seconds and is stored in milliseconds.
			createTime = json.optLong("createtime") * 1000;

			author = new UserBean();
			author.fromJson(json.optJSONObject("author"));

			replyCommentId = json.optInt("replycommentid");
			type = json.optInt("type");
			// replyUser and replys are cleared first, so a reparse without them leaves null
			// instead of stale values.
			replyUser = null;
			JSONObject replyJson = json.optJSONObject("replyuser");
			if (replyJson != null && replyJson.length() > 0) {
				replyUser = new UserBean().fromJson(replyJson);
			}

			// A missing "state" object passes null to CommentState.parse, which catches the
			// failure and returns zeroed counters.
			state = new CommentBean$CommentState().parse(json.optJSONObject("state"));
			replyCount = json.optInt("replyscount");

			replys = null;
			JSONArray rs = json.optJSONArray("replys");
			if (rs != null && rs.length() > 0) {
				replys = parseList(rs);
			}

			hidden = json.optInt("ishide", 0) == 1;
			deleted = json.optInt("isdelete", 0) == 1;

			invalid = hidden || deleted;
		} catch (Exception e) {
		}
		return this;
	}

	public static ArrayList<CommentBean> parseList(JSONArray array) {
		return parseList(CommentBean.class, array);
	}

	@Override
	public JsonParser parse2(JSONObject json) {
		return parse(json);
	}

	public boolean isMine() {
		try {
			// A null author throws inside the try and yields false, as does being logged out.
			if (UserMgr.getInstance().isLogin()
					&& UserMgr.getInstance().getUserId() == author.userId) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/** 评论ID */
	public int id;

	/** 对应所属资讯ID */
	public int feedId;

	/** 评论的最新回复 */
	public ArrayList<CommentBean> replys;

	/** 评论总回复数量 */
	public int replyCount;

	/** 讨论发布人信息 */
	public UserBean author;

	/** 评论内容 */
	public String content;

	/** 评论图片 */
	public String image;

	/** 评论时间 */
	public long createTime;

	/** 上一级评论回复用户ID */
	public int replyCommentId;

	/** 消息中的类型：0 评论了作品，其他为回复了评论 */
	public int type;

	/** 上一级评论回复用户 */
	public UserBean replyUser;

	/** 评论所获得的状态 */
	public CommentBean$CommentState state = new CommentBean$CommentState();

	boolean hidden;

	boolean deleted;

}
