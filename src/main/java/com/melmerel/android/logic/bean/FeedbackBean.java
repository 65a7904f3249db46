/*
 * Parses a user feedback entry with its staff reply and picture list, and builds the JSON sent
 * when submitting one. In both directions the pictures field travels as a string holding JSON
 * array text.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackBean extends JsonParser {
    public FeedbackBean parse(JSONObject json) {

        try {
            id = json.optInt("id");
            creatorId = json.optInt("creatorid");
            content = json.optString("content");
            reply = json.optString("reply");
            createTime = json.optLong("createtime") * 1000;

            // A missing type defaults to 1, matching the field's initial value.
            type = json.optInt("type", 1);

            // The list is created before parsing, so it is empty rather than null when "pictures"
            // is missing or is not array text; in that case the JSONArray constructor throws and
            // the catch ends parsing.
            pictures = new ArrayList<String>();
            String picString = json.optString("pictures");
            JSONArray array = new JSONArray(picString);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String pic = array.optString(i);
                    pictures.add(pic);
                }
            }

        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Writes only type, content and pictures, and returns null if any put fails. Example: a
     * pictures list of a and b is stored under "pictures" as the string ["a","b"], and an empty
     * list omits the key.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", type);
            json.put("content", content);
            if (pictures != null && pictures.size() > 0)  {
                JSONArray array = new JSONArray();
                for (String pic : pictures) {
                    array.put(pic);
                }
                json.put("pictures", array.toString());
            }
        } catch (Exception e) {
            json = null;
        }

        return json;
    }

    public static ArrayList<FeedbackBean> parseList(JSONArray array) {
        return parseList(FeedbackBean.class, array);
    }

    @Override
    public JsonParser parse2(JSONObject json) {
        return parse(json);
    }

    /** 反馈类型 */
    public int type = 1;

    /** 用户反馈ID */
    public int id;

    /** 反馈创建者ID */
    public int creatorId;

    /** 填写的反馈内容 */
    public String content;

    /** 工作人员回复反馈内容 */
    public String reply;

    /** 反馈提交时间 */
    public long createTime;

    public ArrayList<String> pictures;
}
