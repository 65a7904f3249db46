/*
 * Topic read from JSON, with its game and the current user's follow state held as nested objects.
 * parse fills everything in place and is reached through both parse2 and fromJson, so both
 * JsonParser list helpers produce filled topics. getIcon, getTypeIcon and isValid derive display
 * choices and validity from type, icon and game after parsing.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import com.melmerel.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;

/**
 * 话题。type：0 用户话题，1 游戏话题（带 game），2 专题，3 标签分类话题，4 官方话题
 */
public class TopicBean extends JsonParser {

    /** 话题ID，0 表示没有话题 */
    public int id;

    public String title;

    public int type;

    /** 专题名称 */
    public String name;

    /** 图标URL */
    public String icon;

    /** 封面URL */
    public String cover;

    public String description;

    /** 热度 */
    public int hot;

    /** 参与人数 */
    public int joinCount;

    public int videoCount;

    public int feedCount;

    /** 游戏话题的游戏 */
    public GameBean game = new GameBean();

    /** 当前用户对话题的状态 */
    public TopicState state = new TopicState();

    /**
     * 在本对象上读入，缺少的键取默认值；json 为 null 时保持原值
     */
    public TopicBean parse(JSONObject json) {
        try {
            id = json.optInt("id");
            title = json.optString("title");
            type = json.optInt("type");
            name = json.optString("name");
            icon = json.optString("icon");
            cover = json.optString("cover");
            description = json.optString("description");
            hot = json.optInt("hot");
            joinCount = json.optInt("joincount");
            videoCount = json.optInt("videocount");
            feedCount = json.optInt("feedcount");
            // game is replaced on each parse, so a topic parsed again without a game key ends up
            // with a fresh, empty GameBean rather than keeping the earlier game.
            game = new GameBean();
            JSONObject g = json.optJSONObject("game");
            if (g != null) {
                game.parse(g);
            }
            // TopicState.parse accepts null, so a missing state key leaves followed false on the
            // new TopicState.
            state = new TopicState().parse(json.optJSONObject("state"));
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    public JsonParser parse2(JSONObject json) {
        return parse(json);
    }

    @Override
    public TopicBean fromJson(JSONObject json) {
        return parse(json);
    }

    public static ArrayList<TopicBean> parseList(JSONArray array) {
        return parseList(TopicBean.class, array);
    }

    /** 图标URL，没有时用游戏图标 */
    public String getIcon() {
        // The game icon is used only when icon is empty; a non-empty icon always wins.
        if (StringUtil.isEmpty(icon) && game != null) {
            return game.icon;
        }
        return icon;
    }

    /** 按类型的默认图 */
    public int getTypeIcon() {
        // Types 0, 3 and 4, and any unknown value, share the default image.
        switch (type) {
            case 1:
                return R.drawable.topic_icon_game;
            case 2:
                return R.drawable.topic_icon_special;
            default:
                return R.drawable.topic_icon_default;
        }
    }

    /** 是否为带游戏的游戏话题 */
    public boolean isValid() {
        // A type 1 topic whose game has id 0, for example one parsed without a game key, is not
        // valid.
        return type == 1 && game != null && game.id != 0;
    }

    /** 当前用户对话题的状态 */
    public static class TopicState extends JsonParser {

        /** 是否已关注 */
        public boolean followed;

        public TopicState parse(JSONObject json) {
            if (json != null) {
                // Only the exact value 1 counts as followed; 0, 2 or a missing key all give false.
                followed = json.optInt("isfollow") == 1;
            }
            return this;
        }
    }
}
