/*
 * Web view client that shows the c_progress bar in the view's parent when a load starts and hides
 * it on finish or error. It also drives AppWebView's page hooks. onPageStarted records pageUrl for
 * the bridge's session check and notifies the open-url listener. onPageFinished injects the
 * image-click script, notifies the listener, fits the height now and again 500 ms later through
 * message 0, and hooks full-screen buttons. shouldOverrideUrlLoading decides how each navigation
 * is handled.
 */
package com.melmerel.android.view.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melmerel.android.R;
import com.melmerel.android.logic.LinkScheme;

import org.lorralix.log.DLOG;
import org.lorralix.util.StringUtil;

public class GbWebViewClient extends WebViewClient {

    protected AppWebView webView;
    
    public GbWebViewClient(AppWebView newView){
	this.webView =newView;
    }
    
    ProgressBar progressBar;

    @Override
    public void onPageFinished(WebView view, String url) {
	super.onPageFinished(view, url);

	// Same cached lookup as the chrome client, with its own separate cache.
	if (progressBar == null && view.getParent() != null) {
	    progressBar = (ProgressBar) ((View) view.getParent()).findViewById(R.id.c_progress);
	}

	if (progressBar != null) {
	    progressBar.setVisibility(View.GONE);
	}

	if (view instanceof AppWebView) {
	    AppWebView web = (AppWebView) view;
	    web.injectImageClickListener();
	    if (web.getOpenUrlListener() != null) {
		web.getOpenUrlListener().onUrlChanged();
		web.getOpenUrlListener().onPageFinished();
	    }
	    web.fitContentHeight();
	    // Message 0 makes the handler run a second fitContentHeight 500 ms after this one.
	    web.handler.sendEmptyMessageDelayed(0, 500);
	    web.addFullScreenListener(url);
	}
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	super.onPageStarted(view, url, favicon);
	if (progressBar == null && view.getParent() != null) {
	    progressBar = (ProgressBar) ((View) view.getParent()).findViewById(R.id.c_progress);
	}
	if (progressBar != null) {
	    progressBar.setVisibility(View.VISIBLE);
	}

	if (view instanceof AppWebView) {
	    AppWebView web = (AppWebView) view;
	    // Set before any listener runs, so isAppPage reflects the page now loading. The bridge
	    // reads it from another thread, which is why the field is volatile.
	    web.pageUrl = url;
	    web.fitContentHeight();
	    DLOG.debug("webview", "localPath:" + url);
	    if (web.getOpenUrlListener() != null) {
		web.getOpenUrlListener().onUrlChanged();
		web.getOpenUrlListener().onPageStarted();
	    }
	    
	}
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	// The listener hears of the error before the base handler runs and before the bar is hidden.
	if (view instanceof AppWebView) {
	    AppWebView web = (AppWebView) view;
	    if (web.getOpenUrlListener() != null) {
		web.getOpenUrlListener().onReceivedError();
	    }
	}
	super.onReceivedError(view, errorCode, description, failingUrl);
	if (progressBar == null && view.getParent() != null) {
	    progressBar = (ProgressBar) ((View) view.getParent()).findViewById(R.id.c_progress);
	}

	if (progressBar != null) {
	    progressBar.setVisibility(View.GONE);
	}
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm) {
	super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
	// Every SSL error cancels the load, with no option to continue.
	handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
	// Returns true unless the URL uses the tenvideo2 scheme, so every other navigation is
	// cancelled and handled here. For example, a link ending in ".APK" matches case-insensitively
	// and goes to the system as a VIEW intent; failures to start it are ignored.
	boolean ret = true;
	DLOG.debug("webView", "client:" + view.hashCode() + " loading:" + url);
	if (!StringUtil.isEmpty(url) && url.startsWith("tenvideo2://")) {
	    // leave tenvideo2 links to the WebView itself
	    ret = false;
	} else if (!StringUtil.isEmpty(url) && url.toLowerCase().endsWith(".apk")) {
	    try {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri contentUrl = Uri.parse(url);
		intent.setData(contentUrl);
		view.getContext().startActivity(intent);
	    } catch (Exception e2) {
	    }
	} else {
	    // With link schemes enabled, the URL goes to LinkScheme.openLink. Otherwise it is loaded
	    // in place, and for AppWebView that also fires onUrlChanged.
	    if (webView != null && webView.linkSchemeEnabled) {
		try {
		    LinkScheme.openLink(webView.getContext(), url, true);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    } else {
		view.loadUrl(url);
	    }
	}

	return ret;
    }
}
