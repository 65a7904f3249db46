/*
 * Checks AppActiveTimeStat, which counts foreground time while MainActivity is resumed and stores
 * it in preferences under a key made from the day and the user id. setUp reloads today's stored
 * value as a new process would; tearDown logs out, so each test starts counting for user 0. The
 * tests advance time, then compare getActiveTime with the stored values of the logged-out user 0
 * and the logged-in users. Midnight is simulated by moving the counter's date back a day. Thirty
 * minutes in front must fire event 393217 once and leave the server's online task done.
 */
package com.melmerel.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.api.API_Active;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The foreground time of each day, per user, counted while the main screen is in front. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActiveTimeJobTest {

    AppActiveTimeStat stat = AppActiveTimeStat.getInstance();
    /**
     * Formatted the same way as the day part of the stored keys.
     */
    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() {
        // as a new process has it: today's stored time
        stat.loadToday();
    }

    @After
    public void tearDown() {
        UserMgr.getInstance().logout();
    }

    @Test
    public void countsTheForegroundTimeAndPausesInTheBackground() throws Exception {
        ActivityController<MainActivity> main = AppLaunch.mainController();
        AppLaunch.advance(15000);
        // After 15 s in front the stored value already equals the live total, so time is written
        // while it runs, not only on pause.
        assertEquals(15000, stat.getActiveTime());
        assertEquals(15000, stored(today, 0));

        // While stopped the counter does not run: 20 s in the background leave 15000, and 5 s more
        // after resuming give 20000.
        main.pause().stop();
        AppLaunch.advance(20000);
        assertEquals(15000, stored(today, 0));
        main.restart().resume();
        AppLaunch.advance(5000);
        assertEquals(20000, stored(today, 0));
    }

    @Test
    public void eachUserIsCountedOnItsOwnAcrossLoginAndLogout() throws Exception {
        AppLaunch.mainController();
        AppLaunch.advance(10000);
        // Logging in switches the counter to user 1, whose total starts at 0; user 0's 10000 stays
        // stored.
        AppLaunch.logIn("13800000001");
        assertEquals(0, stat.getActiveTime());
        AppLaunch.advance(5000);
        assertEquals(5000, stored(today, 1));
        assertEquals(10000, stored(today, 0));

        // Logout switches back to user 0 and its stored 10000, so the next 5 s make 15000 while
        // user 1 keeps 5000.
        UserMgr.getInstance().logout();
        assertEquals(10000, stat.getActiveTime());
        AppLaunch.advance(5000);
        assertEquals(15000, stored(today, 0));
        assertEquals(5000, stored(today, 1));
    }

    @Test
    public void aNewDayStartsFromNothingAndHalfAnHourReportsTheOnlineTaskOnce() throws Exception {
        AppLaunch.mainController();
        AppLaunch.advance(10000);
        // midnight passes: what was counted so far was yesterday's
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Moves the 10000 counted so far to yesterday's key and zeroes today's, then sets the
        // counter's date back one day; the next tick sees the day change and starts today from 0.
        PreferenceHelper.getInstance().putLong(key(yesterday, 0), stored(today, 0));
        PreferenceHelper.getInstance().putLong(key(today, 0), 0);
        PreferenceHelper.getInstance().commit();
        stat.date = yesterday;
        AppLaunch.advance(5000);
        // Only the 5000 ms after the day change count for today, while yesterday keeps its 10000.
        assertEquals(5000, stat.getActiveTime());
        assertEquals(5000, stored(today, 0));
        assertEquals(10000, stored(yesterday, 0));

        // half an hour in front reports the online task, once
        final AtomicInteger reports = new AtomicInteger();
        EventManager.getInstance().addEventListener(393217, new EventListener() {
            @Override
            public void onEvent(int type, int arg1, int arg2, Object obj) {
                reports.incrementAndGet();
            }
        });
        AppLaunch.logIn("13800000002");
        // logging in took some time in front as well, as long as the server took to answer
        AppLaunch.advance(30 * 60 * 1000L - 5000 - stat.getActiveTime());
        assertEquals(0, reports.get());
        AppLaunch.advance(5000);
        assertEquals(30 * 60 * 1000L, stat.getActiveTime());
        // The report does not come at the boundary itself: only after 20 s more has the listener
        // seen one event.
        AppLaunch.advance(20000);
        assertEquals(1, reports.get());
        // the app's report reaches the server, which then has it done for today
        assertTrue(AppLaunch.runUntil(ActiveTimeJobTest::onlineDone, 10000));
        // Reporting the same task again by hand comes back with errno 1103 rather than 0 once the
        // server holds it as done.
        final int[] errno = { -1 };
        API_Active.updateTask("online", 0, new JSONResponse() {
            @Override
            public void onResponse(JSONObject json, int code, String errstr, boolean isCache) {
                errno[0] = code;
            }
        });
        assertTrue(AppLaunch.runUntil(() -> errno[0] != -1, 10000));
        assertEquals(1103, errno[0]);
    }

    /** Whether the server holds today's online task as done for the logged-in user. */
    static boolean onlineDone() throws Exception {
        // Lists the tasks with the logged-in user's common params, looks through every group for
        // the task named online and compares its progress with its target; without that task the
        // answer is false.
        JSONObject tasks = AppLaunch.api(UserMgr.appendCommonParams("h/user/tasklist")).getJSONObject("tasks");
        for (Iterator<String> groups = tasks.keys(); groups.hasNext(); ) {
            JSONArray group = tasks.getJSONArray(groups.next());
            for (int i = 0; i < group.length(); i++) {
                JSONObject task = group.getJSONObject(i);
                if ("online".equals(task.optString("name"))) {
                    return task.optInt("progress") >= task.optInt("target");
                }
            }
        }
        return false;
    }

    /**
     * The same key format the counter uses: prefix, day and user id with no separator, so user 1
     * on day D is AppActiveTimeStat, D, 1 run together.
     */
    static String key(String day, int userId) {
        return "AppActiveTimeStat" + day + userId;
    }

    long stored(String day, int userId) {
        // -1 when nothing is stored, which no counted time can equal.
        return PreferenceHelper.getInstance().getLong(key(day, userId), -1);
    }
}
