package com.melmerel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.QiniuMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.VideoAutoPlayConfig;
import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.main.MainView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ActivityRecord;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.StandInServer;

/**
 * Runs the app as it runs on a phone: the launcher starts SplashActivity, the user allows the
 * permissions it asks for, each activity starts the next. The backend is the stand-in server,
 * started in-process on a free port for each app start.
 */
public class AppLaunch {

    public static StandInServer server;

    /** The app's Application, pointed at a fresh stand-in server before it starts. */
    public static class App extends MotionApplication {
        @Override
        public void onCreate() {
            if (server != null) {
                server.stop();
            }
            try {
                server = new StandInServer(0).start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            API_Serviceinfo.baseUrl = server.url();
            QiniuMgr.uploadHost = server.url().replace("http://", "").replace("/", "");
            QiniuMgr.resourceBase = server.url() + "qiniu/";
            freshProcess();
            super.onCreate();
        }
    }

    /**
     * A new process starts with no activities and no taps behind it; here statics outlive a test:
     * the activity record, the times of the last taps, read on a clock that starts again, the
     * singletons (event listeners of the last test's screens, login, messages, auto-play setting)
     * and a link left waiting to be opened.
     */
    static void freshProcess() {
        ActivityRecord.getInstance().clear();
        RT.pendingLink = null;
        RT.pendingLinkIsUrl = false;
        try {
            for (Field f : new Field[] { ClickUtil.class.getDeclaredField("lastClickTime"),
                    ClickUtil.class.getDeclaredField("lastDoubleClickTime"), ViewGT.class.getDeclaredField("lastClickTime") }) {
                f.setAccessible(true);
                f.setLong(null, 0);
            }
            for (Class<?> c : new Class<?>[] { EventManager.class, UserMgr.class, MsgMgr.class, VideoAutoPlayConfig.class }) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The launcher's start of the app; the permission request is answered by allowing it. */
    public static SplashActivity startFromLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            // the system's permission screen, answered by allowing all
            shadowOf(splash).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return splash;
    }

    /** From the launcher to MainActivity's MainView, past the splash. */
    public static MainView startMain() {
        SplashActivity splash = startFromLauncher();
        advance(2000);
        return (MainView) follow(splash, MainActivity.class).getTopView();
    }

    /** Logs in on the login page with the phone's code from the server's SMS. */
    public static void logIn(Activity login, String phone) throws Exception {
        ((TextView) login.findViewById(R.id.phone_input)).setText(phone);
        tap(login.findViewById(R.id.send_code_button));
        if (!runUntil(() -> server.codeSentTo(phone) != null, 5000)) {
            throw new AssertionError("no code sent to " + phone);
        }
        ((TextView) login.findViewById(R.id.code_input)).setText(server.codeSentTo(phone));
        tap(login.findViewById(R.id.login_button));
        if (!runUntil(() -> UserMgr.getInstance().isLogin(), 5000)) {
            throw new AssertionError("not logged in");
        }
    }

    /** The "data" of the server's answer to path (with its query), asked directly as another client would. */
    public static JSONObject api(String path) throws Exception {
        InputStream in = new URL(server.url() + path).openStream();
        try {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        } finally {
            in.close();
        }
    }

    /** The shown text view under v that reads text, or null. */
    public static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity that from started, created and shown as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Advances the main looper's clock by ms. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user's tap on v, a moment after the last one (ClickUtil counts taps under 800 ms as one). */
    public static void tap(View v) {
        advance(1000);
        v.performClick();
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, letting the server's answers
     * arrive, until done holds or timeoutMs have passed; returns whether it held.
     */
    public static boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
