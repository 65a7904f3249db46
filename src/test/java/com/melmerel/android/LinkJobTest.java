/*
 * Tests follow scheme links from arrival to the screen they name. receive builds SchemeActivity
 * from a VIEW intent, and AppLaunch.follow steps on through SplashActivity to MainActivity. When
 * MainActivity already exists in the background, the link waits in RT.pendingLink and is opened,
 * and cleared, once MainActivity resumes. Other tests call LinkScheme.open directly on a running
 * MainActivity to check each route, the login gate, untrusted hosts opening as web pages, and
 * malformed links opening nothing. tearDown logs out after each test, so login state in UserMgr
 * does not carry into the next one.
 */
package com.melmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SchemeActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.logic.LinkScheme;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.login.PhoneQuickLoginView;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.main.MtnView;
import com.melmerel.android.view.search.SearchView;
import com.melmerel.android.view.topic.TopicDetailsView;
import com.melmerel.android.view.user.UserinfoView;
import com.melmerel.android.view.web.GeneralWebView;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.lorralix.view.manager.GenericActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Links of the melmerel:// scheme reach SchemeActivity and open, through LinkScheme, what they name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkJobTest {

    @After
    public void tearDown() {
        // routesOfTheTrustedHosts logs in, and without this a later test could find the mine route
        // allowed and the login route refused.
        UserMgr.getInstance().logout();
    }

    @Test
    public void aLinkStartsTheAppOnItsTopic() throws Exception {
        // Each follow is given the finished activity and the class it should have started:
        // SchemeActivity to SplashActivity, then SplashActivity to MainActivity.
        final MainActivity main = AppLaunch.follow(AppLaunch.follow(receive("melmerel://app-home.example/client/topic/6"),
                SplashActivity.class), MainActivity.class);
        assertTrue(main.getTopView() instanceof TopicDetailsView);
        // The last path segment of the link (6) arrives as the id of the TopicBean passed to the
        // details view.
        assertEquals(6, ((TopicBean) main.getTopView().viewParam.data).id);
        // The page's content loads asynchronously, so the check polls for up to 10 s instead of
        // asserting at once.
        assertTrue(AppLaunch.runUntil(() -> AppLaunch.find(main.getTopView(), "官方活动") != null, 10000));
        // The link was used on the way to MainActivity, so nothing is left to reopen on a later
        // resume.
        assertNull(RT.pendingLink);
    }

    @Test
    public void aLinkWhileInTheBackgroundWaitsForMainActivity() throws Exception {
        ActivityController<MainActivity> main = AppLaunch.mainController();
        // Pausing and stopping MainActivity puts the app in the background before the link
        // arrives.
        main.pause().stop();

        SplashActivity again = AppLaunch.follow(receive("melmerel://m.app-home.example/client/search?keyword=猫咪"), SplashActivity.class);
        // the splash hands the link to the main screen at once, which opens it when it comes back
        Intent toMain = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(again.isFinishing());
        // The stored link has its scheme prefix stripped, while host, path and query stay as
        // received.
        assertEquals("m.app-home.example/client/search?keyword=猫咪", RT.pendingLink);
        // Nothing opens while MainActivity is stopped, so it still shows MainView.
        assertTrue(main.get().getTopView() instanceof MainView);

        // Delivering the splash's intent and then restarting and resuming brings the existing
        // MainActivity back, and only then is the pending link opened.
        main.newIntent(toMain).restart().resume();
        assertTrue(main.get().getTopView() instanceof SearchView);
        // The keyword query parameter is copied into the search input.
        assertEquals("猫咪", ((TextView) main.get().findViewById(R.id.searchkey_input)).getText().toString());
        assertNull(RT.pendingLink);
    }

    @Test
    public void routesOfTheTrustedHosts() throws Exception {
        final MainView mainView = AppLaunch.startMain();
        // startMain returns the MainView, and its context is the hosting MainActivity.
        final MainActivity main = (MainActivity) mainView.getContext();

        // a route that opens its page says it handled the link
        assertTrue(LinkScheme.open(main, "app-home.example/client/userinfo/2"));
        assertTrue(main.getTopView() instanceof UserinfoView);
        // Here the id 2 from the path becomes UserBean.userId.
        assertEquals(2, ((UserBean) main.getTopView().viewParam.data).userId);
        // home goes back to the main screen's first tab
        LinkScheme.open(main, "http://app-home.example/client/home");
        assertEquals(mainView, main.getTopView());
        assertEquals(MainView.HostTitle.HT_HOME.ordinal(), mainView.currentTab);

        // A second trusted host takes the same routes and switches the tab in place.
        assertTrue(LinkScheme.open(main, "media-two.example/client/discover"));
        assertEquals(MainView.HostTitle.HT_DISCOVER.ordinal(), mainView.currentTab);

        assertTrue(LinkScheme.open(main, "media-one.example/client/mtn"));
        assertTrue(main.getTopView() instanceof MtnView);
        // A bare host with no path also goes home, popping MtnView off the stack.
        LinkScheme.open(main, "app-home.example");
        assertEquals(mainView, main.getTopView());
        assertEquals(MainView.HostTitle.HT_HOME.ordinal(), mainView.currentTab);

        // mine needs a login, and login is for those logged out
        assertFalse(LinkScheme.open(main, "app-home.example/client/mine"));
        // A refused mine link leaves the current tab unchanged.
        assertEquals(MainView.HostTitle.HT_HOME.ordinal(), mainView.currentTab);
        assertTrue(LinkScheme.open(main, "app-home.example/client/login"));
        // The login route starts a separate GenericActivity rather than pushing a view onto main.
        GenericActivity login = AppLaunch.follow(main, GenericActivity.class);
        assertTrue(login.getTopView() instanceof PhoneQuickLoginView);
        AppLaunch.logIn(login, "13800000001");
        LinkScheme.open(main, "app-home.example/client/mine");
        assertEquals(MainView.HostTitle.HT_MINE.ordinal(), mainView.currentTab);
        AppLaunch.advance(1000);
        // Once the user is logged in, the login route returns false, and the next line checks that
        // it started no activity either.
        assertFalse(LinkScheme.open(main, "app-home.example/client/login"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void otherHostsOpenAsWebPagesAndBadIdsAreIgnored() throws Exception {
        MainView mainView = AppLaunch.startMain();
        MainActivity main = (MainActivity) mainView.getContext();
        // The test server's host is not a trusted one, so the link opens in GeneralWebView with
        // the whole URL as its data.
        String page = AppLaunch.server.url() + "app/shop";
        assertTrue(LinkScheme.open(main, page));
        assertTrue(main.getTopView() instanceof GeneralWebView);
        assertEquals(page, main.getTopView().viewParam.data);
        // Closing the web view returns to mainView.
        main.close();
        assertEquals(mainView, main.getTopView());
        // a host that only ends like a trusted one is not trusted (its page would open the same way)
        assertFalse(LinkScheme.isTrustedHost(new URL("http://xapp-home.example/client/topic/6")));
        // an id that is no int, or 0, and an address that does not parse open nothing
        for (String link : new String[] { "app-home.example/client/userinfo/99999999999",
                "app-home.example/client/topic/0", "app-home.example:x/client/mtn" }) {
            // 99999999999 is above Integer.MAX_VALUE (2147483647), so it is no int; 0 is rejected
            // as an id; and a non-numeric port keeps the URL from parsing. In each case the top
            // view stays mainView.
            assertFalse(LinkScheme.open(main, link));
            assertEquals(mainView, main.getTopView());
        }
    }

    /** The system delivering a link to the app's scheme activity. */
    static SchemeActivity receive(String link) {
        // ACTION_VIEW with the link as data is the intent form the system uses to deliver a scheme
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, intent).setup().get();
        // setup runs the activity through create and resume, and by the end SchemeActivity has
        // passed the link on and finished itself.
        assertTrue(scheme.isFinishing());
        return scheme;
    }
}
