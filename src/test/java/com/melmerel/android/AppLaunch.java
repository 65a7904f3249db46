package com.melmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.QiniuMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.VideoAutoPlayConfig;
import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.login.PhoneQuickLoginView;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.splash.SplashView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

import org.lorralix.http.HttpUtil;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ActivityRecord;
import org.lorralix.view.manager.GenericActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
            // the singletons an earlier test made (with its screens' event listeners); a new process
            // makes them again from its settings
            clearStatic(EventManager.class, "instance", null);
            clearStatic(UserMgr.class, "instance", null);
            clearStatic(MsgMgr.class, "instance", null);
            clearStatic(VideoAutoPlayConfig.class, "instance", null);
            super.onCreate();
        }
    }

    /**
     * A new process starts with no activities and no taps behind it; here statics outlive a test:
     * the activity record, a link left waiting to be opened, and the times of the last taps, read on
     * a clock that starts again (the login page also opens at most once a second of wall time,
     * which a test is quicker than).
     */
    public static void freshProcess() {
        ActivityRecord.getInstance().clear();
        RT.pendingLink = null;
        RT.pendingLinkIsUrl = false;
        clearStatic(ClickUtil.class, "lastClickTime", 0L);
        clearStatic(ClickUtil.class, "lastDoubleClickTime", 0L);
        clearStatic(ViewGT.class, "lastClickTime", 0L);
    }

    /** Sets the static field of type to value, as a new process has it. */
    public static void clearStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The launcher's start of the app; the permission request is answered by allowing it. */
    public static SplashActivity startFromLauncher() {
        SplashActivity splash = launcher().get();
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

    /** Launches the app with its permissions granted before; the main screen once the splash hands over. */
    public static ActivityController<MainActivity> mainController() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        ActivityController<SplashActivity> splash = launcher();
        assertTrue(splash.get().getTopView() instanceof SplashView);
        advance(2000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.pause().stop().destroy();
        return main;
    }

    /** SplashActivity started by the launcher's intent. */
    static ActivityController<SplashActivity> launcher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** Logs in on the login page with the phone's code from the server's SMS; the page then closes. */
    public static void logIn(Activity login, String phone) throws Exception {
        ((TextView) login.findViewById(R.id.phone_input)).setText(phone);
        tap(login.findViewById(R.id.send_code_button));
        assertTrue("no code sent to " + phone, runUntil(() -> server.codeSentTo(phone) != null, 5000));
        ((TextView) login.findViewById(R.id.code_input)).setText(server.codeSentTo(phone));
        tap(login.findViewById(R.id.login_button));
        assertTrue("not logged in", runUntil(() -> UserMgr.getInstance().isLogin(), 5000));
        assertTrue("the login page stays", login.isFinishing());
    }

    /** A tap on asking, a view that needs a login, opens the login page; phone logs in there. */
    public static void logIn(View asking, String phone) throws Exception {
        tap(asking);
        GenericActivity page = follow((Activity) asking.getContext(), GenericActivity.class);
        assertTrue(page.getTopView() instanceof PhoneQuickLoginView);
        logIn(page, phone);
    }

    /** Opens the login page, as the app does where a login is needed, and logs phone in there. */
    public static void logIn(String phone) throws Exception {
        ViewGT.openPhoneQuickLogin(RuntimeEnvironment.getApplication(), null);
        logIn(started(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), GenericActivity.class), phone);
    }

    /** The "data" of the server's answer to path (with its query), asked directly as another client would. */
    public static JSONObject api(String path) throws Exception {
        return new JSONObject(read(server.url() + path)).getJSONObject("data");
    }

    /** What url serves. */
    public static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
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

    /** The text of parent's text view id. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The activity that from started, created and shown as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return started(shadowOf(from).getNextStartedActivity(), type);
    }

    static <T extends Activity> T started(Intent next, Class<T> type) {
        assertTrue("expected " + type.getSimpleName() + " to be started, got " + next,
                next != null && type.getName().equals(next.getComponent().getClassName()));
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

    /** A user's tap on the list's row at position, a moment after the last tap. */
    public static void tapItem(AdapterView<?> list, int position) {
        advance(1000);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The back key, and the moment the page takes to close. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        advance(600);
    }

    /**
     * The user taps button and picks the camera; the camera writes its photo (a red JPEG) where
     * the app asked and answers OK.
     */
    public static void takePhoto(Activity activity, View button) throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        tap(button);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.camera_button));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * The system's media scanner, which the host lacks: the camera intent's file is scanned when
     * the intent goes out, and the scan answers with the file itself.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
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

    /**
     * Runs the main looper until every request sent through HttpUtil is answered and its answer
     * delivered (the main screen asks for its tab's data on create and again on resume).
     */
    public static boolean requestsAnswered(long timeoutMs) throws Exception {
        Field executor = HttpUtil.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(null);
        boolean answered = runUntil(() -> requests.getActiveCount() == 0, timeoutMs);
        advance(0);
        return answered;
    }
}
