package com.melmerel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.logic.QiniuMgr;
import com.melmerel.android.logic.api.API_Serviceinfo;

import java.time.Duration;
import java.util.concurrent.Callable;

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
            super.onCreate();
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

    /** A user's tap on v, a moment after the last one. */
    public static void tap(View v) {
        advance(600);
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
