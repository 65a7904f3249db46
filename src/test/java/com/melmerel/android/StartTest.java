/*
 * Tests launch the app the way the launcher does and check the first screens against the test
 * server's data. The plain splash hands over after 2 s to a MainView with four tabs, and each tab
 * fills from the server. Me goes through a login page first, two back presses within a second
 * finish the activity, and a cached due ad counts down from 3 before handing over. serverTexts
 * reads the server's seed file, and shows looks for any of those texts under a view, so the checks
 * do not depend on which item appears first.
 */
package com.melmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.logic.ADSplashMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.view.login.PhoneQuickLoginView;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.splash.SplashAdView;
import com.melmerel.android.view.splash.SplashView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.widget.tabhost.main.MainTabButton;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The start, from the launcher activity, as the program runs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashHandsOverToMainViewWithItsTabs() throws Exception {
        SplashActivity splash = AppLaunch.startFromLauncher();
        assertTrue(splash.getTopView() instanceof SplashView);
        AppLaunch.advance(1900);
        // At 1900 ms nothing has started yet; the next 100 ms reaches the 2 s handover.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppLaunch.advance(100);
        assertTrue(splash.isFinishing());
        MainActivity main = AppLaunch.follow(splash, MainActivity.class);
        assertTrue(main.getTopView() instanceof MainView);
        MainView mainView = (MainView) main.getTopView();
        String[] tabs = { "Home", "Discover", "Messages", "Me" };
        // There is one tab button per label, and only the first is selected.
        assertEquals(tabs.length, mainView.tabHost.getChildCount());
        for (int i = 0; i < tabs.length; i++) {
            MainTabButton tab = (MainTabButton) mainView.tabHost.getChildAt(i);
            assertEquals(tabs[i], AppLaunch.text(tab, R.id.main_tab_text));
            assertEquals(i == 0, tab.isSelected());
        }
        // Home is the visible tab at the start.
        assertEquals(View.VISIBLE, mainView.homeView.getVisibility());
    }

    @Test
    public void eachTabShowsItsViewWithDataFromTheServer() throws Exception {
        final MainView mainView = AppLaunch.startMain();
        // Nicknames, feed titles and tag names are merged into one set, and a tab passes once any
        // one of them is shown.
        final Set<String> server = serverTexts("users", "nickname");
        server.addAll(serverTexts("feeds", "title"));
        server.addAll(serverTexts("tags", "name"));
        // home: the recommended videos, with their authors
        assertTrue(AppLaunch.runUntil(() -> shows(mainView.homeView, server), 10000));

        // Tapping a tab sets currentTab and swaps which view is visible.
        AppLaunch.tap(mainView.tabHost.getChildAt(1));
        assertEquals(1, mainView.currentTab);
        assertEquals(View.VISIBLE, mainView.discoverView.getVisibility());
        assertEquals(View.GONE, mainView.homeView.getVisibility());
        assertTrue(AppLaunch.runUntil(() -> shows(mainView.discoverView, server), 10000));

        AppLaunch.tap(mainView.tabHost.getChildAt(2));
        assertEquals(2, mainView.currentTab);
        assertEquals(View.VISIBLE, mainView.msgView.getVisibility());
        assertEquals(View.GONE, mainView.discoverView.getVisibility());
        // This tab is checked for a fixed text rather than for server seed data.
        assertTrue(AppLaunch.runUntil(() -> AppLaunch.find(mainView.msgView, "系统通知") != null, 5000));

        // Me needs a login: the login page opens, and logging in there shows the user's page
        AppLaunch.tap(mainView.tabHost.getChildAt(3));
        // While the user is logged out, tapping Me keeps currentTab at 2 and starts the login
        // activity instead.
        assertEquals(2, mainView.currentTab);
        GenericActivity login = AppLaunch.follow((Activity) mainView.getContext(), GenericActivity.class);
        assertTrue(login.getTopView() instanceof PhoneQuickLoginView);
        AppLaunch.logIn(login, "13800000001");
        // The switch to tab 3 happens asynchronously after login, so the test polls for it.
        assertTrue(AppLaunch.runUntil(() -> mainView.currentTab == 3, 5000));
        assertEquals(View.VISIBLE, mainView.mineView.getVisibility());
        // The page shows a fixed nickname for the logged-in user.
        assertTrue(AppLaunch.find(mainView.mineView, "阿星") != null);
        // This class has no @After, so the test logs out itself to avoid carrying login state
        // forward.
        UserMgr.getInstance().logout();
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = (MainActivity) AppLaunch.startMain().getContext();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first press only shows a warning toast.
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        // more than a second later it only warns again
        Thread.sleep(1100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A second press right after the first falls inside the window and finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cachedAdThatIsDueShowsCountsDownAndHandsOver() throws Exception {
        // the first run fetches the ad and caches its image
        AppLaunch.startMain();
        // The wait covers the fetch and the download of the cover, so the next launcher start
        // finds an ad due.
        assertTrue(AppLaunch.runUntil(() -> ADSplashMgr.getInstance().pickAdToShow(false) != null, 10000));

        SplashActivity splash = AppLaunch.startFromLauncher();
        assertTrue(splash.getTopView() instanceof SplashAdView);
        TextView skip = (TextView) splash.findViewById(R.id.splash_skip_tv);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The skip text counts 3, 2, 1 at one-second steps with no activity started, and after 3 s
        // it reads 0 and the splash finishes.
        for (int left = 3; left > 0; left--) {
            assertEquals("跳过 " + left, skip.getText().toString());
            assertNull(shadowOf(splash).peekNextStartedActivity());
            AppLaunch.advance(1000);
        }
        assertEquals("跳过 0", skip.getText().toString());
        assertTrue(splash.isFinishing());
        assertTrue(AppLaunch.follow(splash, MainActivity.class).getTopView() instanceof MainView);
    }

    /** Whether a shown text view under v holds one of texts. */
    static boolean shows(View v, Set<String> texts) {
        for (String text : texts) {
            // Returns on the first text found, and false for an empty set.
            if (AppLaunch.find(v, text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The values of key in the stand-in server's seed table. */
    static Set<String> serverTexts(String table, String key) throws Exception {
        // Reads the seed file as UTF-8 and takes the array stored under table.
        JSONArray rows = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"))
                .getJSONArray(table);
        Set<String> texts = new HashSet<String>();
        for (int i = 0; i < rows.length(); i++) {
            texts.add(rows.getJSONObject(i).optString(key));
        }
        // optString gives an empty string for rows without key, and removing it keeps an empty
        // string from matching any view.
        texts.remove("");
        return texts;
    }
}
