/*
 * Tag read from JSON: parse fills the fields in place, and parseList(JSONArray) builds a list
 * through JsonParser.parseList, which reaches parse via parse2.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签
 */
public class TagBean extends JsonParser {

    public int id;

    /** 标签名 */
    public String title;

    /** 图标URL */
    public String icon;

    /** 参与人数 */
    public int joinCount;

    /** 浏览数 */
    public int checkCount;

    /**
     * Needed explicitly because the three-argument constructor exists; JsonParser.parseList
     * creates every list item through this no-argument constructor.
     */
    public TagBean() {
    }

    public TagBean(int id, String title, String icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public TagBean parse(JSONObject json) {
        try {
            id = json.optInt("id");
            title = json.optString("title");
            icon = json.optString("icon");
            joinCount = json.optInt("joincount");
            checkCount = json.optInt("checkcount");
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    public JsonParser parse2(JSONObject json) {
        return parse(json);
    }

    public static ArrayList<TagBean> parseList(JSONArray array) {
        return parseList(TagBean.class, array);
    }
}
