/*
 * WebView subclass that enables script, DOM storage and the database, sets the cache mode,
 * installs GbWebViewClient and GbWebChromeClient, and registers the JavaScript bridge as
 * "motionmobile". The clients call back into it: onPageStarted records pageUrl, which isAppPage
 * checks before the bridge hands out the session. onPageFinished injects the image-click script,
 * fits the height and adds full-screen hooks. Height fitting is a round trip: fitContentHeight
 * runs script that calls the bridge's setContentHeight, and that sets a pixel height. Message 0 on
 * the handler repeats this.
 */
package com.melmerel.android.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melmerel.android.logic.LinkScheme;
import com.melmerel.android.logic.api.API_Serviceinfo;

import java.lang.reflect.Field;
import java.net.URL;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.RT.AppInfo;
import org.lorralix.util.StringUtil;

@SuppressWarnings("deprecation")
public class AppWebView extends WebView {

    /**
     * Container that hosts this view. The bridge's quit uses it, and the chrome client uses a copy
     * for full-screen video.
     */
    ViewGroup parentView;

    public void setParentView(ViewGroup parentView) {
	this.parentView = parentView;
	// The chrome client keeps its own reference, so the parent must be set through this method for
	// video layouts to be found.
	this.chromeClient.setParentView(parentView);
    }

    private AppWebView$OnOpenUrlListener openUrlListener;

    public void setOpenUrlListener(AppWebView$OnOpenUrlListener listener) {
	this.openUrlListener = listener;
    }

    protected AppWebView$OnReceiveInfoListener receiveInfoListener;

    public void setReceiveInfoListener(AppWebView$OnReceiveInfoListener listener) {
	this.receiveInfoListener = listener;
    }

    /**
     * These protected flags start false. heightAdjustEnabled gates fitContentHeight,
     * imageClickEnabled gates the image-click script, and linkSchemeEnabled makes GbWebViewClient
     * route navigation through LinkScheme.openLink.
     */
    protected boolean heightAdjustEnabled = false;
    protected boolean imageClickEnabled = false;
    protected boolean linkSchemeEnabled = false;

    /**
     * Both clients are created during field initialization, before the constructor body. Their
     * setters therefore work even in edit mode, where the clients are never installed.
     */
    GbWebViewClient webViewClient = new GbWebViewClient(this);
    GbWebChromeClient chromeClient = new GbWebChromeClient(this);

    /** 当前页面的地址，页面开始加载时记下（JS 接口在别的线程读它） */
    volatile String pageUrl;

    /** 当前页面是否是应用自己的页面：可信的域名，或服务器的网页地址之下 */
    boolean isAppPage() {
	// Reads the volatile field once so both checks see the same URL. A page counts as the app's
	// own if LinkScheme trusts its host or the URL starts with the server base URL. A null URL
	// gives false, and so does a malformed one through the catch.
	String url = pageUrl;
	try {
	    return url != null && (LinkScheme.isTrustedHost(new URL(url)) || url.startsWith(API_Serviceinfo.getBaseUrl()));
	} catch (Exception e) {
	    return false;
	}
    }

    public void setWebViewProgressListener(GbWebChromeClient$WebViewProgressListener progressListener) {
	chromeClient.setWebViewProgressListener(progressListener);
    }

    public void loadContent(String url) {
	// A null or empty URL loads a blank HTML document instead.
	if (StringUtil.isEmpty(url)) {
	    loadData("", "text/html", "UTF-8");
	} else {
	    loadUrl(url);
	}
    }

    public void setLinkSchemeEnabled(boolean linkSchemeEnabled) {
	this.linkSchemeEnabled = linkSchemeEnabled;
    }

    public boolean isHeightAdjustEnabled() {
	return heightAdjustEnabled;
    }

    @SuppressLint("NewApi")
    public AppWebView(Context context, AttributeSet attrs) {
	super(context, attrs);

	// The layout editor preview gets none of the settings, the bridge or the clients.
	if (!isInEditMode()) {
	    WebSettings settings = getSettings();
	    String userAgent = settings.getUserAgentString();
	    String version = RT.AppInfo.versionName;
	    // Appends the app marker and version to the default user agent. For example, version 3.1
	    // adds ";melmerel/android;MelmerelVersion/3.1".
	    String userAgentStr = ";melmerel/android;MelmerelVersion/" + version;
	    settings.setUserAgentString(userAgent + userAgentStr);

	    settings.setJavaScriptEnabled(true);
	    // Script reaches the bridge as window.motionmobile, which the injected snippets in this
	    // class call.
	    this.addJavascriptInterface(new AppWebView$JavaScriptInterface(this), "motionmobile");

	    settings.setPluginState(WebSettings.PluginState.ON);
	    settings.setDomStorageEnabled(true);
	    settings.setDatabaseEnabled(true);
	    settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
	    settings.setCacheMode(WebSettings.LOAD_DEFAULT);

	    this.setWebViewClient(this.webViewClient);
	    this.setWebChromeClient(this.chromeClient);

	    // From API 21 on, compatibility mixed-content mode lets an https page load some http
	    // subresources.
	    if (Build.VERSION.SDK_INT >= 21) {
		this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	    }
	}
    }

    /**
     * First, if content already has height, the view is reset to WRAP_CONTENT on the main looper.
     * Then the page is always asked for the offsetHeight of the element with id 'wrap', which
     * comes back through setContentHeight as a fixed pixel height. Without such an element the
     * script throws and no height arrives.
     */
    public void fitContentHeight() {
	if (isHeightAdjustEnabled()) {
	    if (this.getContentHeight() > 0) {
		final ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		if (layoutParams != null) {
		    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		    // A handler on the main looper makes the layout change run on the UI thread, whichever
		    // thread calls this method.
		    Handler h = new Handler(this.getContext().getMainLooper());
		    h.post(new Runnable() {
			@Override
			public void run() {
			    AppWebView.this.setLayoutParams(layoutParams);
			}
		    });
		}
	    }
	    this.loadUrl("javascript:window.motionmobile.setContentHeight(document.getElementById('wrap').offsetHeight);");
	}
    }

    /**
     * Returns the CSS class of a player's full-screen button by substring match on the URL. Checks
     * run in the order written and the first match wins; null means no match. A null Url throws.
     */
    public static String getFullScreenClass(String Url) {
	if (Url.contains("letv")) {
	    return "hv_ico_screen";
	} else if (Url.contains("youku")) {
	    return "x-zoomin";
	} else if (Url.contains("bilibili")) {
	    return "icon-widescreen";
	} else if (Url.contains("qq")) {
	    return "tvp_fullscreen_button";
	} else {
	    return null;
	}
    }

    public void addFullScreenListener(String Url) {

	if (AppWebView.getFullScreenClass(Url) != null) {
	    // The script attaches a click handler to the first element with that class, and the
	    // handler calls the bridge's fullScreen.
	    String js = "javascript:document.getElementsByClassName('" + AppWebView.getFullScreenClass(Url) + "')[0].addEventListener('click',function(){ window.motionmobile.fullScreen();return false;});";
	    // Goes through loadContent into loadUrl, which runs the javascript: URL in the current
	    // page and also fires onUrlChanged.
	    this.loadContent(js);
	}

    }

    public void injectImageClickListener() {
	if (imageClickEnabled) {
	    // Collects every img src into an array, then gives each image an onclick that passes its
	    // own src and the whole array to the bridge's openImage.
	    loadUrl("javascript:" + "(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "var images = new Array();" + "for(var i=0;i<objs.length;i++)  {" + "images[i] = objs[i].src;" + "}" + "                            for(var i=0;i<objs.length;i++)  {" + "    objs[i].onclick=function()  " + "    { " + "         window.motionmobile.openImage(this.src,images); " + "    }  " + "}" + "})()");
	}
    }

    public AppWebView$OnOpenUrlListener getOpenUrlListener() {
	return this.openUrlListener;
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructed the view. Message 0 re-runs fitContentHeight; GbWebViewClient sends it 500 ms
     * after each page finishes.
     */
    public Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
		fitContentHeight();
		break;
	    }
	}
    };

    @Override
    public void destroy() {
	super.destroy();
	// After the base destroy, sets the static sConfigCallback field, found by reflection, to null.
	this.clearConfigCallback();
    }

    @SuppressWarnings("unchecked")
    public void clearConfigCallback() {
	// Below API 16 the field is reached through WebView's mWebViewCore and then its mBrowserFrame;
	// from 16 on, the BrowserFrame class is loaded by name. If a class or field is absent, the
	// exception is caught and printed only when RT.debug is set.
	if (android.os.Build.VERSION.SDK_INT < 16) {
	    try {
		Class class_webview = WebView.class;
		Field field_mprovider = class_webview.getDeclaredField("mWebViewCore");
		Class class_webviewcore = field_mprovider.getType();
		Field field_mbrowserframe = class_webviewcore.getDeclaredField("mBrowserFrame");
		Class class_browserframe = field_mbrowserframe.getType();
		Field field_configcallback = class_browserframe.getDeclaredField("sConfigCallback");
		field_configcallback.setAccessible(true);
		// The field is static, so the instance argument is null.
		field_configcallback.set(null, null);

	    } catch (Exception e) {
		if (RT.debug) {
		    e.printStackTrace();
		}
	    }

	} else {
	    Class<?> clazz_BrowserFrame;
	    try {
		clazz_BrowserFrame = Class.forName("android.webkit.BrowserFrame");
		Field field_sConfigCallback;
		field_sConfigCallback = clazz_BrowserFrame.getDeclaredField("sConfigCallback");
		if (field_sConfigCallback != null) {
		    field_sConfigCallback.setAccessible(true);
		    field_sConfigCallback.set(null, null);
		}

	    } catch (Exception e) {
		if (RT.debug) {
		    e.printStackTrace();
		}
	    }

	}

    }

    @Override
    public void loadUrl(String url) {
	// Any exception from loading is swallowed. The listener hears onUrlChanged on every call,
	// including the javascript: URLs from the injection methods.
	try {
	    super.loadUrl(url);
	    DLOG.debug("webView", "localPath:" + url);
	    if (openUrlListener != null) {
		openUrlListener.onUrlChanged();
	    }
	} catch (Exception e) {

	}
    }

}
