package com.melmerel.android.view.ppskip;

import static com.melmerel.android.view.ppskip.FeedDriver.api;
import static com.melmerel.android.view.ppskip.FeedDriver.currentPage;
import static com.melmerel.android.view.ppskip.FeedDriver.press;
import static com.melmerel.android.view.ppskip.FeedDriver.startMain;
import static com.melmerel.android.view.ppskip.FeedDriver.swipeUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.view.main.MainView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StoredRows;

/** Job 2: the home feed's buckets, swiping, and video playback with its play reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class HomeFeedTest {

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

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
        JSONObject state = api("h/feed/get?feedid=1").getJSONObject("feed").getJSONObject("state");
        assertEquals(String.valueOf(state.getInt("upvote")), text(first, R.id.trd_tv));
        assertEquals(String.valueOf(state.getInt("forward")), text(first, R.id.fif_tv));
        assertTrue(AppLaunch.runUntil(() -> first.videoHeader.isPlaying(), 5000));

        // a tap pauses, the next one plays on
        press(first.findViewById(R.id.stackTop));
        AppLaunch.advance(400);
        assertFalse(first.videoHeader.isPlaying());
        press(first.findViewById(R.id.stackTop));
        AppLaunch.advance(400);
        assertTrue(first.videoHeader.isPlaying());

        // a long video shows its progress; played through, it starts over and the play is reported
        AppLaunch.advance(FeedDriver.CLIP_MS / 2 - 2000);
        SeekBar progress = (SeekBar) first.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(500, progress.getProgress(), 20);
        AppLaunch.advance(FeedDriver.CLIP_MS / 2 + 3000);
        assertTrue(AppLaunch.runUntil(() -> StoredRows.of(AppLaunch.server, "plays", "feedid", 1).size() == 1, 5000));
        assertEquals(90, StoredRows.of(AppLaunch.server, "plays", "feedid", 1).get(0).getInt("played"));

        // swiping up brings the next video; the one left reports how far it got
        swipeUp(first);
        PPSkipVideoView second = videoPage(bucket, "小鹿");
        assertNotSame(first, second);
        assertTrue(AppLaunch.runUntil(() -> StoredRows.of(AppLaunch.server, "plays", "feedid", 1).size() == 2, 5000));
        List<JSONObject> plays = StoredRows.of(AppLaunch.server, "plays", "feedid", 1);
        assertEquals(90, plays.get(1).getInt("duration"));
        assertTrue(plays.get(1).getInt("played") < 10);
        assertTrue(AppLaunch.runUntil(() -> second.videoHeader.isPlaying(), 5000));
    }
}
