/*
 * Receives page-ready signals and progress values from the bridge and chrome client.
 */
package com.melmerel.android.view.web;

public interface GbWebChromeClient$WebViewProgressListener {
	
	void onReady();
	
	void onProgressChanged(int progress);
	
	void onProgressUpdated(int progress);
}
