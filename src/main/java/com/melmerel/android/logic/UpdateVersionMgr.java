/*
 * Downloads an update APK through the system DownloadManager and installs it when the download
 * finishes. The constructor builds the target path from the bean's version code, deletes any
 * earlier file there and enqueues the download. The enqueued id is stored so the completion
 * receiver can match its broadcast and call installApk. If setting up the download throws, a web
 * page is opened in a browser instead.
 */
package com.melmerel.android.logic;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.UpdateBean;

import java.io.File;

import org.lorralix.runtime.RT;

/**
 * 更新App版本的操作类
 *
 */
public class UpdateVersionMgr {

    private UpdateVersionMgr$CompleteReceiver receiver;
    String apkPath = "";
    /**
     * Stays -1 until enqueue succeeds; the receiver treats -1 as no pending download.
     */
    long downloadId = -1;

    public UpdateVersionMgr(UpdateBean bean) {
        String url = bean.downloadUrl;
        // For version code 12 this gives RT.storagePath + "/motion_android_12.apk".
        apkPath = RT.storagePath + "/motion_android_" + bean.currentVersionCode + ".apk";
        File file = new File(apkPath);
        // Removing a file left by an earlier attempt means installApk later sees only this
        // download's output.
        if (file.exists()) {
            file.delete();
        }
        startDownload(bean);
    }

    private void startDownload(UpdateBean bean) {
        long id = -1;
        try {
            DownloadManager dm = (DownloadManager) RT.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.downloadUrl));
            request.setDestinationUri(Uri.parse("file://" + apkPath));
            request.setTitle(RT.getString(R.string.dlg_title) + "V" + bean.currentVersion);
            request.setDescription("V" + bean.downloadUrl);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            // Unregistering first stops the single receiver instance being registered twice;
            // registering before enqueue means the completion broadcast cannot be missed.
            unregisterReceiver();
            registerReceiver();
            id = dm.enqueue(request);
            downloadId = id;
        } catch (Exception e) {
            // Fall back to opening the website in a browser
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.gamesite.example"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RT.appContext.startActivity(i);
            } catch (Exception e2) {
            }
        }
    }

    public static boolean installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        boolean isSuc = false;
        File file = new File(path);
        // Install is only attempted for an existing, non-empty regular file; otherwise false is
        // returned and no activity starts.
        if (file != null && file.exists() && file.isFile()
                && file.length() > 0) {
            intent.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isSuc = true;
        }
        return isSuc;
    }

    public void registerReceiver() {
        if (receiver == null) {
            receiver = new UpdateVersionMgr$CompleteReceiver(this);
        }
        RT.appContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            RT.appContext.unregisterReceiver(receiver);
        }
    }

}
