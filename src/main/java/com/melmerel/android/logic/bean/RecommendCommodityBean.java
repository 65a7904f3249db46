/*
 * Recommended commodity read from JSON: parse fills the fields in place, parse2 routes
 * JsonParser.parseList to it, and the static parseList(JSONArray) is a typed shortcut for that
 * helper.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐商品
 */
public class RecommendCommodityBean extends JsonParser {

    /** 商品ID */
    public int commodityId;

    public String name;

    /** 价格（MTN） */
    public double price;

    /** 图标URL */
    public String icon;

    public RecommendCommodityBean parse(JSONObject json) {
        try {
            commodityId = json.optInt("commodityid");
            name = json.optString("name");
            // A missing price reads as 0.
            price = json.optDouble("price", 0);
            icon = json.optString("icon");
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    public JsonParser parse2(JSONObject json) {
        return parse(json);
    }

    public static ArrayList<RecommendCommodityBean> parseList(JSONArray array) {
        return parseList(RecommendCommodityBean.class, array);
    }
}
