/*
 * Covers the settings page opened from the mine tab: the cache size shown and cleared, the video
 * auto-play choice and how it is stored, the about page, and logging out. setUp() starts the app
 * and logs in, because the account and logout rows behave differently when logged in. tearDown()
 * stops the test server. Rows are reached through SettingSteps and MainActivity's top view, so
 * each step checks which view the tap left on top.
 */
package com.melmerel.android.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.VideoAutoPlayConfig;
import com.melmerel.android.view.login.ResetPasswordView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings with the cache size and clearing, the video auto-play setting, about. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class SettingJobTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = (MainActivity) AppLaunch.startMain().getContext();
        AppLaunch.logIn("13800000002");
    }

    @After
    public void tearDown() {
        AppLaunch.server.stop();
    }

    @Test
    public void settingsShowAndClearTheCacheKeepTheAutoPlayChoiceAndOpenAbout() throws Exception {
        // Writes 3 * 1024 * 1024 bytes into the cache directory, which the page shows as 3.0M.
        File cached = new File(RT.cachePath, "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        final SettingView setting = SettingSteps.openSettings(main);
        final TextView size = (TextView) setting.findViewById(R.id.cacheSizeText);
        // The size is read in the background, so the wait ends once the text starts with 3. and
        // the exact text is checked next.
        AppLaunch.runUntil(() -> size.getText().toString().startsWith("3."), 5000);
        assertEquals("3.0M", size.getText().toString());

        // clear: confirm in the tip dialog, the loading dialog closes and the size is read again
        AppLaunch.tap(setting.findViewById(R.id.clearCacheRow));
        Dialog tip = ShadowDialog.getLatestDialog();
        // Confirming in the tip dialog starts the clearing.
        AppLaunch.tap(tip.findViewById(R.id.submit_button));
        assertTrue(AppLaunch.runUntil(() -> "缓存清理完毕".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(cached.exists());
        // After clearing, the size is read again and shows 0.0M.
        assertEquals("0.0M", size.getText().toString());

        // video auto-play: the choice shows at once and in the settings row
        AppLaunch.tap(setting.findViewById(R.id.feedbackRow));
        SettingVideoAutoPlayView autoPlay = SettingSteps.top(main, SettingVideoAutoPlayView.class);
        // Any network is the choice before anything has been picked.
        assertTrue(autoPlay.findViewById(R.id.anyNetOption).isSelected());
        AppLaunch.tap(autoPlay.findViewById(R.id.wifiOption));
        assertTrue(autoPlay.findViewById(R.id.wifiOption).isSelected());
        assertFalse(autoPlay.findViewById(R.id.anyNetOption).isSelected());
        AppLaunch.back(main);
        assertTrue(main.getTopView() == setting);
        // Once back on settings, the row shows the chosen option's description.
        assertEquals(VideoAutoPlayConfig.Config.ONLYWIFI.getDes(),
                AppLaunch.text(setting, R.id.autoPlayDesc));

        // about shows the version
        AppLaunch.tap(setting.findViewById(R.id.contentLayout));
        AboutView about = SettingSteps.top(main, AboutView.class);
        assertEquals("V1.0", AppLaunch.text(about, R.id.versionText));
    }

    @Test
    public void autoPlayChoiceIsKeptAcrossARestartAndAnUnknownOneMeansAnyNetwork() throws Exception {
        SettingView setting = SettingSteps.openSettings(main);
        AppLaunch.tap(setting.findViewById(R.id.feedbackRow));
        AppLaunch.tap(main.getTopView().findViewById(R.id.notPlayOption));
        AppLaunch.back(main);

        // a new process reads the stored choice
        AppLaunch.clearStatic(VideoAutoPlayConfig.class, "instance", null);
        AppLaunch.tap(setting.findViewById(R.id.feedbackRow));
        SettingVideoAutoPlayView autoPlay = SettingSteps.top(main, SettingVideoAutoPlayView.class);
        assertTrue(autoPlay.findViewById(R.id.notPlayOption).isSelected());
        assertFalse(autoPlay.findViewById(R.id.anyNetOption).isSelected());

        // A value of 7 is written directly and committed, and the reloaded config falls back to
        // ANYNET.
        PreferenceHelper.getInstance().putInt("VideoAutoPlayConfig", 7);
        PreferenceHelper.getInstance().commit();
        AppLaunch.clearStatic(VideoAutoPlayConfig.class, "instance", null);
        assertEquals(VideoAutoPlayConfig.Config.ANYNET, VideoAutoPlayConfig.getInstance().getConfig());
    }

    @Test
    public void logoutHidesItsRowAndThePasswordRowThenOpensNothing() throws Exception {
        SettingView setting = SettingSteps.openSettings(main);
        AppLaunch.tap(setting.findViewById(R.id.accountRow));
        // While logged in, the account row opens the password reset.
        assertTrue(main.getTopView() instanceof ResetPasswordView);
        AppLaunch.back(main);

        View logout = setting.findViewById(R.id.logoutLayout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        AppLaunch.tap(logout);
        // Confirming in the dialog logs the user out.
        AppLaunch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.submit_button));
        assertEquals("帐号已退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserMgr.getInstance().isLogin());
        // The logout row hides itself once the user has logged out.
        assertEquals(View.GONE, logout.getVisibility());
        AppLaunch.tap(setting.findViewById(R.id.accountRow));
        // After logout the account row opens nothing, and settings stays on top.
        assertTrue(main.getTopView() == setting);
    }
}
