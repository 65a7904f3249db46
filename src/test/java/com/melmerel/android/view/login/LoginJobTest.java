/*
 * Walks a new user's whole account flow through the real activities: the login page opened from
 * the Me tab, a refused empty number, a code request, a wrong and then the right code, the tag
 * choice shown to new users, a password reset from settings and a confirmed logout. Each step
 * checks the screen, toasts and the UserMgr singleton, and where state lives on the server it
 * calls the API to confirm it. startAndLogin is the shared path for tests that only need a
 * logged-in Me tab, while openLogin stops at the login page. The @After logout clears UserMgr so a
 * login does not outlive its test.
 */
package com.melmerel.android.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.setting.SettingView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.view.manager.GenericActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login by phone and code from the Me tab, a new user's tags, a new password, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class LoginJobTest {

    /**
     * Runs after the test even when it fails, so the next test starts logged out.
     */
    @After
    public void logout() {
        UserMgr.getInstance().logout();
    }

    /** Starts the app, taps Me and logs in there with the code the server sent to phone. */
    public static MainView startAndLogin(String phone) throws Exception {
        final MainView mainView = AppLaunch.startMain();
        // AppLaunch.logIn taps the Me tab and logs in from it; the Me view exists only after the
        // login has come back, so it is polled for up to 5000 ms.
        AppLaunch.logIn(mainView.tabHost.getChildAt(MainView.HostTitle.HT_MINE.ordinal()), phone);
        assertTrue(AppLaunch.runUntil(() -> mainView.mineView != null, 5000));
        return mainView;
    }

    /** Taps Me while logged out: the login page opens in its own activity. */
    static PhoneQuickLoginView openLogin(MainView mainView) {
        AppLaunch.tap(mainView.tabHost.getChildAt(MainView.HostTitle.HT_MINE.ordinal()));
        // Tapping Me while logged out starts a GenericActivity; follow returns that started
        // activity, whose top view is the login page.
        GenericActivity login = AppLaunch.follow((Activity) mainView.getContext(), GenericActivity.class);
        return (PhoneQuickLoginView) login.getTopView();
    }

    @Test
    public void newUserLogsInChoosesTagsSetsAPasswordAndLogsOut() throws Exception {
        final MainView mainView = AppLaunch.startMain();
        final PhoneQuickLoginView login = openLogin(mainView);
        final GenericActivity loginActivity = (GenericActivity) login.getContext();

        // an empty number is refused before anything is sent
        AppLaunch.tap(login.findViewById(R.id.login_button));
        // The empty number is refused by a local check, so the toast is already there without
        // waiting.
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());

        final String phone = "13900000077";
        ((EditText) login.findViewById(R.id.phone_input)).setText(phone);
        AppLaunch.tap(login.findViewById(R.id.send_code_button));
        assertTrue(AppLaunch.runUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Reads the code the test server generated for this phone.
        String code = AppLaunch.server.codeSentTo(phone);
        // a wrong code is refused with the server's message
        ((EditText) login.findViewById(R.id.code_input)).setText(code.equals("0000") ? "1111" : "0000");
        AppLaunch.tap(login.findViewById(R.id.login_button));
        assertTrue(AppLaunch.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(UserMgr.getInstance().isLogin());
        // A refused code keeps the user logged out and the login page open.
        assertFalse(loginActivity.isFinishing());

        ((EditText) login.findViewById(R.id.code_input)).setText(code);
        AppLaunch.tap(login.findViewById(R.id.login_button));
        // A correct code finishes the login activity.
        assertTrue(AppLaunch.runUntil(() -> loginActivity.isFinishing(), 5000));
        UserMgr mgr = UserMgr.getInstance();
        assertTrue(mgr.isLogin());
        assertEquals(phone, mgr.getLoginUser().phone);
        // The saved login user in preferences holds the new session string.
        assertTrue(PreferenceHelper.getInstance().getString("LOGIN_USER", "").contains(mgr.getSession()));

        // a new user picks tags first; confirm waits for a choice
        final GenericActivity tagsActivity = AppLaunch.follow(loginActivity, GenericActivity.class);
        final NewUserChooseTagsView tags = (NewUserChooseTagsView) tagsActivity.getTopView();
        assertTrue(AppLaunch.runUntil(() -> tags.tagCells.getChildCount() > 0, 5000));
        // Confirm stays disabled until a tag is chosen, and the main view is still on the home tab
        // meanwhile.
        assertFalse(tags.findViewById(R.id.confirm_text).isEnabled());
        assertEquals(MainView.HostTitle.HT_HOME.ordinal(), mainView.currentTab);
        // the fourth offer is a topic: choosing it follows it
        assertEquals("星海远征", ((TextView) tags.tagCells.getChildAt(3)).getText().toString());
        AppLaunch.tap(tags.tagCells.getChildAt(3));
        assertTrue(tags.findViewById(R.id.confirm_text).isEnabled());
        AppLaunch.tap(tags.findViewById(R.id.confirm_text));
        assertTrue(AppLaunch.runUntil(() -> tagsActivity.isFinishing(), 5000));
        // The followed topic is checked on the server through its follow list, not only on screen.
        JSONObject followed = AppLaunch.api("h/topic/followlist?userid=" + mgr.getUserId());
        assertEquals("星海远征", followed.getJSONArray("topics").getJSONObject(0).optString("title"));
        // the login listener then opens Me with the new user
        assertEquals(MainView.HostTitle.HT_MINE.ordinal(), mainView.currentTab);
        assertEquals(mgr.getLoginUser().nickname, AppLaunch.text(mainView.mineView, R.id.tvNickname));

        // settings, account: a new password with a new code
        AppLaunch.tap(mainView.mineView.findViewById(R.id.ivSetting));
        MainActivity main = (MainActivity) mainView.getContext();
        SettingView settings = (SettingView) main.getTopView();
        AppLaunch.tap(settings.findViewById(R.id.accountRow));
        final ResetPasswordView reset = (ResetPasswordView) main.getTopView();
        // The reset page is prefilled with the logged-in user's phone.
        assertEquals(phone, AppLaunch.text(reset, R.id.phone_input));
        AppLaunch.tap(reset.findViewById(R.id.send_code_button));
        assertTrue(AppLaunch.runUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((EditText) reset.findViewById(R.id.code_input)).setText(AppLaunch.server.codeSentTo(phone));
        ((EditText) reset.findViewById(R.id.password_input)).setText("secret77");
        ((EditText) reset.findViewById(R.id.password_again_input)).setText("secret7");
        AppLaunch.tap(reset.findViewById(R.id.submit_button));
        // Mismatched passwords are refused locally, so the toast is read at once.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.password_again_input)).setText("secret77");
        AppLaunch.tap(reset.findViewById(R.id.submit_button));
        // A successful reset returns to the settings view, and the success toast is read after
        // that.
        assertTrue(AppLaunch.runUntil(() -> main.getTopView() == settings, 5000));
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // the server now takes that password
        JSONObject answer = AppLaunch.api("h/user/login?phone=" + phone + "&password=secret77");
        // Logging in with the new password through the API returns the same user id.
        assertEquals(mgr.getUserId(), answer.getJSONObject("user").optInt("id"));

        // logout, confirmed: the Me tab gives way to the messages tab
        AppLaunch.tap(settings.findViewById(R.id.logoutLayout));
        // The latest dialog is the logout confirmation; its submit button completes the logout.
        AppLaunch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.submit_button));
        assertFalse(mgr.isLogin());
        assertEquals("帐号已退出登录", ShadowToast.getTextOfLatestToast());
        // After logout the current tab moves from Me to messages and the Me view is released.
        assertEquals(MainView.HostTitle.HT_MSG.ordinal(), mainView.currentTab);
        assertNull(mainView.mineView);
    }
}
