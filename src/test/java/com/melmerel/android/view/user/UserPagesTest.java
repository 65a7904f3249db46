/*
 * Drives the user pages in the main activity under Robolectric and checks what each one refuses.
 * The edit page closes without a toast when nothing changed, rejects a nickname made only of
 * spaces, and shows the server's expired-session message while the nickname stays the same locally
 * and on the server. A user page opened while logged out sends a follow tap to the login page, and
 * that user's fans list shows its empty state. Each test starts the main activity itself, and the
 * @After hook logs the user manager out.
 */
package com.melmerel.android.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.login.PhoneQuickLoginView;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.mine.UserinfoEditView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.ViewParam;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.melmerel.android.AppLaunch.text;

/** Refusals on the user pages: the edit page's checks, follow without login, a list with nobody. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class UserPagesTest {

    @After
    public void logout() {
        // Runs after every test, so a login made in one test never carries into the next.
        UserMgr.getInstance().logout();
    }

    @Test
    public void editClosesWhenNothingChangedRefusesABlankNicknameOrAnExpiredSession() throws Exception {
        MainActivity main = (MainActivity) AppLaunch.startMain().getContext();
        AppLaunch.logIn("13800000001");
        // nothing changed: nothing to send, the page just closes
        int toasts = ShadowToast.shownToastCount();
        main.showView(UserinfoEditView.class, new ViewParam("t"));
        // Tapping the title bar's right action with every field unchanged closes the page, and
        // control returns to the main view.
        AppLaunch.tap(main.getTopView().findViewById(R.id.titlebar_right_tv));
        assertTrue(main.getTopView() instanceof MainView);
        assertEquals(toasts, ShadowToast.shownToastCount());

        main.showView(UserinfoEditView.class, new ViewParam("t"));
        final UserinfoEditView edit = (UserinfoEditView) main.getTopView();
        EditText nickname = (EditText) edit.findViewById(R.id.nickname_input);
        assertEquals("阿星", nickname.getText().toString());
        // Only spaces: the refusal that follows shows the check treats whitespace-only text as
        // blank.
        nickname.setText("  ");
        AppLaunch.tap(edit.findViewById(R.id.titlebar_right_tv));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // a session the server no longer knows: its message, and nothing changes
        UserMgr.getInstance().getLoginUser().session = "gone";
        // A real change now reaches the server, which refuses it because the session was replaced.
        nickname.setText("阿星星");
        AppLaunch.tap(edit.findViewById(R.id.titlebar_right_tv));
        // The save is a network round trip, so the check polls for up to 5000 ms until the message
        // appears.
        assertTrue(AppLaunch.runUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The page stays on top, and both the local user bean and the server's record keep the old
        // nickname, so nothing was applied on either side.
        assertSame(edit, main.getTopView());
        assertEquals("阿星", UserMgr.getInstance().getLoginUser().nickname);
        assertEquals("阿星", AppLaunch.api("h/user/info?userid=1").getJSONObject("user").optString("nickname"));
    }

    @Test
    public void followWithoutLoginOpensTheLoginPageAndAUserWithoutFansSaysSo() throws Exception {
        MainActivity main = (MainActivity) AppLaunch.startMain().getContext();
        // Only userId is set; the page fetches the rest, which is why the fans count is awaited.
        UserBean user = new UserBean();
        user.userId = 3;
        ViewGT.openUserInfo(main, user);
        final UserinfoView info = (UserinfoView) main.getTopView();
        assertTrue(AppLaunch.runUntil(() -> "粉丝 0".equals(text(info, R.id.fans_count_text)), 5000));
        AppLaunch.tap(info.findViewById(R.id.follow_button));
        // While logged out, the follow tap starts a new activity whose extra names the login view
        // class, and the button keeps its unfollowed label.
        assertEquals(PhoneQuickLoginView.class.getName(),
                shadowOf(main).getNextStartedActivity().getStringExtra("baseview_class_name"));
        assertEquals("+ 关注", text(info, R.id.follow_button));

        // User 3 has no fans, so the list settles on the content state layout showing the no-fans
        // string.
        AppLaunch.tap(info.findViewById(R.id.fans_count_text));
        final UserFansListView fans = (UserFansListView) main.getTopView();
        assertTrue(AppLaunch.runUntil(() -> fans.contentStateLayout.getVisibility() == View.VISIBLE
                && main.getString(R.string.no_fans).equals(text(fans.contentStateLayout, R.id.state_text)), 5000));
    }
}
