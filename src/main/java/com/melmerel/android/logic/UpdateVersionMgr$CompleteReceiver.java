/*
 * Listens for the system download-complete broadcast and, when its id matches the manager's
 * pending download, unregisters itself and installs the APK.
 */
package com.melmerel.android.logic;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.lorralix.runtime.RT;

class UpdateVersionMgr$CompleteReceiver extends BroadcastReceiver {
    final UpdateVersionMgr manager;
    /**
     * 监听DownloadId是否是当前应用的ID，并安装。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
		long _id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// getLongExtra returns -1 when no id is present; downloadId stays -1 until enqueue
		// returns, so broadcasts arriving earlier are ignored.
		if (manager.downloadId != -1 && manager.downloadId == _id) {
			manager.unregisterReceiver();
			UpdateVersionMgr.installApk(RT.appContext, manager.apkPath);
		}
	}

	UpdateVersionMgr$CompleteReceiver(UpdateVersionMgr updateVersionMgr0) {
		super();
		this.manager = updateVersionMgr0;
	}
}
