/*
 * Parses a comment's upvote and reply counters and whether the current user upvoted it; only a
 * "myupvote" value of 1 counts as upvoted. Null input throws inside the try and leaves the fields
 * as they were.
 */
package com.melmerel.android.logic.bean;

import org.json.JSONObject;

public class CommentBean$CommentState extends JsonParser {

		public CommentBean$CommentState parse(JSONObject o) {
			try {
				myUpvoted = o.optInt("myupvote") == 1;
				upvoteCount = o.optInt("upvote");
				commentCount = o.optInt("comment");
			} catch (Exception e) {
			}
			return this;
		}

		/** 评论点赞数量 */
		public int upvoteCount;

		/** 讨论评论数量 */
		public int commentCount;

		/** 标识当前登录用户是否对本条评论点赞过 */
		public boolean myUpvoted;

		@Override
		public JsonParser parse2(JSONObject json) {
			return parse(json);
		}
	}
