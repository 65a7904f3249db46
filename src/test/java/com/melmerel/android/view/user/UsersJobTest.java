/*
 * Walks one logged-in account through following and profile editing, checking each change on the
 * screen and on the server. It opens a followed user's page from the following list, unfollows and
 * follows again, and checks the fans count on her page, the server's count and the account's
 * following count on the mine view. It then edits its own nickname, signature and avatar through
 * the camera and crop activity and saves. The two static helpers read the server's user record for
 * the assertions.
 */
package com.melmerel.android.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.view.login.LoginJobTest;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.main.MineView;
import com.melmerel.android.view.mine.UserinfoEditView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.view.manager.ViewController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.melmerel.android.AppLaunch.tapItem;
import static com.melmerel.android.AppLaunch.text;
import static com.melmerel.android.view.main.MineJobTest.listOfPage;
import static com.melmerel.android.view.main.MineJobTest.names;

/** Another user's page from a list, unfollow and follow, editing one's own info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersJobTest {

    @After
    public void logout() {
        UserMgr.getInstance().logout();
    }

    @Test
    public void followCountsChangeOnBothSidesAndOwnInfoIsEdited() throws Exception {
        MainView main = LoginJobTest.startAndLogin("13800000001");
        final MineView mine = main.mineView;
        final Activity activity = (Activity) main.getContext();
        final ViewController vc = (ViewController) activity;
        // The account starts out following two users; later steps drop this count to 1 and bring
        // it back to 2.
        assertTrue(AppLaunch.runUntil(() -> "2".equals(text(mine, R.id.tvAccountAttention)), 5000));

        // from the following list to 小鹿's page
        AppLaunch.tap(mine.findViewById(R.id.tvFollow));
        // The list inside the first page of the pager on the top view.
        final AdapterView<?> users = listOfPage(vc.getTopView(), R.id.pager, 0);
        assertTrue(AppLaunch.runUntil(() -> names(users).size() == 2, 5000));
        // Index 1 is user id 2, whose fans fansOf(2) reads below.
        tapItem(users, 1);
        final UserinfoView info = (UserinfoView) vc.getTopView();
        assertEquals("小鹿", text(info, R.id.nickname_text));
        assertEquals("粉丝 2", text(info, R.id.fans_count_text));
        assertEquals("已关注", text(info, R.id.follow_button));

        // Tapping while followed unfollows: the fans count goes from 2 to 1, and fansOf confirms
        // the server agrees.
        AppLaunch.tap(info.findViewById(R.id.follow_button));
        assertTrue(AppLaunch.runUntil(() -> "粉丝 1".equals(text(info, R.id.fans_count_text)), 5000));
        assertEquals("+ 关注", text(info, R.id.follow_button));
        assertEquals(1, fansOf(2));
        // Two back steps close the user page and then the list, returning to the mine view, whose
        // following count then refreshes to 1.
        vc.goBack();
        vc.goBack();
        assertTrue(AppLaunch.runUntil(() -> "1".equals(text(mine, R.id.tvAccountAttention)), 5000));

        // following again from her page
        tapItem(users, 1);
        final UserinfoView again = (UserinfoView) vc.getTopView();
        // The freshly opened page loads its own state, so the follow label shows the unfollow was
        // kept.
        assertTrue(AppLaunch.runUntil(() -> "+ 关注".equals(text(again, R.id.follow_button)), 5000));
        AppLaunch.tap(again.findViewById(R.id.follow_button));
        assertTrue(AppLaunch.runUntil(() -> "粉丝 2".equals(text(again, R.id.fans_count_text)), 5000));
        assertEquals(2, fansOf(2));
        vc.goBack();
        vc.goBack();
        assertTrue(AppLaunch.runUntil(() -> "2".equals(text(mine, R.id.tvAccountAttention)), 5000));

        // own info: nickname, signature and a new avatar from the camera, cropped and uploaded
        AppLaunch.tap(mine.findViewById(R.id.ivAvatar));
        final UserinfoEditView edit = (UserinfoEditView) vc.getTopView();
        ((EditText) edit.findViewById(R.id.nickname_input)).setText("阿星星");
        ((EditText) edit.findViewById(R.id.signature_input)).setText("换了新头像");
        // takePhoto supplies a camera result for the avatar row, and follow picks up the crop
        // activity it started.
        AppLaunch.takePhoto(activity, edit.findViewById(R.id.avatar_row));
        GenericActivity crop = AppLaunch.follow(activity, GenericActivity.class);
        AppLaunch.advance(100);
        AppLaunch.tap(crop.findViewById(R.id.crop_confirm));
        // Confirming finishes the crop activity, which hands the cropped image back to the edit
        // page.
        assertTrue(crop.isFinishing());
        // saving waits for the upload: the user taps save until the page closes
        assertTrue(AppLaunch.runUntil(() -> {
            // Save does not close the page while the avatar upload is in flight, so each poll taps
            // save again until the main view is back on top, for up to 10000 ms.
            if (vc.getTopView() == edit) {
                AppLaunch.tap(edit.findViewById(R.id.titlebar_right_tv));
            }
            return vc.getTopView() == main;
        }, 10000));

        assertEquals("阿星星", text(mine, R.id.tvNickname));
        assertEquals("换了新头像", text(mine, R.id.tvSignature));
        JSONObject user = userInfo(1);
        assertEquals("阿星星", user.optString("nickname"));
        // The signature is read back from the server's signture key.
        assertEquals("换了新头像", user.optString("signture"));
        String avatar = user.optString("avatar");
        // The stored avatar URL points at the test server, and the login user's bean holds the
        // same value, so the upload reached it and the local copy was updated.
        assertTrue(avatar, avatar.startsWith(AppLaunch.server.url()));
        assertEquals(avatar, UserMgr.getInstance().getLoginUser().avatar);
    }

    /** The user as the server has it now. */
    static JSONObject userInfo(int id) throws Exception {
        return AppLaunch.api("h/user/info?userid=" + id).getJSONObject("user");
    }

    static int fansOf(int id) throws Exception {
        // Reads the fans count from the state object of the server's user record.
        return userInfo(id).optJSONObject("state").optInt("fans");
    }
}
