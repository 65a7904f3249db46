/*
 * Parses a feed item's read, upvote, comment and forward counts, and whether the current user
 * upvoted it.
 */
package com.melmerel.android.logic.bean;

import org.json.JSONObject;

/** 社区资讯动态信息 */
public class FeedBean$FeedState extends JsonParser {

        public FeedBean$FeedState parse(JSONObject json) {
            try {
                readCount = json.optInt("read");
                upvoteCount = json.optInt("upvote");
                commentCount = json.optInt("comment");
                forwardCount = json.optInt("forward");
                // Only a "myupvote" value of exactly 1 counts as upvoted, and a missing key
                // defaults to 0. A null json throws inside the try and leaves every field as it
                // was.
                myUpvoted = json.optInt("myupvote", 0) == 1;
            } catch (Exception e) {
            }
            return this;
        }

        /** 点击量 */
        public int readCount;

        /** 点赞次数 */
        public int upvoteCount;

        /** 评论次数 */
        public int commentCount;

        /** 转发次数 */
        public int forwardCount;

        /** 标识当前登录用户是否点赞过本条 */
        public boolean myUpvoted;

        @Override
        public JsonParser parse2(JSONObject json) {
            return parse(json);
        }
    }
