package com.melmerel.android.view.main;

import static com.melmerel.android.AppLaunch.find;
import static com.melmerel.android.AppLaunch.runUntil;
import static com.melmerel.android.AppLaunch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.AppActiveTimeStat;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.ActiveBean;
import com.melmerel.android.view.mtn.MtnJobTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** MtnView's branches: logged out, logging in from it, the online task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MtnViewTest {

    @Before
    public void setUp() {
        AppActiveTimeStat.getInstance().loadToday();
    }

    @Test
    public void loggedOutShowsNoFiguresAndTheWalletLogsInFirst() throws Exception {
        final MtnView mtn = MtnJobTest.openMtn(MtnJobTest.loginToMine("13800000001"));
        // whatever else of the first load is still on its way
        runUntil(() -> false, 1000);
        UserMgr.getInstance().logout();
        assertTrue(runUntil(() -> text(mtn, R.id.balanceText).equals("0.0000"), 10000));
        assertEquals("0", text(mtn, R.id.levelValueText));
        assertEquals("0/200", text(mtn, R.id.progressText));
        assertEquals(View.GONE, mtn.taskPanel.getVisibility());
        // the world's figures stay
        assertTrue(text(mtn, R.id.countdownText).matches("\\d\\d:\\d\\d:\\d\\d"));

        // a second on (the login page opens at most once a second), the wallet asks for a login first
        runUntil(() -> false, 1000);
        AppLaunch.logIn(mtn.findViewById(R.id.ruleButton), "13800000001");
        assertSame(mtn, ((MainActivity) mtn.getContext()).getTopView());
        assertTrue(runUntil(() -> text(mtn, R.id.balanceText).equals("270.5000")
                && mtn.taskPanel.getVisibility() == View.VISIBLE && text(mtn, R.id.levelValueText).equals("2"), 10000));
    }

    @Test
    public void halfAnHourActiveReportsTheOnlineTaskOnce() throws Exception {
        MainView mainView = MtnJobTest.loginToMine("13800000002");
        // today's active time left by an earlier session
        String key = "AppActiveTimeStat" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + UserMgr.getInstance().getUserId();
        PreferenceHelper.getInstance().putLong(key, 30 * 60 * 1000L);
        PreferenceHelper.getInstance().commit();
        AppActiveTimeStat.getInstance().loadToday();

        AppLaunch.tap(mainView.mineView.findViewById(R.id.rlAccountMtn));
        final MtnView mtn = (MtnView) ((MainActivity) mainView.getContext()).getTopView();
        // the report's event refreshes the list once more, which shows the task done
        assertTrue(runUntil(() -> find(mtn, "1/1") != null, 10000));
        runUntil(() -> false, 1000);
        // no more refreshes after that one: the bean each refresh replaces stays
        ActiveBean shown = mtn.activeBean;
        runUntil(() -> false, 2000);
        assertSame(shown, mtn.activeBean);
        // the next test's process starts without this half hour
        PreferenceHelper.getInstance().putLong(key, 0);
        PreferenceHelper.getInstance().commit();
        AppActiveTimeStat.getInstance().loadToday();
    }
}
