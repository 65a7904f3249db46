/*
 * Drives the home feed's video buckets in Robolectric against a local server started by AppLaunch,
 * checking what the pages show, whether video plays, and which play records the server stores.
 * Each test starts the main view with FeedDriver.startMain, takes one home tab's PPSkipBucketView,
 * and waits with videoPage or swipeOn until the bucket's currentView has settled before it asserts
 * anything. Simulated time moves only through AppLaunch.advance and AppLaunch.runUntil, so
 * playback progress and every wait depend on those calls. Effects on the server are read back
 * through api and StoredRows, not through the views.
 */
package com.melmerel.android.view.ppskip;

import static com.melmerel.android.AppLaunch.api;
import static com.melmerel.android.AppLaunch.find;
import static com.melmerel.android.AppLaunch.tap;
import static com.melmerel.android.view.ppskip.FeedDriver.currentPage;
import static com.melmerel.android.view.ppskip.FeedDriver.startMain;
import static com.melmerel.android.view.ppskip.FeedDriver.swipeUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.logic.VideoAutoPlayConfig;
import com.melmerel.android.view.main.MainView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.GenericActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;
import server.StoredRows;

/** The home feed's buckets, swiping, and video playback with its play reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class HomeFeedTest {

    /**
     * Looks the view up by id and casts it to TextView, so an id that is missing or names another
     * kind of view throws instead of giving an empty string.
     */
    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 10000 ms until the bucket's current page is a video page whose username text
     * equals author. The poll's result is not checked, so if the page never arrives the failure
     * shows up in the cast or in the caller's next assertion.
     */
    static PPSkipVideoView videoPage(final PPSkipBucketView bucket, final String author) throws Exception {
        AppLaunch.runUntil(() -> bucket.currentView instanceof PPSkipVideoView
                && author.equals(text(bucket.currentView, R.id.username_tv)), 10000);
        return (PPSkipVideoView) bucket.currentView;
    }

    @Test
    public void recommendedVideosPlayPauseSwipeAndReportPlays() throws Exception {
        MainView mainView = startMain(null);
        PPSkipBucketView bucket = FeedDriver.homeTab(mainView, 1);
        // the newest video first, with its counts from the server
        final PPSkipVideoView first = videoPage(bucket, "阿星");
        // Feed 1 read straight from the server, so the page's texts are compared with live values
        // instead of fixed numbers.
        JSONObject feed = api("h/feed/get?feedid=1").getJSONObject("feed");
        assertEquals(feed.getString("content"), text(first, R.id.time_tv));
        JSONObject state = feed.getJSONObject("state");
        // The upvote count goes in trd_tv and the forward count in fif_tv.
        assertEquals(String.valueOf(state.getInt("upvote")), text(first, R.id.trd_tv));
        assertEquals(String.valueOf(state.getInt("forward")), text(first, R.id.fif_tv));
        // its topics' chips, each under its name
        assertNotNull(find(first.findViewById(R.id.tagview), "#星海远征"));
        assertNotNull(find(first.findViewById(R.id.tagview), "#攻略"));
        // Playback has to start by itself, with no tap.
        assertTrue(AppLaunch.runUntil(() -> first.videoHeader.isPlaying(), 5000));

        // a tap pauses, the next one plays on
        tap(first.findViewById(R.id.stackTop));
        // The 400 ms lets the tap's handling run before the playing state is read.
        AppLaunch.advance(400);
        assertFalse(first.videoHeader.isPlaying());
        tap(first.findViewById(R.id.stackTop));
        AppLaunch.advance(400);
        assertTrue(first.videoHeader.isPlaying());

        // a long video shows its progress; played through, it starts over and the play is reported
        AppLaunch.advance(FeedDriver.CLIP_MS / 2 - 2000);
        SeekBar progress = (SeekBar) first.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(500, progress.getProgress(), 20);
        // Together with the earlier advance, this carries playback past the clip's end, so exactly
        // one play row for feed 1 is expected, with played at 90.
        AppLaunch.advance(FeedDriver.CLIP_MS / 2 + 3000);
        assertTrue(AppLaunch.runUntil(() -> StoredRows.of(AppLaunch.server, "plays", "feedid", 1).size() == 1, 5000));
        assertEquals(90, StoredRows.of(AppLaunch.server, "plays", "feedid", 1).get(0).getInt("played"));

        // swiping up brings the next video; the one left reports how far it got
        swipeUp(first);
        PPSkipVideoView second = videoPage(bucket, "小鹿");
        assertNotSame(first, second);
        // Leaving the page adds a second row for the same feed. It carries duration 90 but a small
        // played value because the clip had already started over.
        assertTrue(AppLaunch.runUntil(() -> StoredRows.of(AppLaunch.server, "plays", "feedid", 1).size() == 2, 5000));
        List<JSONObject> plays = StoredRows.of(AppLaunch.server, "plays", "feedid", 1);
        assertEquals(90, plays.get(1).getInt("duration"));
        assertTrue(plays.get(1).getInt("played") < 10);
        assertTrue(AppLaunch.runUntil(() -> second.videoHeader.isPlaying(), 5000));
    }

    /** Swipes the bucket's page up and waits until the next one has settled. */
    static void swipeOn(final PPSkipBucketView bucket) throws Exception {
        // Read before the swipe, since currentPosition changes once the swipe lands.
        final int next = bucket.currentPosition + 1;
        swipeUp(bucket.currentView);
        // The wait also needs blockTouch to be cleared, so a swipe that follows straight away is
        // not lost while touches are still blocked.
        assertTrue(AppLaunch.runUntil(() -> bucket.currentPosition == next && !bucket.blockTouch, 5000));
    }

    @Test
    public void moreVideosLoadBeforeTheEndAndAnAdComesOnce() throws Exception {
        MainView mainView = startMain(null);
        final PPSkipBucketView bucket = FeedDriver.homeTab(mainView, 1);
        videoPage(bucket, "阿星");
        // six videos and an ad; four left after the third swipe, so the next page is asked for
        assertEquals(7, bucket.feeds.size());
        swipeOn(bucket);
        swipeOn(bucket);
        // Two swipes leave the list unchanged, so no second page has been requested yet.
        assertEquals(7, bucket.feeds.size());
        swipeOn(bucket);
        assertEquals("老王", text(bucket.currentView, R.id.username_tv));
        // The third swipe requests the next page: 7 + 6 = 13 entries.
        assertTrue(AppLaunch.runUntil(() -> bucket.feeds.size() == 13, 5000));
        // The ads are counted over the whole list after the second page arrives. The count must
        // still be one, so the new page adds no ad.
        int ads = 0;
        for (int i = 0; i < bucket.feeds.size(); i++) {
            ads += bucket.feeds.get(i).ad != null ? 1 : 0;
        }
        assertEquals(1, ads);
    }

    @Test
    public void aNetworkErrorShowsItsStateAndATapLoadsAgain() throws Exception {
        // The port is saved so a new server can be started where the app already sends its
        // requests.
        int port = AppLaunch.server.port();
        // The server is stopped before launch, so the bucket's first load fails.
        AppLaunch.server.stop();
        MainView mainView = startMain(null);
        final PPSkipBucketView bucket = FeedDriver.homeTab(mainView, 1);
        assertTrue(AppLaunch.runUntil(() -> bucket.contentStateLayout.getState() == ContentStateType.NetErr, 5000));
        assertEquals(View.VISIBLE, bucket.contentStateLayout.getVisibility());

        // A server on the same port lets the reload below succeed without changing anything in the
        // app.
        AppLaunch.server = new StandInServer(port).start();
        // Tapping the error layout loads again, and the layout is hidden once videos arrive.
        tap(bucket.contentStateLayout);
        videoPage(bucket, "阿星");
        assertEquals(View.GONE, bucket.contentStateLayout.getVisibility());
    }

    @Test
    public void theFollowTabAsksForLoginThenShowsFollowedVideosToTheLast() throws Exception {
        MainView mainView = startMain(null);
        View followTab = mainView.findViewById(R.id.tab_draw_label);
        tap(followTab);
        // When logged out, the follow tab opens a login page in a GenericActivity, and the test
        // logs in there with this phone number.
        AppLaunch.logIn(AppLaunch.follow((Activity) mainView.getContext(), GenericActivity.class), "13800000004");
        final PPSkipBucketView bucket = FeedDriver.homeTab(mainView, 0);
        // The follow bucket stays hidden after login until its tab is tapped again.
        assertEquals(View.GONE, bucket.getVisibility());

        tap(followTab);
        assertEquals(View.VISIBLE, bucket.getVisibility());
        // 老王 follows 阿星 and the game topics: two of 阿星's videos and one of the farm game
        videoPage(bucket, "阿星");
        swipeOn(bucket);
        swipeOn(bucket);
        assertEquals("老王", text(bucket.currentView, R.id.username_tv));
        assertEquals(3, bucket.feeds.size());
        // the last one: a swipe goes nowhere and nothing more is asked for
        View last = bucket.currentView;
        swipeUp(last);
        // A condition that is never true just lets 1000 ms of simulated time pass.
        AppLaunch.runUntil(() -> false, 1000);
        assertSame(last, bucket.currentView);
        // No new page was requested, so the list keeps its three entries.
        assertEquals(3, bucket.feeds.size());
    }

    @Test
    public void autoPlayFollowsTheSetting() throws Exception {
        MainView mainView = startMain(null);
        final PPSkipBucketView bucket = FeedDriver.homeTab(mainView, 1);
        final PPSkipVideoView first = videoPage(bucket, "阿星");
        assertTrue(AppLaunch.runUntil(() -> first.videoHeader.isPlaying(), 5000));

        // never: the next video waits for a tap
        VideoAutoPlayConfig.getInstance().setConfig(VideoAutoPlayConfig.Config.NOTPLAY);
        swipeOn(bucket);
        final PPSkipVideoView second = (PPSkipVideoView) bucket.currentView;
        // 500 ms passes, so any autoplay would already have started.
        AppLaunch.runUntil(() -> false, 500);
        assertFalse(second.videoHeader.isPlaying());
        tap(second.findViewById(R.id.stackTop));
        assertTrue(AppLaunch.runUntil(() -> second.videoHeader.isPlaying(), 5000));

        // Wi-Fi only, on mobile data: asked first; once allowed, later videos play at once
        VideoAutoPlayConfig.getInstance().setConfig(VideoAutoPlayConfig.Config.ONLYWIFI);
        swipeOn(bucket);
        final PPSkipVideoView third = (PPSkipVideoView) bucket.currentView;
        // With ONLYWIFI, the swipe brings up an asking dialog instead of playing.
        Dialog ask = FeedDriver.dialog();
        assertTrue(ask.isShowing());
        assertEquals("当前非WiFi网络,已暂停播放...", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(third.videoHeader.isPlaying());
        // Confirming starts this video and also lets later videos play without asking again.
        tap(ask.findViewById(R.id.submit_button));
        assertTrue(AppLaunch.runUntil(() -> third.videoHeader.isPlaying(), 5000));
        swipeOn(bucket);
        final PPSkipVideoView fourth = (PPSkipVideoView) bucket.currentView;
        assertTrue(AppLaunch.runUntil(() -> fourth.videoHeader.isPlaying(), 5000));
        // No new dialog is made for the fourth video: the latest one is still the same instance.
        assertSame(ask, FeedDriver.dialog());
    }
}
