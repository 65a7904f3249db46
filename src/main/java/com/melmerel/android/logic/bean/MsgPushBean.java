/*
 * Represents a push message that can be read from JSON and written back under the same keys, so a
 * stored message can be reloaded. fromJson fills in defaults for missing keys, and toJson writes
 * out those filled values, which keeps the local id and push time stable across a save and reload.
 * getLink supplies a fallback link and stores it in the field, so a later toJson writes that
 * fallback.
 */
package com.melmerel.android.logic.bean;

import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.melmerel.android.logic.api.API_Serviceinfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class MsgPushBean extends JsonParser<MsgPushBean> {
    public String title;
    @MsgType
    public String type = MsgActionType.SYSTEM;
    public boolean popup;

    public int fromId = 0;
    public int feedId = 0;
    public int commentId = 0;
    public int replyCommentId = 0;

    private String link;

    public int localId;//local id
    public long pushTime;//push time msg

    /**
     * The annotation is kept only in source for lint checks; fromJson still assigns whatever
     * string the JSON holds.
     */
    @StringDef({
            MsgActionType.ASSISTANT,
            MsgActionType.FOLLOW,
            MsgActionType.UPVOTE_FEED,
            MsgActionType.UPVOTE_COMMENT,
            MsgActionType.COMMENT_FEED,
            MsgActionType.REPLY_COMMENT,
            MsgActionType.SYSTEM
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgType {
    }

    public interface MsgActionType {
        /**
         * Lists the same seven type values that the MsgType annotation allows.
         */
        String[] actionTypes = {MsgActionType.ASSISTANT, MsgActionType.COMMENT_FEED, MsgActionType.FOLLOW,
                MsgActionType.REPLY_COMMENT, MsgActionType.SYSTEM, MsgActionType.UPVOTE_COMMENT, MsgActionType.UPVOTE_FEED};
        String ASSISTANT = "assistant";                      //system  通知一条消息
        String COMMENT_FEED = "commentfeed";                 //post    评论了帖子
        String FOLLOW = "follow";                            //follow  关注
        String REPLY_COMMENT = "replycomment";               //post    评论了评论
        String SYSTEM = "system";
        String UPVOTE_COMMENT = "upvotecomment";             //post    谁赞了我的评论
        String UPVOTE_FEED = "upvotefeed";                   //post    谁赞了帖子
    }


    @Override
    public MsgPushBean fromJson(JSONObject jobj) {
        try {
            title = jobj.optString("title");
            type = jobj.optString("type", MsgActionType.SYSTEM);
            popup = jobj.optBoolean("popup", false);
            fromId = jobj.optInt("fromid");
            feedId = jobj.optInt("feedid");
            commentId = jobj.optInt("commentid");
            replyCommentId = jobj.optInt("replycommentid");
            link = jobj.optString("link");
            // Without a stored id, the hash of the whole JSON text is used, so the same payload
            // text always maps to the same id.
            localId = jobj.optInt("msgLocalId", jobj.toString().hashCode());
            // A missing push time falls back to the moment of parsing.
            pushTime = jobj.optLong("pushtime", System.currentTimeMillis());
        }catch (Exception e){}
        return this;
    }

    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("title", title);
            jobj.put("type", type);
            jobj.put("popup", popup);
            jobj.put("fromid", fromId);
            jobj.put("feedid", feedId);
            jobj.put("commentid", commentId);
            jobj.put("replycommentid", replyCommentId);
            jobj.put("link", link);
            jobj.put("msgLocalId", localId);
            jobj.put("pushtime", pushTime);
        } catch (Exception e) {
        }
        return jobj;
    }

    public String getLink() {
        if (TextUtils.isEmpty(link)) {
            // Builds the link from the service base url plus "client/msg" when it is empty or
            // null, and keeps it for later calls.
            link = API_Serviceinfo.getBaseUrl() + "client/msg";
        }
        return link;
    }
}
