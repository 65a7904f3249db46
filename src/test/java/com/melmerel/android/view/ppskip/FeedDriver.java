package com.melmerel.android.view.ppskip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.main.MainView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Steps of the feed tests beside AppLaunch's: the start with the served clip known to the player
 * stand-in and a user logged in, the home's tabs, a bucket's page, a swipe, the web page loaded.
 */
public class FeedDriver {

    /** Length of the served clip as the player stand-in reads it, in ms. */
    public static final int CLIP_MS = 90000;

    /** The app from the launcher to MainActivity's MainView, logged in as phone (null: logged out). */
    public static MainView startMain(String phone) throws Exception {
        String clip = AppLaunch.server.url() + "media/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(CLIP_MS));
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        if (phone != null) {
            login(phone);
        }
        return AppLaunch.startMain();
    }

    /** Logs in with the code the server sends to phone, as the login page does. */
    static void login(final String phone) throws Exception {
        API_User.sendCode(phone, null);
        AppLaunch.runUntil(() -> AppLaunch.server.codeSentTo(phone) != null, 5000);
        final JSONObject[] answer = new JSONObject[1];
        API_User.login(phone, AppLaunch.server.codeSentTo(phone), (json, errno, errstr, cache) -> answer[0] = json);
        AppLaunch.runUntil(() -> answer[0] != null, 5000);
        UserBean user = new UserBean().fromJson(answer[0].optJSONObject("user"));
        user.session = answer[0].optString("session");
        UserMgr.getInstance().setLoginUser(user);
    }

    /** The shown view with id inside root (views that are not visible and their children are skipped). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The home's tab content: 0 the follow bucket, 1 the recommend bucket, 2 the topic channels. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T homeTab(MainView mainView, int index) {
        return (T) ((ViewGroup) mainView.homeView.findViewById(R.id.content_container)).getChildAt(index);
    }

    /** The page the bucket shows once it has one. */
    public static View currentPage(final PPSkipBucketView bucket) throws Exception {
        AppLaunch.runUntil(() -> bucket.currentView != null && bucket.currentView.getVisibility() == View.VISIBLE, 10000);
        return bucket.currentView;
    }

    /** A finger drawn up over a video page's text area: the next feed comes in. */
    public static void swipeUp(View page) {
        View area = page.findViewById(R.id.feeddetail_scrollview);
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int i = 1; i <= 10; i++) {
            area.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 300 - 30 * i, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    /** The web engine, absent here, reports the page fully loaded. */
    public static void webPageLoaded(View page) {
        WebView web = (WebView) page.findViewById(R.id.webview);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
