/*
 * Models a system message parsed from JSON, where type decides which nested object fromJson parses
 * into data, and open dispatches on the same type to show it. The two switches must stay in step:
 * each type that fromJson fills data for is cast back in open to the class it was parsed as, and
 * every other type falls through to opening link.
 */
package com.melmerel.android.logic.bean;

import android.content.Context;
import android.text.TextUtils;

import com.melmerel.android.logic.LinkScheme;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.view.manager.ViewController;

public class MsgSystemBean extends JsonParser<MsgSystemBean> {

    interface MsgColumnType {
    }

    public interface MsgExtDataType {
    }

    public int id;
    public String title;
    public String content;
    public long pushTime;
    public long createTime;

    public String column = "system";
    public String type = "url";//type字段(可选值为：feed，video，user，topic，url)

    public String link;

    /**
     * Set by fromJson from the nested object named by type; null for any other type.
     */
    public Object data;


    /**
     * Any failure, such as null data for a feed type or a viewController that is not a Context, is
     * caught and printed.
     */
    public static void open(ViewController viewController, MsgSystemBean data) {
        try {
            switch (data.type) {
                case "feed":
                case "video":
                    ViewGT.openFeedDetail(viewController, ((FeedBean)data.data).id);
                    break;
                case "topic":
                    ViewGT.openTopicDetails(viewController, (TopicBean) data.data);
                    break;
                case "user":
                    ViewGT.openUserInfo(viewController, (UserBean) data.data);
                    break;
                default:
                    if (!TextUtils.isEmpty(data.link)) {
                        LinkScheme.open((Context) viewController, data.link);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MsgSystemBean fromJson(JSONObject jobj){
        try {
            id = jobj.optInt("id");
            title = jobj.optString("title");
            content = jobj.optString("content");
            type = jobj.optString("type", "url");
            column = jobj.optString("column", "system");
            // Times arrive in seconds and are stored in milliseconds, so 1500 becomes 1500000; a
            // missing value stays 0.
            pushTime = jobj.optLong("pushtime")*1000;
            createTime = jobj.optLong("createtime")*1000;
            link = jobj.optString("link");

            switch (type) {
                case "feed":
                    data = new FeedBean().parse(jobj.optJSONObject("feed"));
                    break;
                case "video":
                    data = new FeedBean().parse(jobj.optJSONObject("video"));
                    break;
                case "user":
                    data = new UserBean().fromJson(jobj.optJSONObject("user"));
                    break;
                case "topic":
                    data = new TopicBean().parse(jobj.optJSONObject("topic"));
                    break;
                // "url" and unknown types leave data null, which sends open to its link branch.
                default:
                    data = null;
                    break;
            }
        }catch (Exception e){}
        return this;
    }

    public static ArrayList<MsgSystemBean> parseList(JSONArray jarr) {
        return parseArray(MsgSystemBean.class, jarr);
    }
}
