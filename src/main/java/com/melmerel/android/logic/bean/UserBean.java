/*
 * Maps a user record between JSON objects and public fields, with the counter block nested as a
 * UserState under the "state" key. fromJson and toJson use the same keys, and the birthday is held
 * in milliseconds in memory but sent as seconds. parse overrides the JsonParser hook by forwarding
 * to fromJson, and parseList passes this class and the array to the base's parseArray. After
 * fromJson returns, nickname is never empty: a name built from userId fills it when the JSON has
 * none.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;

public class UserBean extends JsonParser {
    /**
     * @Fields dirty 是否发生过数据变动
     */
    public boolean dirty = false;
    public int userId;
    public String nickname;
    /**
     * Starts at GENDER_THIRD, the same value fromJson uses when the "gender" key is absent.
     */
    public int gender = GenderType.GENDER_THIRD;
    /**
     * Held in milliseconds while the JSON value is seconds: fromJson multiplies by 1000 and toJson
     * divides, so 1500000000 is stored as 1500000000000.
     */
    public long birthday;
    public String avatar;
    public int active;// 了解是否活跃用户
    public String signature;
    public String phone;
    //认证类型“1”个人“2”电竞
    public int verified = UserVipType.NORMAL;
    public String vTitle;
    public int level = 0;
    public int exp = 0;
    public int authState;// 0 无认证 1新认证 2二认证 3拒绝
    public String session;
    /**
     * Starts as an empty UserState so that toJson can call state.toJson() before any parse;
     * fromJson replaces it.
     */
    public UserState state = new UserState();

    public static ArrayList<UserBean> parseList(JSONArray arr) {
        return parseArray(UserBean.class, arr);
    }

    /**
     * opt* getters give 0, an empty string or the stated default for absent keys instead of
     * throwing. A null obj makes the first call throw; the catch swallows it, and every field
     * keeps its earlier value.
     */
    public UserBean fromJson(JSONObject obj) {
        try {
            userId = obj.optInt("id");
            nickname = obj.optString("nickname");
            gender = obj.optInt("gender", GenderType.GENDER_THIRD);
            birthday = obj.optLong("birthday") * 1000;
            // The key is spelled "signture", and toJson writes the same spelling, so both methods
            // must change together.
            signature = obj.optString("signture");
            avatar = obj.optString("avatar");
            verified = obj.optInt("v", UserVipType.NORMAL);
            //设置后台传0时给默认值
            if (verified == UserVipType.NONE) {
                verified = UserVipType.NORMAL;
            }
            vTitle = obj.optString("vtitle");
            phone = obj.optString("phone");
            active = obj.optInt("active");
            level = obj.optInt("level", 0);
            exp = obj.optInt("exp", 0);
            authState = obj.optInt("isauth", 0);
            // optJSONObject gives null when "state" is missing, and UserState.fromJson then
            // returns an instance with every counter at zero rather than null.
            state = new UserState().fromJson(obj.optJSONObject("state"));
            session = obj.optString("session");
        } catch (Exception e) {
        } finally {
            // This runs in the finally block, so it also runs after a swallowed exception. A
            // missing nickname, which optString returns as an empty string, gets a generated one.
            if (StringUtil.isEmpty(nickname)) {
                nickname = defaultNickname();
            }
        }
        return this;
    }

    /**
     * Builds "Motion_" followed by the last six digits of userId, left-padded with zeros: 42 gives
     * Motion_000042 and 12345678 gives Motion_345678.
     */
    public String defaultNickname() {
        String str = String.valueOf(userId);
        if (str.length() >= 6) {
            str = str.substring(str.length() - 6, str.length());
        } else {
            int len = 6 - str.length();
            StringBuffer sbf = new StringBuffer();
            for (int i = 0; i < len; i++) {
                sbf.append("0");
            }
            sbf.append(str);
            str = sbf.toString();
        }
        return "Motion_" + str;
    }

    @Override
    public JsonParser parse(JSONObject obj) {
        return fromJson(obj);
    }

    /**
     * Errors from put are swallowed, so the method returns whatever was filled so far instead of
     * throwing.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", userId);
            obj.put("nickname", nickname);
            obj.put("gender", gender);
            obj.put("birthday", birthday / 1000);
            obj.put("signture", signature);
            obj.put("avatar", avatar);
            obj.put("v", verified);
            obj.put("vtitle", vTitle);
            obj.put("phone", phone);
            obj.put("active", active);
            obj.put("level", level);
            obj.put("exp", exp);
            obj.put("isauth", authState);
            obj.put("session", session);
            obj.put("state", state.toJson());
        } catch (Exception exception) {
        }
        return obj;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Copies only userId, nickname, gender, birthday, signature, avatar, verified, active and
     * level. phone, vTitle, exp, authState, session and state keep the defaults of a new object,
     * and dirty starts false.
     */
    public UserBean copy() {
        UserBean user = new UserBean();
        user.userId = userId;
        user.nickname = nickname;
        user.gender = gender;
        user.birthday = birthday;
        user.signature = signature;
        user.avatar = avatar;
        user.verified = verified;
        user.active = active;
        user.level = level;
        return user;
    }

    public interface GenderType {
        /**
         * @Fields GENDER_BOY 0位男生
         */
        public int GENDER_BOY = 0;

        /**
         * @Fields GENDER_GIRL 1位女生
         */
        public int GENDER_GIRL = 1;

        /**
         * @Fields GENDER_RENYAO 2位人妖
         */
        public int GENDER_RENYAO = 2;

        /**
         * @Fields GENDER_THIRD 3位安然啦
         */
        public int GENDER_THIRD = 3;
    }

    public interface UserVipType {
        /**
         * @Fields NONE 0未设置
         */
        public int NONE = 0;

        /**
         * @Fields NORMAL 1普通
         */
        public int NORMAL = 1;

        /**
         * @Fields MOTION 2电竞
         */
        public int MOTION = 2;
    }

    public interface FollowType {
        /**
         * 是否被关注
         */
        public int ISFOLLOW = 0;

        /**
         * 未被关注
         */
        public int ISINFOLLOW = 1;
    }

    public interface ThirdpartType {
        /**
         * 微信
         */
        public static final String THIR_WX = "weixin";

        /**
         * 新浪微博
         */
        public static final String THIR_SINA = "sina";

        /**
         * QQ
         */
        public static final String THIR_QQ = "qq";
    }

    /**
     * 用户状态数据
     */
    public static class UserState extends JsonParser {
        /**
         * 我的关注数
         */
        public int myFollowCount;

        /**
         * 我的粉丝
         */
        public int fansCount;

        /**
         * 被赞数
         */
        public int upvoteCount;

        /**
         * 视频
         */
        public int videoCount;

        /**
         * 动态
         */
        public int feedCount;

        /**
         * 话题
         */
        public int topicCount;

        /**
         * 游戏
         */
        public int gameCount;

        /**
         * 是否被关注
         */
        public int isFollow;

        /**
         * 喜欢数量
         */
        public int likeCount;

        /**
         * MTN积分
         */
        public double points;

        /**
         * 收益
         */
        public double income;

        /**
         * huy数
         */
        public int huyNum;

        /**
         * A null json leaves every counter as it was, so a fresh instance reports zeros; missing
         * keys also read as 0.
         */
        public UserState fromJson(JSONObject json) {
            if (json != null) {
                try {
                    myFollowCount = json.optInt("myfollow");
                    fansCount = json.optInt("fans");
                    upvoteCount = json.optInt("upvote");
                    videoCount = json.optInt("video");
                    feedCount = json.optInt("feed");
                    topicCount = json.optInt("topic");
                    gameCount = json.optInt("game");
                    isFollow = json.optInt("isfollow");
                    likeCount = json.optInt("like");
                    points = json.optDouble("points", 0);
                    income = json.optDouble("income", 0);
                    huyNum = json.optInt("huynum");
                } catch (Exception e) {
                }
            }
            return this;
        }

        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("myfollow", myFollowCount);
                obj.put("fans", fansCount);
                obj.put("upvote", upvoteCount);
                obj.put("video", videoCount);
                obj.put("feed", feedCount);
                obj.put("topic", topicCount);
                obj.put("game", gameCount);
                obj.put("isfollow", isFollow);
                obj.put("like", likeCount);
                obj.put("points", points);
                obj.put("income", income);
                obj.put("huynum", huyNum);
            } catch (Exception exception) {
            }
            return obj;
        }

        @Override
        public JsonParser parse(JSONObject json) {
            return fromJson(json);
        }
    }
}
