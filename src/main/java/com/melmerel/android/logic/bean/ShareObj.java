package com.melmerel.android.logic.bean;

/**
 * 分享对象。type：1 资讯（data 为 FeedBean），2 网页（data 为网址，extra 为标题和摘要），3 话题（data 为 TopicBean）
 */
public class ShareObj {

    public int type;

    public Object data;

    /** 附加信息 */
    public Object extra;

    public ShareObj(int type, Object data, Object extra) {
        this.type = type;
        this.data = data;
        this.extra = extra;
    }
}
