package com.melmerel.android.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.AppActiveTimeStat;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.ActiveBean;
import com.melmerel.android.view.mtn.MtnJobTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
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
    public void startsAfresh() throws Exception {
        MtnJobTest.startsAfresh();
    }

    @After
    public void logout() {
        UserMgr.getInstance().logout();
    }

    static MtnView openMtn(String phone) throws Exception {
        MainView mainView = MtnJobTest.loginToMine(phone);
        AppLaunch.tap(mainView.mineView.findViewById(R.id.rlAccountMtn));
        final MtnView mtn = (MtnView) ((MainActivity) mainView.getContext()).getTopView();
        assertTrue(AppLaunch.runUntil(() -> MtnJobTest.texts(mtn).contains("阅读MTN攻略")
                && text(mtn, R.id.balanceText).length() > 0 && text(mtn, R.id.levelValueText).length() > 0, 10000));
        // and whatever else of the first load is still on its way
        AppLaunch.runUntil(() -> false, 1000);
        return mtn;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutShowsNoFiguresAndTheWalletLogsInFirst() throws Exception {
        final MtnView mtn = openMtn("13800000001");
        UserMgr.getInstance().logout();
        assertTrue(AppLaunch.runUntil(() -> text(mtn, R.id.balanceText).equals("0.0000"), 10000));
        AppLaunch.runUntil(() -> false, 500);
        assertEquals("0", text(mtn, R.id.levelValueText));
        assertEquals("0/200", text(mtn, R.id.progressText));
        assertEquals(View.GONE, mtn.taskPanel.getVisibility());
        // the world's figures stay
        assertTrue(text(mtn, R.id.countdownText).matches("\\d\\d:\\d\\d:\\d\\d"));

        // a second on (the login page opens at most once a second), the wallet asks for a login
        AppLaunch.runUntil(() -> false, 1000);
        MainActivity main = (MainActivity) mtn.getContext();
        AppLaunch.tap(mtn.findViewById(R.id.ruleButton));
        MtnJobTest.login(main, "13800000001");
        assertSame(mtn, main.getTopView());
        assertTrue(AppLaunch.runUntil(() -> text(mtn, R.id.balanceText).equals("270.5000")
                && mtn.taskPanel.getVisibility() == View.VISIBLE && text(mtn, R.id.levelValueText).equals("2"), 10000));
    }

    @Test
    public void halfAnHourActiveReportsTheOnlineTaskOnce() throws Exception {
        MainView mainView = MtnJobTest.loginToMine("13800000002");
        // today's active time left by an earlier session
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        PreferenceHelper.getInstance().putLong("AppActiveTimeStat" + today + UserMgr.getInstance().getUserId(), 30 * 60 * 1000L);
        PreferenceHelper.getInstance().commit();
        AppActiveTimeStat.getInstance().loadToday();

        AppLaunch.tap(mainView.mineView.findViewById(R.id.rlAccountMtn));
        final MtnView mtn = (MtnView) ((MainActivity) mainView.getContext()).getTopView();
        // the report's event refreshes the list once more, which shows the task done
        assertTrue(AppLaunch.runUntil(() -> MtnJobTest.texts(mtn).contains("1/1"), 10000));
        AppLaunch.runUntil(() -> false, 1000);
        // no more refreshes after that one: the bean each refresh replaces stays
        ActiveBean shown = mtn.activeBean;
        AppLaunch.runUntil(() -> false, 2000);
        assertSame(shown, mtn.activeBean);
        PreferenceHelper.getInstance().putLong("AppActiveTimeStat" + today + UserMgr.getInstance().getUserId(), 0);
        PreferenceHelper.getInstance().commit();
        AppActiveTimeStat.getInstance().loadToday();
    }
}
