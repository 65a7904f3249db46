/*
 * Shows a short toast from any thread, showing it at once on the main looper and otherwise posting
 * the same call through RT.getHandler(); a null or empty message shows nothing.
 */
package org.lorralix.widget;

import android.os.Looper;
import android.widget.Toast;

import org.lorralix.runtime.RT;

/**
 * @Description: 提示，可在任意线程调用
 */
public class ToastHelper {

	public static void show(final String msg) {
		if (msg == null || msg.length() == 0) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(RT.appContext, msg, Toast.LENGTH_SHORT).show();
		} else {
			RT.getHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(RT.appContext, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
