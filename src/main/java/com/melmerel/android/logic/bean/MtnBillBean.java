/*
 * Holds one earning record parsed from JSON, and parseList turns a JSON array into a list of
 * records.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MTN赚取记录
 */

public class MtnBillBean extends JsonParser<MtnBillBean> {
    public int id;
    public int userId;
    public double mtn;
    public String memo;

    public long createTime;
    public long unlockTime;

    public static ArrayList<MtnBillBean> parseList(JSONArray jarr) {
        return parseArray(MtnBillBean.class, jarr);
    }

    /**
     * Returns true for every record, whatever its fields hold.
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public MtnBillBean fromJson(JSONObject jobj) {
        try {
            id = jobj.optInt("id");
            userId = jobj.optInt("userid");
            mtn = jobj.optDouble("mtn", 0);
            memo = jobj.optString("memo");
            createTime = jobj.optLong("createtime") * 1000;
            // Both times are converted from seconds to milliseconds; a missing unlock time stays
            // 0.
            unlockTime = jobj.optLong("unlocktime", 0) * 1000;
        } catch (Exception e) {
        }
        return this;
    }

}
