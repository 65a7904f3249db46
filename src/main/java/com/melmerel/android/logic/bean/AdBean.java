/*
 * Models one advertisement parsed from JSON, possibly wrapping a feed item, and handles its
 * display checks, click handling and cover cache. parse converts times to milliseconds and takes
 * id and cover from an embedded feed; toJson writes the flat fields back in seconds. getId falls
 * back to the link's hash code, and equals compares ads by that id.
 */
package com.melmerel.android.logic.bean;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melmerel.android.logic.ADSplashMgr;
import com.melmerel.android.logic.LinkScheme;
import com.melmerel.android.view.ViewGT;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

public class AdBean extends JsonParser
{

    public AdBean parse(JSONObject json)
    {
        try {
            link = json.optString("link");
            linkType = json.optInt("linktype");
            // getLong throws when starttime or endtime is missing or not numeric, and the catch
            // then skips every later field, leaving them at their previous values.
            startTime = json.getLong("starttime") * 1000;// 时间的单位要保持一致(毫秒)
            endTime = json.getLong("endtime") * 1000;

            type = json.optInt("type");
            description = json.optString("description");
            if (json.has("cover")) {
                cover = json.optString("cover");
            }

            if (json.has("feed")) {
                JSONObject feedJson=json.optJSONObject("feed");
                feed = new FeedBean().parse(feedJson);
                // The feed's id and cover replace the ad's own values, and the flat isvideo and
                // videourl fields build the feed's video, replacing the one FeedBean parsed.
                if (feed != null) {
                    this.id = feed.id;
                    this.cover = feed.cover;

                    int isVideo = feedJson.optInt("isvideo");
                    String videourl = feedJson.optString("videourl");
                    if (isVideo == 1 && !TextUtils.isEmpty(videourl)) {
                        feed.video = new VideoBean();
                        feed.video.url = videourl;
                        feed.video.duration = feedJson.optLong("videoduration");
                        feed.video.width = feedJson.optInt("videowidth");
                        feed.video.height = feedJson.optInt("videoheight");
                    }

                    // A feed with id 0 is dropped, but the cover copied above stays; since id is
                    // then 0, the ad's own "id" field is used below.
                    if (feed.id == 0) {
                        feed = null;
                    }
                }
            } else {
                feed = null;
            }

            if (id == 0) {
                id = json.optInt("id");
            }

        } catch (Exception e) {
        }
        return this;
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("link", link);
            json.put("linktype", linkType);
            // Times go back to seconds, matching what parse expects. The feed object is not
            // written, and id is written only when nonzero.
            json.put("starttime", startTime / 1000);
            json.put("endtime", endTime / 1000);

            json.put("type", type);
            json.put("description", description);
            json.put("cover", cover);
            if (id != 0) {
                json.put("id", id);
            }
        } catch (Exception e) {
        }
        return json;
    }

    public void open(Context context)
    {
        try {
            // Link types 5 and 6 both go to ViewGT.openUrl; every other type goes to
            // LinkScheme.open.
            switch (linkType) {

                case 5:
                    ViewGT.openUrl(context, link);
                    break;
                case 6:
                    ViewGT.openUrl(context, link);
                    break;
                default:
                    LinkScheme.open(context, link);
                    break;
            }
            DLOG.debug("adlogger", "adOnClick : " + link);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The click is recorded after the switch even when opening threw, because the exception is
        // caught above.
        ADSplashMgr.recordClick(this);
    }

    public int getId()
    {
        // Caches the link's hash code into id, so two ads with id 0 and the same link get the same
        // id and equals treats them as equal.
        if (id == 0 && !StringUtil.isEmpty(link)) {
            id = link.hashCode();
        }
        return id;
    }

    /**
     * 解析广告Feed对象
     */
    @Override
    public JsonParser parse2(JSONObject json)
    {
        return parse(json);
    }

    /** cover字段对应的广告图片URL */
    public String cover;

    /** 展示类型 */
    public int type;

    /** 广告描述 */
    public String description;

    /** 对应广告目标资讯Feed的ID */
    public int id;

    /** 对应广告目标资讯Feed */
    public FeedBean feed;

    /** 广告有效期开始时间 */
    public long startTime;

    public long endTime;

    /** 广告对应的链接 */
    public String link;

    /** 广告链接类型 */
    public int linkType;

    public int state = 1;

    /**
     * 判断AD是否可展示，有封面图片，有对应链接。且必须返回true，AD才可正常显示
     */
    public boolean isDisplayable()
    {
        if (!StringUtil.isEmpty(cover) && !StringUtil.isEmpty(link)) {
            return true;
        }
        return false;
    }

    /**
     * 在有效时间段内
     */
    public boolean isInTimeRange()
    {
        long time = System.currentTimeMillis();
        // Both bounds are inclusive, and the device clock is used without any server offset.
        if (this.startTime <= time && time <= endTime) {
            return true;
        }
        return false;
    }

    /** 判断AD已缓存，无效的缓存文件会被删除 */
    public boolean isCoverCached()
    {
        try {
            File fileDir = new File(getCoverPath());
            if (fileDir.exists() && fileDir.isFile()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the image bounds are read, so no pixel memory is allocated. A file whose
                // width or height comes back non-positive is treated as undecodable and deleted.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileDir.getAbsolutePath(), options);

                int width = options.outWidth;
                int height = options.outHeight;
                if (width > 0 && height > 0) {
                    return true;
                } else {
                    fileDir.delete();
                }

            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof AdBean)) {
            return false;
        }

        AdBean other = (AdBean) o;
        return (other != null && (getId() == other.getId()));
    }

    /** 获取封面图片文件路径 */
    public String getCoverPath()
    {
        // A null or empty cover is replaced with "" so hashCode can be called, and equal cover
        // strings map to the same cache file under RT.cachePath.
        if (StringUtil.isEmpty(cover)) {
            cover = "";
        }
        return RT.cachePath + cover.hashCode();
    }

    public boolean isExpired()
    {
        long time = System.currentTimeMillis();
        if (this.endTime < time) {
            return true;
        }
        return false;
    }

    public static ArrayList<AdBean> parseList(JSONArray array)
    {
        return parseList(AdBean.class, array);
    }

    public static boolean hasFeed(JSONObject json)
    {
        try {
            // True only for a non-null, non-empty object that has a "feed" key; FeedBean.parse
            // uses this to tell an ad-wrapped feed from a plain one.
            if (json != null && json.length() > 0 && json.has("feed")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
