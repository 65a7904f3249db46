package com.melmerel.android.view.ppskip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.VideoAutoPlayConfig;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.main.MainView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.json.JSONObject;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ActivityRecord;
import org.lorralix.view.manager.GenericActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Drives the feed screens as a user does: starts the app, logs in, taps, swipes, and reads what
 * the stand-in server answers.
 */
public class FeedDriver {

    /** Length of the served clip as the player stand-in reads it, in ms. */
    public static final int CLIP_MS = 90000;

    /**
     * The app started as a fresh process would be. Tests share one JVM, where the app's singletons
     * would carry the last test's login, listeners, settings, click times and a link waiting to be
     * opened into the next start.
     */
    public static class App extends AppLaunch.App {
        @Override
        public void onCreate() {
            try {
                for (Class<?> c : new Class<?>[] { EventManager.class, UserMgr.class, MsgMgr.class, VideoAutoPlayConfig.class }) {
                    setStatic(c, "instance", null);
                }
                setStatic(ClickUtil.class, "lastClickTime", 0L);
                setStatic(ClickUtil.class, "lastDoubleClickTime", 0L);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            ActivityRecord.getInstance().clear();
            RT.pendingLink = null;
            RT.pendingLinkIsUrl = false;
            super.onCreate();
        }

        private static void setStatic(Class<?> c, String name, Object value) throws Exception {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        }
    }

    /** The app from the launcher to MainActivity's MainView, logged in as phone (null: logged out). */
    public static MainView startMain(String phone) throws Exception {
        String clip = AppLaunch.server.url() + "media/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(CLIP_MS));
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        if (phone != null) {
            login(phone);
        }
        SplashActivity splash = AppLaunch.startFromLauncher();
        AppLaunch.advance(2000);
        MainActivity main = AppLaunch.follow(splash, MainActivity.class);
        return (MainView) main.getTopView();
    }

    /** Logs in on the login page the app has opened over main. */
    public static void loginOnPage(Activity main, String phone) throws Exception {
        GenericActivity page = AppLaunch.follow(main, GenericActivity.class);
        ((TextView) page.findViewById(R.id.phone_input)).setText(phone);
        press(page.findViewById(R.id.send_code_button));
        AppLaunch.runUntil(() -> AppLaunch.server.codeSentTo(phone) != null, 5000);
        ((TextView) page.findViewById(R.id.code_input)).setText(AppLaunch.server.codeSentTo(phone));
        press(page.findViewById(R.id.login_button));
        AppLaunch.runUntil(() -> UserMgr.getInstance().isLogin(), 5000);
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

    /** A tap a second after the last one: the pages drop taps within 800 ms of each other. */
    public static void press(View v) {
        AppLaunch.advance(1000);
        v.performClick();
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

    /** A finger drawn up over the page's text area: the next feed comes in. */
    public static void swipeUp(View page) {
        View area = page.findViewById(page instanceof PPSkipVideoView ? R.id.feeddetail_scrollview : R.id.scrollview);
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

    /** The data the server answers to a GET of path (its own envelope's "data"). */
    public static JSONObject api(String path) throws Exception {
        try (InputStream in = new URL(AppLaunch.server.url() + path).openStream()) {
            JSONObject env = new JSONObject(new String(readAll(in), "UTF-8"));
            return env.optJSONObject("data");
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
