/*
 * Parses a channel: a title plus a list of topics, each taken from an entry's nested "topic"
 * object, with the entry's own title taking precedence. A channel with no usable topics is marked
 * invalid through the inherited flag.
 */
package com.melmerel.android.logic.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelBean extends JsonParser {

    public ChannelBean parse(JSONObject json) {
        try {
            this.title = json.optString("title");
            // The list is recreated on each parse, so topics from an earlier parse never carry
            // over.
            this.topics = new ArrayList<TopicBean>();
            JSONArray array = json.optJSONArray("topics");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject channel = array.optJSONObject(i);
                    String channelTitle = channel.optString("title");
                    JSONObject topicObj = channel.optJSONObject("topic");
                    // Entries whose "topic" is missing or empty are skipped, and a non-empty entry
                    // title overrides the title parsed from the topic.
                    if (topicObj != null && topicObj.length() > 0) {
                        TopicBean topic = new TopicBean().parse(topicObj);
                        if (!TextUtils.isEmpty(channelTitle)) {
                            topic.title = channelTitle;
                        }
                        topics.add(topic);
                    }
                }
            }
            // Marks the channel invalid when no entry produced a topic, for example when the
            // "topics" array is absent or empty.
            if (this.topics == null || this.topics.size() == 0) {
                this.invalid = true;
            }
        } catch (Exception e) {
        }
        return this;
    }

    /** 波场标题 */
    public String title = "";

    /** 话题集合 */
    public ArrayList<TopicBean> topics;

    @Override
    public JsonParser parse2(JSONObject json) {
        return parse(json);
    }

    public static ArrayList<ChannelBean> parseList(JSONArray array) {
        return parseList(ChannelBean.class, array);
    }
}
