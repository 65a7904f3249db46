/*
 * Parses a game's details, including ids, titles, media, store facts, ratings, package and
 * version, plus its tags. Pictures are accepted either as a JSON array or as a string holding
 * array text. That step has its own try, so a bad value does not stop the fields after it.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;

public class GameBean extends JsonParser {

    public GameBean parse(JSONObject json) {
        try {
            id = json.optInt("id");
            title = json.optString("title");
            hot = json.optInt("hot");

            // Only an "isdelete" value of 1 counts as deleted.
            deleted = json.optInt("isdelete") == 1;

            icon = json.optString("icon");
            video = json.optString("video");
            videoCover = json.optString("videocover");
            videoWidth = json.optInt("videowidth");
            videoHeight = json.optInt("videoheight");

            // If "pictures" is not an array, its string value is parsed as array text; when that
            // throws, pictures keeps its previous value, which is null on a fresh bean.
            try {
                JSONArray picArray = json.optJSONArray("pictures");
                if (picArray == null) {
                    String pics = json.optString("pictures");
                    picArray = new JSONArray(pics);
                }

                if (picArray != null) {
                    // A fresh list replaces the old one whenever an array was obtained.
                    this.pictures = new ArrayList<String>();
                    if (picArray != null && picArray.length() > 0) {
                        // Empty entries are dropped, so the list can be shorter than the array.
                        for (int i = 0; i < picArray.length(); i++) {
                            String picture = picArray.optString(i);
                            if (!StringUtil.isEmpty(picture)) {
                                this.pictures.add(picture);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            link = json.optString("link");
            producer = json.optString("producer");
            publisher = json.optString("publisher");
            // publishtime arrives in seconds and is stored in milliseconds.
            publishTime = json.optLong("publishtime") * 1000;
            language = json.optString("language");
            online = json.optInt("online");
            innerPay = json.optInt("innerpay");
            rank = json.optInt("rank");
            ageRank = json.optInt("agerank");
            // Read from the same "title" key as title, so both hold the same text after parsing.
            fullTitle = json.optString("title");
            state = json.optInt("state");

            innerAd = json.optInt("innerad");
            packageName = json.optString("packagename");
            topicId = json.optInt("topicid");

            version = json.optString("version");


            tags = TagBean.parseList(json.optJSONArray("tags"));
        } catch (Exception e) {
        }
        return this;
    }




    /** 游戏ID */
    public int id;

    /** 游戏名称 */
    public String title;

    public boolean deleted;

    /** 热门指数 */
    public int hot;
    /** 游戏示意图 */
    public String icon;
    /** 展示视频链接 */
    public String video;
    /** 游戏预览视频封面图片URL */
    public String videoCover;
    /** 游戏预览视频宽度 */
    public int videoWidth;
    /** 游戏预览视频高度 */
    public int videoHeight;

    /** 游戏预览图片 */
    public List<String> pictures;

    /** 跳转链接 */
    public String link;
    /** 游戏制作商 */
    public String producer;
    /** 发行商 */
    public String publisher;
    /** 发行日期 */
    public long publishTime;
    /** 语言 */
    public String language;
    /** 是否支持联网 */
    public int online;
    /** 游戏币内购情况 */
    public int innerPay;
    /** 游戏是否有广告 */
    public int innerAd;
    /** 游戏最近排名 */
    public int rank;
    /** 游戏因年龄对应的排名 */
    public int ageRank;

    public String fullTitle;

    public int state;

    public int topicId;

    public String version;

    public String packageName;

    /** 游戏标签 */
    public List<TagBean> tags;

    @Override
    public JsonParser parse2(JSONObject json) {
        return parse(json);
    }
}
