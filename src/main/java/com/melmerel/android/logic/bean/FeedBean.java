/*
 * Parses a feed item that the server may send either plainly or wrapped as an advertisement, and
 * derives its detail and share URLs and topic subsets. For the wrapped form, parse returns the
 * AdBean's embedded feed rather than this, so callers must use the returned object. A hidden item
 * is marked invalid through the inherited flag unless it belongs to the logged-in user.
 */
package com.melmerel.android.logic.bean;

import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Serviceinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;

public class FeedBean extends JsonParser {

    public FeedBean parse(JSONObject json) {
        FeedBean feed = this;

        // Feed对象可以是广告形式
        if (AdBean.hasFeed(json)) {
            // When the object has a "feed" key, AdBean parses it; its feed then gets a
            // back-reference to the ad and has author.verified set to 4. Without a usable embedded
            // feed, this bean is marked invalid and returned with no fields filled.
            AdBean ad = new AdBean().parse(json);
            if (ad.feed != null) {
                ad.feed.ad = ad;

                feed = ad.feed;
                feed.author.verified = 4;
            } else {
                this.invalid = true;
            }
        } else {
            try {
                id = json.optInt("id");
                title = json.optString("title");
                author = new UserBean().fromJson(json.optJSONObject("author"));
                content = json.optString("content");

                video = new VideoBean().fromJson(json.optJSONObject("video"));
                cover = json.optString("cover");
                coverWidth = json.optInt("coverwidth");
                coverHeight = json.optInt("coverheight");

                createTime = json.optLong("createtime") * 1000;
                topics = TopicBean.parseList(json.optJSONArray("topics"));
                tags = TagBean.parseList(json.optJSONArray("tags"));

                // A fresh state replaces the default. A missing "state" object leaves its counters
                // at zero, because FeedState.parse catches the null.
                state = new FeedBean$FeedState();
                state.parse(json.optJSONObject("state"));

                hidden = json.optInt("ishide") == 1;
                // Hidden items stay valid only for their own logged-in author, and every other
                // case with ishide 1 is invalid. Any other ishide value clears invalid.
                if (hidden) {
                    if (author != null
                            && UserMgr.getInstance().isLogin()
                            && author.userId == UserMgr.getInstance()
                            .getUserId()) {
                        invalid = false;
                    } else {
                        invalid = true;
                    }
                } else {
                    invalid = false;
                }

            } catch (Exception e) {
            }
        }

        return feed;
    }

    public String getDetailUrl() {
        // Uses the same base URL as getShareUrl, with the detail path and the id appended.
        return API_Serviceinfo.getBaseUrl()
                + "melmerel/detail/" + id;
    }

    @Override
    public JsonParser parse2(JSONObject json) {
        return parse(json);
    }

    public static ArrayList<FeedBean> parseList(JSONArray array) {
        return parseList(FeedBean.class, array);
    }

    /** 分享页面资讯链接URL */
    public String getShareUrl() {
        // Video feeds share under the video path, others under the article path. Example: id 42
        // with video gives base + "melmerel/share/video/42".
        return hasVideo() ? API_Serviceinfo.getBaseUrl()
                + "melmerel/share/video/" + id : API_Serviceinfo.getBaseUrl()
                + "melmerel/share/article/" + id;
    }

    public boolean hasVideo() {
        // A video object without a URL does not count, so getShareUrl then uses the article path.
        return (video != null && !StringUtil.isEmpty(video.url));
    }

    // 获取有效话题
    public ArrayList<TopicBean> getValidTopics() {
        // Returns a new list on each call, empty rather than null when topics is null or none pass
        // isValid; null entries are skipped.
        ArrayList<TopicBean> list = new ArrayList<TopicBean>();
        if (topics != null && topics.size() > 0) {
            for (TopicBean topic : topics) {
                if (topic != null && topic.isValid()) {
                    list.add(topic);
                }
            }
        }
        return list;
    }

    /**
     * 获取特殊话题
     *
     * @return list
     */
    public ArrayList<TopicBean> getSpecialTopics() {
        // Keeps only topics whose type is 2, again in a new list that is never null.
        ArrayList<TopicBean> list = new ArrayList<TopicBean>();
        if (topics != null && topics.size() > 0) {
            for (TopicBean topic : topics) {
                if (topic != null && topic.type == 2) {
                    list.add(topic);
                }
            }
        }
        return list;
    }

    /** 资讯ID */
    public int id;

    /** 资讯标题 */
    public String title;

    /** 发布资讯作者 */
    public UserBean author;

    /** 资讯内容 */
    public String content;

    /** 封面 */
    public String cover;

    public int coverWidth;
    public int coverHeight;

    /** 视频内容 */
    public VideoBean video;

    /** 资讯所获得的评价状态 */
    public FeedBean$FeedState state = new FeedBean$FeedState();

    /** 资讯所属话题 */
    public List<TopicBean> topics;

    /** 标签信息 */
    public List<TagBean> tags;

    /** 资信发布时间 */
    public long createTime;

    /** 扩展信息 */
    public String extra;

    /**
     * Set only on feeds taken from an ad wrapper, pointing back to that ad; plain parsing leaves
     * it untouched.
     */
    public AdBean ad;

    public boolean flagged = false;

    public boolean hidden = false;

}
