/*
 * Holds one order parsed from JSON, including a nested commodity, and parseList turns a JSON array
 * into a list of orders.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MtnOrderBean extends JsonParser<MtnOrderBean> {

    public int id;
    public int userId;
    public String serial;
    public int price;
    public String payMode;
    public int state;       //支付状态
    public String value;    //虚拟物品
    public double mtn;
    public long updateTime;
    public long createTime;
    public CommodityBean commodity = new CommodityBean();
    public String cdKey;


    @Override
    public MtnOrderBean fromJson(JSONObject jobj) {
        try {
            id = jobj.optInt("id");
            userId = jobj.optInt("userid");
            // getString throws when "serial" or "paymode" is missing; the catch then skips every
            // later assignment, so those fields keep their earlier values.
            serial = jobj.getString("serial");
            price = jobj.optInt("price");
            payMode = jobj.getString("paymode");
            state = jobj.optInt("state");
            value = jobj.optString("value");
            mtn = jobj.optDouble("mtn", 0);
            updateTime = jobj.optLong("updatetime") * 1000;
            createTime = jobj.optLong("createtime") * 1000;
            // A fresh commodity is created on each parse, so a reused bean does not keep the
            // previous order's commodity when the key is absent.
            commodity = new CommodityBean();
            if (jobj.has("commodity")) {
                commodity.parse(jobj.optJSONObject("commodity"));
            }
            cdKey = jobj.optString("cdkey");
        } catch (Exception e) {
        }
        return this;
    }

    public static ArrayList<MtnOrderBean> parseList(JSONArray jarr) {
        return parseArray(MtnOrderBean.class, jarr);
    }
}
