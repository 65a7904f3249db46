/*
 * Drives the in-app update flow under Robolectric, from the check at the main screen's start to
 * the installer. The test server answers the check with version 1.1.0, higher than the manifest's
 * 100, and a GbTipDialog offers it. Confirming enqueues one DownloadManager request; the test
 * writes the file itself from the same server. Only a completion broadcast with the enqueued id
 * leads to an install intent. A declined offer comes back on the next start from the config saved
 * in preferences, even with the server unreachable. Each test polls updateDialog to see whether
 * the offer is showing.
 */
package com.melmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.dialog.GbTipDialog;
import com.melmerel.android.logic.api.API_Serviceinfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The update check at the main screen's start, the update dialog, the download and the install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateJobTest {

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity main = (MainActivity) AppLaunch.startMain().getContext();
        // The check finishes after the main screen is up, so the test polls for up to ten seconds
        // instead of asserting at once.
        assertTrue(AppLaunch.runUntil(() -> updateDialog() != null, 10000));
        GbTipDialog dialog = updateDialog();
        assertEquals("发现新版本 V1.1.0", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("新版本：更流畅的视频播放", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        // Confirming both closes the dialog and enqueues the download; the shadow DownloadManager
        // only records the request, so nothing is fetched yet.
        AppLaunch.tap(dialog.confirmButton);
        assertFalse(dialog.isShowing());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The APK is requested from the test server's base URL, and the local file name carries
        // the digits 110 of the offered version.
        assertEquals(AppLaunch.server.url() + "media/app.apk", request.getUri().toString());
        assertEquals("Motion V1.1.0", request.getTitle().toString());
        File apk = new File(request.getDestination().getPath());
        assertEquals("motion_android_110.apk", apk.getName());

        // the system's download service fetches the file and announces it
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // Copying the served bytes to the request's destination does the download service's
            // part, so the install intent below points at a real file.
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // A completion for another id (7) must be ignored: the receiver compares the broadcast's
        // id with the one it enqueued, which for this first request is 0.
        Intent otherDone = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L);
        RuntimeEnvironment.getApplication().sendBroadcast(otherDone);
        // advance(10) lets the main looper deliver the broadcast before the test looks for a
        // started activity.
        AppLaunch.advance(10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(otherDone).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppLaunch.advance(10);
        // The install is a VIEW intent with the package-archive MIME type whose data path is the
        // downloaded file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // once installed the receiver is gone
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(otherDone).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppLaunch.advance(10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theCheckRunsOnceAndAnUpToDateAppIsNotAsked() throws Exception {
        // Starting from the launcher leaves room to change versionCode after the splash but before
        // MainActivity runs its check.
        SplashActivity splash = AppLaunch.startFromLauncher();
        AppLaunch.advance(2000);
        // the manifest's version; then the installed app is already at the server's
        assertEquals(100, RT.AppInfo.versionCode);
        RT.AppInfo.versionCode = 110;
        MainActivity main = AppLaunch.follow(splash, MainActivity.class);
        // A non-empty UPDATE_CONFIG shows the check finished and saved the server's answer; with
        // versionCode 110 equal to the offered version, no dialog may follow.
        assertTrue(AppLaunch.runUntil(() -> !PreferenceHelper.getInstance().getString("UPDATE_CONFIG", "").isEmpty(), 10000));
        AppLaunch.advance(100);
        assertNull(updateDialog());

        // Back at 100, a direct checkUpdate call still shows nothing within a second, so the check
        // is made once per run rather than per call.
        RT.AppInfo.versionCode = 100;
        main.checkUpdate();
        assertFalse(AppLaunch.runUntil(() -> updateDialog() != null, 1000));
    }

    @Test
    public void declinedThenOfferedFromTheSavedConfigWhenTheServerIsAway() throws Exception {
        MainActivity main = (MainActivity) AppLaunch.startMain().getContext();
        assertTrue(AppLaunch.runUntil(() -> updateDialog() != null, 10000));
        // Cancel closes the dialog and makes no download request, as the zero request count
        // confirms.
        AppLaunch.tap(updateDialog().getCancelButton());
        assertNull(updateDialog());
        assertEquals(0, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // the next start finds no server (a closed port on this machine)
        API_Serviceinfo.systemUrl = "http://127.0.0.1:1/h/system/";
        // Port 1 refuses the connection, so this start's check fails and must fall back to the
        // UPDATE_CONFIG saved by the first start.
        SplashActivity splash = AppLaunch.startFromLauncher();
        // the splash may show the ad the first start cached
        AppLaunch.advance(4000);
        AppLaunch.follow(splash, MainActivity.class);
        // The same version is offered again: the decline was not stored as a refusal, and the
        // saved config is enough to show the dialog.
        assertTrue(AppLaunch.runUntil(() -> updateDialog() != null, 10000));
        assertEquals("发现新版本 V1.1.0", ((TextView) updateDialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    /** The update dialog on top, if one shows. */
    static GbTipDialog updateDialog() {
        // Only the latest dialog counts, and only while it shows, so a dismissed update dialog or
        // another dialog class on top gives null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof GbTipDialog && d.isShowing() ? (GbTipDialog) d : null;
    }
}
