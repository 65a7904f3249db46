/*
 * Tests ADSplashMgr against the test server. Starting MainActivity fetches the ad and caches its
 * cover, and pickAdToShow decides whether a cached ad may show; passing true counts a show toward
 * a once-a-day limit kept per user in PreferenceHelper. away fakes time in the background by
 * moving BaseActivity's static appBackgroundTime back, so that a resume after an hour starts
 * SplashActivity with SplashAdView. Skipping or tapping the ad hands over to MainActivity, and the
 * view and click flags are stored under keys made by uvKey.
 */
package com.melmerel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.logic.ADSplashMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.AdBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.splash.SplashAdView;
import com.melmerel.android.view.topic.TopicDetailsView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.BaseActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The splash ad fetched and cached at the main screen's start, shown at a start or after an hour away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAdJobTest {

    @Test
    public void anHourAwayShowsTheCachedAdOnceADayAndSkipHandsOver() throws Exception {
        ActivityController<MainActivity> main = AppLaunch.mainController();
        // the main screen fetched the ad and cached its image
        assertTrue(AppLaunch.runUntil(() -> ADSplashMgr.getInstance().pickAdToShow(false) != null, 10000));
        AdBean ad = ADSplashMgr.getInstance().pickAdToShow(false);
        assertEquals(1, ad.getId());
        // The cached cover must be byte-equal to the image the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/banner.png").toPath()),
                Files.readAllBytes(new File(ad.getCoverPath()).toPath()));

        // a short time away shows nothing
        away(main, 10 * 60 * 1000L);
        // Ten minutes is below the hour, so the resume starts nothing.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // A full hour away makes the resume start SplashActivity, and its intent is then built by
        // hand.
        away(main, 3600 * 1000L);
        Intent splashIntent = shadowOf(main.get()).getNextStartedActivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        assertTrue(splash.getTopView() instanceof SplashAdView);
        // Showing the ad sets today's view flag for ad 1.
        assertTrue(PreferenceHelper.getInstance().getBoolean(uvKey("aduvV", 1), false));
        AppLaunch.tap(splash.findViewById(R.id.splash_skip_tv));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the countdown is over: it hands over no second time
        AppLaunch.advance(4000);
        // The skip already handed over, so the countdown's end must not start MainActivity again.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // shown once today: another hour away shows nothing
        away(main, 3600 * 1000L);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void aClickOnTheAdOpensItsLinkOnTheMainScreen() throws Exception {
        ActivityController<MainActivity> main = AppLaunch.mainController();
        assertTrue(AppLaunch.runUntil(() -> ADSplashMgr.getInstance().pickAdToShow(false) != null, 10000));
        // A launcher start now finds the cached ad and shows it.
        SplashActivity splash = AppLaunch.startFromLauncher();
        AppLaunch.tap(splash.findViewById(R.id.splash_ad_image));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The click flag is still unset when the splash finishes. It is set only after main opens
        // the ad's link, about 200 ms later.
        assertFalse(PreferenceHelper.getInstance().getBoolean(uvKey("aduvC", 1), false));
        AppLaunch.advance(200);
        // The ad's link opens topic 6 on main.
        assertTrue(main.get().getTopView() instanceof TopicDetailsView);
        assertEquals(6, ((TopicBean) main.get().getTopView().viewParam.data).id);
        assertTrue(PreferenceHelper.getInstance().getBoolean(uvKey("aduvC", 1), false));
        AppLaunch.advance(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onlyADisplayableCachedAdInItsTimeIsPickedOnceADay() throws Exception {
        ADSplashMgr ads = ADSplashMgr.getInstance();
        // Times here are in seconds because the ad JSON carries starttime and endtime in seconds.
        long now = System.currentTimeMillis() / 1000;
        // This ad ended 60 s ago, so it is never picked, and picking deletes its cached cover.
        AdBean expired = ad(2, now - 7200, now - 60);
        cache(expired, true);
        ads.setAd(expired);
        assertNull(ads.pickAdToShow(false));
        assertFalse(new File(expired.getCoverPath()).exists());
        AdBean noLink = ad(3, now - 60, now + 3600);
        // An empty link makes the ad undisplayable, even though it is in its time window and
        // cached.
        noLink.link = "";
        cache(noLink, true);
        ads.setAd(noLink);
        assertNull(ads.pickAdToShow(false));

        // This ad starts in 600 s. It is not picked yet, but its cover is kept for later.
        AdBean later = ad(4, now + 600, now + 3600);
        cache(later, true);
        ads.setAd(later);
        assertNull(ads.pickAdToShow(false));
        assertTrue(new File(later.getCoverPath()).exists());

        AdBean due = ad(5, now - 60, now + 3600);
        ads.setAd(due);
        // A due ad with no cached cover is not picked.
        assertNull(ads.pickAdToShow(false));
        // a file that is no image is dropped
        cache(due, false);
        assertNull(ads.pickAdToShow(false));
        assertFalse(new File(due.getCoverPath()).exists());
        cache(due, true);
        // Trace of the daily limit: false returns the ad without counting, the first true returns
        // it and counts one show, and the second true finds today's count used up.
        assertEquals(due, ads.pickAdToShow(false));
        assertEquals(due, ads.pickAdToShow(true));
        assertNull(ads.pickAdToShow(true));

        // the next day counts from nothing: today's count, dated yesterday
        String key = "ADSplashMgr" + UserMgr.getInstance().getUserId() + "keyadshownumber";
        JSONObject counts = new JSONObject(PreferenceHelper.getInstance().getString(key, ""));
        String today = TimeUtil.formatNow("yyyy-MM-dd");
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Moving today's count to yesterday's date leaves today at zero. pick(true) then succeeds
        // once more, and false returns null because today's count is back to one.
        PreferenceHelper.getInstance().putString(key, new JSONObject().put(yesterday, counts.get(today)).toString());
        PreferenceHelper.getInstance().commit();
        assertEquals(due, ads.pickAdToShow(true));
        assertNull(ads.pickAdToShow(false));
    }

    static AdBean ad(int id, long start, long end) throws Exception {
        // Builds an ad of type 1 and linktype 1 whose link names topic id and whose cover URL on
        // the test server differs per id, so each ad has its own cache file.
        return new AdBean().parse(new JSONObject().put("id", id).put("type", 1).put("linktype", 1)
                .put("link", "http://app-home.example/client/topic/" + id).put("starttime", start).put("endtime", end)
                .put("cover", AppLaunch.server.url() + "media/cover" + id + ".png"));
    }

    /** The ad's image in the cache, or a file there that is no image. */
    static void cache(AdBean ad, boolean image) throws Exception {
        // With image false, the bytes are a short HTML text that cannot be decoded as an image.
        byte[] data = image ? Files.readAllBytes(new File("stubs/server/media/banner.png").toPath()) : "<html>".getBytes("UTF-8");
        // Writes to getCoverPath, the same path the manager checks and deletes.
        Files.write(new File(ad.getCoverPath()).toPath(), data);
    }

    /** The app goes to the background and comes back ms later (the time it left is moved back by ms). */
    static void away(ActivityController<MainActivity> main, long ms) throws Exception {
        main.pause().stop();
        // appBackgroundTime is static, so it is read and written with a null target.
        Field left = BaseActivity.class.getDeclaredField("appBackgroundTime");
        left.setAccessible(true);
        // Subtracting ms makes the resume measure ms more time spent away than really passed.
        left.setLong(null, left.getLong(null) - ms);
        main.restart().resume();
    }

    static String uvKey(String prefix, int adId) {
        // Joins the prefix, today's formatted date and the ad id, so each flag holds for one ad on
        // one day.
        return prefix + TimeUtil.formatDate(System.currentTimeMillis()) + adId;
    }
}
