/*
 * Holds a locally saved video's file path, remote url, cover and media properties, filled from
 * JSON by fromJson, which returns the same object.
 */
package com.melmerel.android.logic.bean;

import org.json.JSONObject;

/**
 * 本地保存视频
 */

public class LocalVideoBean extends JsonParser<LocalVideoBean> {
    public String localPath;//本地路径
    public String url;//远程URL
    public String cover;

    public int width;
    public int height;
    public int rate;
    public int duration;
    public String format;
    public String thumbnail;
    public float size;

    /**
     * fromJson never reads status, so it keeps its current value.
     */
    public int status = 0;//状态

    @Override
    public LocalVideoBean fromJson(JSONObject jobj) {
        try {
            localPath = jobj.optString("localPath");
            width = jobj.optInt("width");
            height = jobj.optInt("height");
            rate = jobj.optInt("rate");
            duration = jobj.optInt("duration");
            format = jobj.optString("format");
            thumbnail = jobj.optString("thumbnail");
            // optDouble yields NaN when "size" is missing, and the cast keeps it as a float NaN;
            // the other opt calls fall back to 0 or an empty string.
            size = (float) jobj.optDouble("size");
            cover = jobj.optString("cover");
            url = jobj.optString("url");
        } catch (Exception e) {
        }
        return this;
    }

}
