/*
 * Receives the page title and icon that GbWebChromeClient forwards.
 */
package com.melmerel.android.view.web;

import android.graphics.Bitmap;

public interface AppWebView$OnReceiveInfoListener {
	public void onReceiveTitle(String title);
	public void onReceiveIcon(Bitmap icon);
}
