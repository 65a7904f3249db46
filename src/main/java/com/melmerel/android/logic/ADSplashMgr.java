/*
 * Keeps the splash-ad list for the current user and persists it as JSON in preferences under
 * "ADSplashMgr" plus the user id. It picks which ad to show subject to a per-day, per-ad show
 * limit stored under a second key. fetchAd feeds the flow: setAd, then refreshAds, then saveAds,
 * then downloadImage for the cover. pickAdToShow only returns ads whose cover is already cached,
 * so an ad becomes showable only after its download has finished. recordView and recordClick send
 * analytics events, plus a unique-visitor event once per ad per day.
 */
package com.melmerel.android.logic;

import com.facebook.fresco.FrescoParam;
import com.melmerel.android.logic.api.API_Advertisement;
import com.melmerel.android.logic.bean.AdBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.util.FileUtils;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

public class ADSplashMgr {
    private static ADSplashMgr instance;
    private static String prefKeyPrefix = "ADSplashMgr";
    private static String showCountKey = "keyadshownumber";
    ArrayList<AdBean> ads;

    /**
     * The constructor loads the ads for whichever user id is current at the first call; the list
     * stays for that user until loadAds runs again.
     */
    public static ADSplashMgr getInstance() {
        if (instance == null) {
            instance = new ADSplashMgr();
        }
        return instance;
    }

    private ADSplashMgr() {
        loadAds();
    }

    public static void recordView(AdBean adBean) {
        try {
            HashMap<String,String> params = new HashMap<>();
            int adid=0;
            // If adBean is null, this inner catch absorbs the failure, so the event still fires
            // with the params gathered so far and with adid 0.
            try {
                params.put("adid", adBean.getId()+"");
                adid=adBean.getId();
                params.put("type",adBean.type+"");
                params.put("linktype",adBean.linkType+"");
            } catch (Exception e) {
            }
            DLOG.onEvent(UMConstant.AdView,params);
            // The flag key joins today's date as formatted by TimeUtil with the ad id, so the
            // AdViewUV event fires at most once per ad per day.
            String uvToday="aduvV"+ TimeUtil.formatDate(System.currentTimeMillis())+adid;
            if(!PreferenceHelper.getInstance().getBoolean(uvToday,false)){
                DLOG.onEvent(UMConstant.AdViewUV,params);
                PreferenceHelper.getInstance().putBoolean(uvToday,true);
                PreferenceHelper.getInstance().commit();
            }
        } catch (Exception e) {

        }
    }

    public static void recordClick(AdBean adBean) {
        try {
            HashMap<String,String> params = new HashMap<>();
            int adid=0;
            try {
                params.put("adid", adBean.getId()+"");
                adid=adBean.getId();
                params.put("type",adBean.type+"");
                params.put("linktype",adBean.linkType+"");
            } catch (Exception e) {
            }
            DLOG.onEvent(UMConstant.AdClick,params);
            // This is the same once-per-day scheme as recordView, with a separate "aduvC" key so
            // views and clicks are counted independently.
            String uvToday="aduvC"+ TimeUtil.formatDate(System.currentTimeMillis())+adid;
            if(!PreferenceHelper.getInstance().getBoolean(uvToday,false)){
                DLOG.onEvent(UMConstant.AdClickUV,params);
                PreferenceHelper.getInstance().putBoolean(uvToday,true);
                PreferenceHelper.getInstance().commit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the first ad in list order that is displayable, in its time range, has a cached
     * cover and is under today's show limit. When increase is true it also saves the incremented
     * count. For example, with state 3 and a stored count of {"12":2}, ad 12 is returned and
     * becomes 3, so the next call skips it.
     */
    public AdBean pickAdToShow(boolean increase) {

        if (ads != null && ads.size() > 0) {
            String today = TimeUtil.formatNow("yyyy-MM-dd");
            String json = PreferenceHelper.getInstance().getString(prefKeyPrefix + UserMgr.getInstance().getUserId() + showCountKey, "");
            // 读取记录
            DLOG.debug("adtrace", "load ad_record = " + json);
            JSONObject record = null;
            if (!StringUtil.isEmpty(today)) {
                try {
                    // Empty or malformed stored JSON throws here and the exception is swallowed,
                    // leaving record null, so counting starts from zero.
                    JSONObject all = new JSONObject(json);
                    record = all.optJSONObject(today);
                    // Only today's entry is read, so counts from earlier days never limit today.
                    if (record == null || record.length() <= 0) {
                        record = null;
                    }
                } catch (Exception e) {

                }
            }
            if (record == null) {
                record = new JSONObject();
            }
            for (AdBean adBean : ads) {
                if (!adBean.isDisplayable()) {
                    continue;
                }
                if (!adBean.isInTimeRange()) {
                    continue;
                }
                if (!adBean.isCoverCached()) {
                    continue;
                }
                int recordCount = record.optInt(String.valueOf(adBean.getId()), 0);
                // The ad's state field acts as the daily limit; a state of 0 or less means the ad
                // is never chosen.
                if (recordCount < adBean.state) {
                    // 符合相应条件
                    // 验证次数
                    if (increase) {
                        try {
                            record.remove(String.valueOf(adBean.getId()));
                            record.put(String.valueOf(adBean.getId()), recordCount + 1);
                            // A new object holding only today's entry replaces what was stored, so
                            // earlier days' counts are dropped on save.
                            JSONObject all = new JSONObject();
                            all.put(today, record);
                            // 记录
                            PreferenceHelper.getInstance().putString(prefKeyPrefix + UserMgr.getInstance().getUserId() + showCountKey, all.toString());
                            PreferenceHelper.getInstance().commit();
                            DLOG.debug("adtrace", "save ad_record = " + all.toString());
                        } catch (Exception e) {

                        }
                    }
                    return adBean;
                }
            }
        }
        return null;

    }

    /**
     * The list is cleared first, so afterwards it holds at most this one ad. A null,
     * non-displayable or expired ad leaves the list empty and has its cached cover deleted.
     */
    public void setAd(AdBean ad) {
        if (ads == null) {
            ads = new ArrayList<AdBean>();
        } else {
            ads.clear();
        }
        if (ad!=null&&ad.isDisplayable()&&!ad.isExpired()) {
            if (ads.contains(ad)) {
                ads.remove(ad);
            }
            ads.add(ad);
        } else {
            deleteCachedFile(ad);
        }
    }

    public void loadAds() {
        if (ads == null) {
            ads = new ArrayList<AdBean>();
        } else {
            ads.clear();
        }
        // This reads the ad list key without the show-count suffix.
        String json = PreferenceHelper.getInstance().getString(prefKeyPrefix + UserMgr.getInstance().getUserId(), "");
        if (!StringUtil.isEmpty(json)) {
            try {
                // Entries that are null, non-displayable, equal to one already added, or expired
                // are dropped. A parse failure is printed and keeps whatever had been added before
                // it.
                ArrayList<AdBean> tmp = AdBean.parseList(new JSONArray(json));
                if (tmp != null) {
                    for (AdBean adBean : tmp) {
                        if (adBean == null) {
                            continue;
                        }
                        if (!adBean.isDisplayable()) {
                            continue;
                        }
                        if (ads.contains(adBean)) {
                            continue;
                        }
                        if (adBean.isExpired()) {
                            continue;
                        }
                        ads.add(adBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void downloadImage(AdBean ad) {
        if (ad != null && !StringUtil.isEmpty(ad.cover) && !ad.isCoverCached()) {
            // The file is written to getCoverPath, which is the file isCoverCached and
            // deleteCachedFile work with. Both listener callbacks are empty, so success shows up
            // only as that file now existing.
            String uripath = new FrescoParam(ad.cover, FrescoParam.QiniuParam.Z_MAX_L).getURI();
            HttpUtil.download(uripath, new File(ad.getCoverPath()), new HttpUtil.DownloadListener() {

                @Override
                public void onFailure(String errorMsg) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    public void saveAds() {
        String json = "";
        // The same filters as loadAds apply, so only displayable, unexpired ads are written.
        if (ads != null && ads.size() > 0) {
            JSONArray array = new JSONArray();
            for (AdBean ad : ads) {
                if (ad == null) {
                    continue;
                }
                if (!ad.isDisplayable()) {
                    continue;
                }
                if (ad.isExpired()) {
                    continue;
                }
                JSONObject json2 = ad.toJson();
                if (json2 != null) {
                    array.put(json2);
                }
            }
            json = array.toString();
        }
        PreferenceHelper.getInstance().putString(prefKeyPrefix + UserMgr.getInstance().getUserId(), json);
        PreferenceHelper.getInstance().commit();
        // An empty string means no ad survived the filters, so the whole ad cache directory is
        // removed in the background.
        if (StringUtil.isEmpty(json)) {
            clearCacheAsync();
        }
        if (RT.debug) {
            DLOG.debug("adtrace", prefKeyPrefix + ".save=" + json);
        }
    }

    public void deleteCachedFile(AdBean adBean){
        if(adBean!=null){
            try {
                String coverPath = adBean.getCoverPath();
                File theFile = new File(coverPath);
                if (theFile.exists()) {
                    theFile.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    public void fetchAd() {
        API_Advertisement.fetchAdvertisement(new JSONResponse() {

            @Override
            public void onResponse(JSONObject response, int errorNo, String errorDesc, boolean isCache) {
                // On a network error or a null response the current list and the stored data stay
                // unchanged.
                if (response == null || errorNo != 0) {
                    return;
                }
                JSONObject advertisement = response.optJSONObject("advertisement");
                if (advertisement != null && advertisement.length() > 0) {
                    AdBean bean = new AdBean().parse(advertisement);
                    setAd(bean);
                    refreshAds();
                    saveAds();
                    downloadImage(bean);
                } else {
                    // A response with no advertisement clears the list and saves an empty string,
                    // which also triggers the cache clear.
                    if (ADSplashMgr.this.ads == null) {
                        ADSplashMgr.this.ads = new ArrayList<>();
                    } else {
                        ADSplashMgr.this.ads.clear();
                    }
                    saveAds();
                }
            }

        });

    }

    /**
     * This passes each old ad back through setAd. Because setAd clears the list on every call,
     * only the last old ad can remain. For example, with [A, B] the list ends as [B], or as []
     * with B's cover deleted if B is expired.
     */
    public void refreshAds(){
        if (ads == null|| ads.size() == 0){
            return;
        }
        ArrayList<AdBean> old = ads;
        ads = new ArrayList<AdBean>();
        for (AdBean adBean : old) {
            setAd(adBean);
        }
    }

    public void clearCacheAsync() {

        // The deletion runs on a new thread and its errors are swallowed, so the caller returns
        // right away and never learns the result.
        new Thread(new Runnable(){

            @Override
            public void run() {
                try {
                    File d = new File(RT.adCachePath);
                    FileUtils.deleteFile(d);
                } catch (Exception e) {

                }
            }
        }).start();
    }
}
