/*
 * Exercises the developer panel in the about page, which opens after a seven-tap code on the title
 * bar's title and right text. setUp() starts the app, logs in and goes from settings to about,
 * keeping the about view in a field, and tearDown() stops the test server. The tests check that
 * the debug and image-log flags persist in preferences and depend on each other. They also check
 * that the bucket list reached from developerEntry shows files uploaded through QiniuMgr, shows an
 * empty bucket, and retries after a network error.
 */
package com.melmerel.android.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.QiniuMgr;
import com.melmerel.android.view.dev.QNcloudBucketListView;
import com.melmerel.android.view.dev.QNcloudResListView;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The developer panel in the about page, its flags, the upload buckets and their files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class DeveloperJobTest {

    MainActivity main;
    AboutView about;

    @Before
    public void setUp() throws Exception {
        main = (MainActivity) AppLaunch.startMain().getContext();
        AppLaunch.logIn("13800000002");
        // contentLayout on the settings page opens the about page.
        AppLaunch.tap(SettingSteps.openSettings(main).findViewById(R.id.contentLayout));
        about = SettingSteps.top(main, AboutView.class);
    }

    @After
    public void tearDown() {
        AppLaunch.server.stop();
    }

    @Test
    public void developerPanelKeepsItsFlagsAndTheBucketsListTheUploadedFiles() throws Exception {

        // the taps on the title bar open the developer panel
        enterCode(about, "0110111");
        View panel = about.findViewById(R.id.developerLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Opening the panel makes the page content INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, about.findViewById(R.id.contentLayout).getVisibility());

        // the debug flag is kept and survives a restart
        assertFalse(RT.debug);
        AppLaunch.tap(panel.findViewById(R.id.qs_toggle));
        assertTrue(RT.debug);
        assertTrue(panel.findViewById(R.id.qs_toggle).isSelected());
        assertFalse(panel.findViewById(R.id.rs_toggle).isSelected());
        // Running RT.init again reads the flags afresh, so debug still being true shows the choice
        // was stored.
        RT.init(RuntimeEnvironment.getApplication());
        assertTrue(RT.debug);
        // back to the defaults
        AppLaunch.tap(panel.findViewById(R.id.rs_toggle));
        assertFalse(RT.debug);
        assertTrue(panel.findViewById(R.id.rs_toggle).isSelected());

        // back closes the panel, not the page
        AppLaunch.back(main);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.contentLayout).getVisibility());
        assertTrue(main.getTopView() == about);
        // an uploaded file shows in its bucket
        final String[] url = new String[1];
        File file = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 bytes, which the file row should show as 2KB.
            out.write(new byte[2048]);
        }
        QiniuMgr.upload(file.getPath(), QiniuMgr.Account_Motion.PRIMARY, new QiniuMgr.QiniuUploadListener(file.getPath(), true) {
            @Override
            public void onProgress(double ratio) {
            }

            @Override
            public void onComplete(String u, ResponseInfo info) {
                url[0] = u;
            }
        });
        AppLaunch.runUntil(() -> url[0] != null, 10000);
        // The key is whatever follows motion-primary/ in the URL; for example,
        // .../motion-primary/abc.png gives abc.png.
        String key = url[0].substring(url[0].lastIndexOf("motion-primary/") + "motion-primary/".length());

        AppLaunch.tap(about.findViewById(R.id.developerEntry));
        QNcloudBucketListView buckets = SettingSteps.top(main, QNcloudBucketListView.class);
        // Four buckets are listed, and row 0 is the one the upload went to.
        assertEquals(4, SettingSteps.rows(buckets.listView).getCount());
        AppLaunch.tapItem(buckets.listView, 0);
        final QNcloudResListView files = SettingSteps.top(main, QNcloudResListView.class);
        AppLaunch.runUntil(() -> SettingSteps.rows(files.listView).getCount() > 0, 10000);
        ListAdapter adapter = SettingSteps.rows(files.listView);
        // The bucket is expected to hold three files, with the new upload among them.
        assertEquals(3, adapter.getCount());
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, files.listView);
            // The upload's row is found by its key, because the test does not fix its position in
            // the list.
            if (key.equals(AppLaunch.text(cell, R.id.qiniu_res_key))) {
                row = i;
                // The info starts with the size and MIME type: 2048 bytes is 2KB, and the file is
                // typed image/png.
                assertTrue(AppLaunch.text(cell, R.id.qiniu_res_info).startsWith("2KB  image/png"));
            }
        }
        // The key is the failure message, so a missing row names the file that was looked for.
        assertTrue(key, row >= 0);
        // Tapping a file row puts its URL on the clipboard.
        AppLaunch.tapItem(files.listView, row);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url[0], clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void panelOpensOnTheLastSevenTapsOnlyAndImageLogGoesWithDebug() throws Exception {
        View panel = about.findViewById(R.id.developerLayout);
        // a wrong first tap and then six of the seven: nothing yet
        enterCode(about, "1011011");
        assertEquals(View.GONE, panel.getVisibility());
        // With this tap the last seven taps read 0110111, the code from the first test, so the
        // panel opens even though the sequence began with a stray 1.
        enterCode(about, "1");
        assertEquals(View.VISIBLE, panel.getVisibility());

        // the image log needs debug: switching it on turns debug on, debug off turns it off
        AppLaunch.tap(panel.findViewById(R.id.utils_toggle));
        assertTrue(RT.imageLog);
        assertTrue(RT.debug);
        AppLaunch.tap(panel.findViewById(R.id.qs_toggle));
        assertFalse(RT.debug);
        assertFalse(RT.imageLog);
        assertFalse(panel.findViewById(R.id.utils_toggle).isSelected());
        // The default given here is true, so false means false was written to preferences.
        assertFalse(PreferenceHelper.getInstance().getBoolean("RT_IMAGELOG", true));
    }

    @Test
    public void fileListShowsAnEmptyBucketAndRetriesAfterANetworkError() throws Exception {
        AppLaunch.tap(about.findViewById(R.id.developerEntry));
        QNcloudBucketListView buckets = SettingSteps.top(main, QNcloudBucketListView.class);

        // Bucket 2 holds no files, so its list ends in the Empty state.
        AppLaunch.tapItem(buckets.listView, 2);
        final QNcloudResListView empty = SettingSteps.top(main, QNcloudResListView.class);
        assertTrue(AppLaunch.runUntil(() -> empty.contentStateLayout.getState() == ContentStateType.Empty, 10000));
        AppLaunch.back(main);

        String host = QiniuMgr.uploadHost;
        QiniuMgr.uploadHost = "127.0.0.1:1";
        AppLaunch.tapItem(buckets.listView, 1);
        final QNcloudResListView files = SettingSteps.top(main, QNcloudResListView.class);
        assertTrue(AppLaunch.runUntil(() -> files.contentStateLayout.getState() == ContentStateType.NetErr, 10000));
        QiniuMgr.uploadHost = host;
        // Tapping the error state retries with the restored host. Bucket 1 then lists one file and
        // the state layout is hidden.
        AppLaunch.tap(files.contentStateLayout);
        assertTrue(AppLaunch.runUntil(() -> SettingSteps.rows(files.listView).getCount() == 1, 10000));
        assertEquals(View.GONE, files.contentStateLayout.getVisibility());
    }

    /** Taps the title (0) and the right text (1) of the about page's title bar, then lets the effect play. */
    static void enterCode(AboutView about, String code) {
        // Any character other than '0' taps the right text, so only 0 and 1 have a meaning in a
        // code.
        for (char c : code.toCharArray()) {
            AppLaunch.tap(about.findViewById(c == '0' ? R.id.titleText : R.id.rightText));
        }
        // Advances the clock one second so the opening effect finishes before visibility is
        // checked.
        AppLaunch.advance(1000);
    }
}
