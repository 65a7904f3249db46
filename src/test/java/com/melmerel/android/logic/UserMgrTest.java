/*
 * Exercises UserMgr: the query parameters it appends to request URLs, storing and announcing the
 * login user, the login gate for activities and the session refresh against the test server. A
 * shared recorder logs each event of the listened types as its type, plus :userId when the payload
 * is a UserBean, so the order of events can be compared as a string. After each test UserMgr logs
 * out and the recorder is removed from types 4097, 4098 and 4099, so no login or listener carries
 * into the next test.
 */
package com.melmerel.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.login.PhoneQuickLoginView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class UserMgrTest {

    final List<String> events = new ArrayList<String>();
    final EventListener recorder = new EventListener() {
        @Override
        public void onEvent(int type, int arg1, int arg2, Object obj) {
            // A 4097 event carrying user 7 is logged as 4097:7; one without a UserBean, such as
            // 4098, is logged as its type alone.
            events.add(type + (obj instanceof UserBean ? ":" + ((UserBean) obj).userId : ""));
        }
    };

    @After
    public void logout() {
        UserMgr.getInstance().logout();
        for (int type : new int[] { 4097, 4098, 4099 }) {
            EventManager.getInstance().removeEventListener(type, recorder);
        }
    }

    @Test
    public void commonParamsCarrySetidLoggedOutAndSessionLoggedIn() {
        RT.init(RuntimeEnvironment.getApplication());
        RT.AppInfo.versionName = "1.2";
        RT.AppInfo.channel = "ch";
        RT.PhoneInfo.deviceModel = "A B";
        UserMgr mgr = UserMgr.getInstance();
        mgr.setId = 5;
        UserBean user = mgr.getLoginUser();
        user.userId = 0;
        user.session = "";

        // Logged out, the URL is trimmed and gets pf, dv with the model's space form-encoded as +,
        // cv, channel and setid, but no uid or session.
        assertEquals("http://h/feed/list?pf=android&dv=A+B&cv=1.2&channel=ch&setid=5",
                UserMgr.appendCommonParams(" http://h/feed/list "));

        // Logged in, uid and session take the place of setid, and an existing query is extended
        // with & instead of ?.
        user.userId = 42;
        user.session = "s1";
        assertEquals("http://h/feed/get?id=3&pf=android&dv=A+B&cv=1.2&channel=ch&uid=42&session=s1",
                UserMgr.appendCommonParams("http://h/feed/get?id=3"));
    }

    @Test
    public void loginSendsTheUserAndIsStoredLogoutIsAnnouncedOnlyAfterALogin() {
        UserMgr mgr = UserMgr.getInstance();
        listen(4097, 4098);
        // A logout with nobody logged in announces nothing.
        mgr.logout();
        assertTrue(events.isEmpty());

        UserBean user = new UserBean();
        user.userId = 7;
        user.session = "s7";
        user.nickname = "n7";
        // setLoginUser announces 4097 with the user and stores it; the reload below brings back n7
        // and discards the in-memory change.
        mgr.setLoginUser(user);
        assertEquals("[4097:7]", events.toString());
        assertTrue(mgr.isLogin());
        // what a later start loads back
        mgr.getLoginUser().nickname = "changed";
        mgr.loadLoginUser();
        assertEquals("n7", mgr.getLoginUser().nickname);

        // a user without a session is no login
        mgr.getLoginUser().session = "";
        assertFalse(mgr.isLogin());
        mgr.getLoginUser().session = "s7";

        // Only the first logout announces 4098, and the stored user is gone too, so loading it
        // back gives user id 0.
        mgr.logout();
        mgr.logout();
        assertEquals("[4097:7, 4098]", events.toString());
        assertFalse(mgr.isLogin());
        mgr.loadLoginUser();
        assertEquals(0, mgr.getUserId());
    }

    @Test
    public void requireLoginOpensTheLoginPageOnlyForALoggedOutActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A context that is not an activity opens nothing and still returns false.
        assertFalse(UserMgr.requireLogin(RuntimeEnvironment.getApplication(), null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A logged-out activity gets false and a started login page, named through the
        // baseview_class_name extra.
        assertFalse(UserMgr.requireLogin(activity, null));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneQuickLoginView.class.getName(), login.getStringExtra("baseview_class_name"));

        UserBean user = new UserBean();
        user.userId = 7;
        user.session = "s7";
        UserMgr.getInstance().setLoginUser(user);
        // Once logged in the gate returns true and starts nothing.
        assertTrue(UserMgr.requireLogin(activity, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refreshSessionSwapsTheSessionAndReloadsTheProfileARefusedOneIsKept() throws Exception {
        final UserMgr mgr = UserMgr.getInstance();
        // logged out it only takes the service URLs
        API_Serviceinfo.userUrl = null;
        // Logged out, refreshSession still fetches the service URLs; the wait ends when API_User's
        // base URL points at the test server.
        mgr.refreshSession();
        assertTrue(AppLaunch.runUntil(() -> API_User.getBaseUrl() != null
                && API_User.getBaseUrl().startsWith(AppLaunch.server.url()), 5000));

        AppLaunch.logIn("13800000002");
        // the screens reload the profile on login: those answers come first
        AppLaunch.runUntil(() -> false, 1000);
        final String first = mgr.getSession();
        mgr.getLoginUser().nickname = "stale";
        listen(4099);
        mgr.refreshSession();
        // Success shows as a 4099 event plus a new session, and the reloaded profile replaces the
        // stale nickname with the server's.
        assertTrue(AppLaunch.runUntil(() -> !events.isEmpty() && !first.equals(mgr.getSession()), 5000));
        assertNotEquals(first, mgr.getSession());
        assertEquals("小鹿", mgr.getLoginUser().nickname);
        assertFalse(mgr.getSession().isEmpty());

        // the old session is refused and kept; the profile is reloaded all the same
        final String second = mgr.getSession();
        // Putting back the first session, already replaced, makes the server refuse the refresh;
        // afterwards the session must still be that first one.
        mgr.getLoginUser().session = first;
        events.clear();
        mgr.refreshSession();
        assertTrue(AppLaunch.runUntil(() -> !events.isEmpty(), 5000));
        assertEquals(first, mgr.getSession());
        // Restores the session the server last issued.
        mgr.getLoginUser().session = second;
    }

    /**
     * Adds the shared recorder for each given event type.
     */
    void listen(int... types) {
        for (int type : types) {
            EventManager.getInstance().addEventListener(type, recorder);
        }
    }
}
