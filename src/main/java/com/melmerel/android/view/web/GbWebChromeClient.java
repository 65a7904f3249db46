/*
 * Chrome client for AppWebView that drives a progress bar and the progress listener, and forwards
 * titles and icons to the view's receive-info listener. It keeps file-chooser callbacks and shows
 * HTML5 video full screen. Full screen needs setParentView first: onShowCustomView finds the
 * c_video layout and c_video_content container, hides the web view, and adds the video view. On a
 * BaseActivity it also calls setPortrait(false) and sets the full-screen window flag, and
 * onHideCustomView reverses these steps. Between the two calls, the views are held weakly and the
 * callback strongly.
 */
package com.melmerel.android.view.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melmerel.android.R;

import java.lang.ref.WeakReference;

import org.lorralix.log.DLOG;
import org.lorralix.view.manager.BaseActivity;

public class GbWebChromeClient extends WebChromeClient {

    /**
     * Holds the upload callback from the latest openFileChooser call; a later call replaces it.
     */
    protected ValueCallback<Uri> mUploadMessage = null;

    protected AppWebView webview;

    protected ViewGroup parent;
    
    public GbWebChromeClient(AppWebView webview) {
	this.webview = webview;
	
    }

    protected void setParentView(ViewGroup parent) {
	this.parent = parent;
    }

   
    GbWebChromeClient$WebViewProgressListener mWebViewProgressListener;
    ProgressBar mProgressBar;

    public GbWebChromeClient$WebViewProgressListener getWebViewProgressListener() {
	return mWebViewProgressListener;
    }

    public void setWebViewProgressListener(GbWebChromeClient$WebViewProgressListener webViewProgressListener) {
	mWebViewProgressListener = webViewProgressListener;
    }

    /**
     * All three overloads lead to the two-argument one. An empty accept type is used when none is
     * given, and capture is dropped.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	this.openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	DLOG.debug("webview", "openFileChooser");
	this.mUploadMessage = uploadMsg; // 先保存起来
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	this.openFileChooser(uploadMsg, acceptType);
    }

    /**
     * Weak references let the video views be collected independently. onHideCustomView checks
     * xCustomview before touching the rest.
     */
    WeakReference<ViewGroup> xLayout;
    WeakReference<View> xCustomview;
    WebChromeClient.CustomViewCallback xCustomViewCallback;
    WeakReference<FrameLayout> xContainer;

    @Override
    public void onHideCustomView() {
	super.onHideCustomView();
	DLOG.debug("WEBVIDEO", "hide");
	try {
	    webview.setVisibility(View.VISIBLE);
	    // Acts only while a video view is showing. The other references were set in the same
	    // onShowCustomView call, and a null among them is caught below.
	    if (xCustomview != null && xCustomview.get() != null) {
		xCustomview.get().setVisibility(View.GONE);
		xContainer.get().removeView(xCustomview.get());
		// Cleared so the next onShowCustomView accepts a new view.
		xCustomview = null;
		xLayout.get().setVisibility(View.GONE);
		// Notifies the engine that the view is hidden. On a BaseActivity host it then calls
		// setPortrait(true) and clears the full-screen window flag.
		xCustomViewCallback.onCustomViewHidden();
		if (parent.getContext() instanceof BaseActivity) {
		    ((BaseActivity) parent.getContext()).setPortrait(true);
		    ((BaseActivity) parent.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
	super.onProgressChanged(view, progress);

	// The bar is looked up by id c_progress in the direct parent and then cached. With no parent
	// yet, the lookup is retried on the next call.
	if (mProgressBar == null && view.getParent() != null) {
	    mProgressBar = (ProgressBar) ((View) view.getParent()).findViewById(R.id.c_progress);
	}

	if (mProgressBar != null) {
	    mProgressBar.setProgress(progress);
	    // Hidden from 99 on: a report of 99 or 100 hides the bar, while 50 shows it.
	    if (progress >= 99) {
		mProgressBar.setVisibility(View.GONE);
	    } else {
		mProgressBar.setVisibility(View.VISIBLE);
	    }
	}
	if (mWebViewProgressListener != null) {
	    // Listener exceptions are swallowed so they do not propagate into the WebView callback.
	    try {
		mWebViewProgressListener.onProgressChanged(progress);
	    } catch (Exception e) {
	    }
	}
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
	super.onReceivedIcon(view, icon);
	DLOG.debug("webview", "onReceivedIcon");
	// Only an AppWebView carries the listener; other views get just the base behavior.
	if (view instanceof AppWebView) {
	    AppWebView web = (AppWebView) view;
	    if (web.receiveInfoListener != null) {
		web.receiveInfoListener.onReceiveIcon(icon);
	    }
	}
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
	super.onReceivedTitle(view, title);
	DLOG.debug("webview", "onReceivedTitle");
	if (view instanceof AppWebView) {
	    AppWebView web = (AppWebView) view;
	    if (web.receiveInfoListener != null) {
		web.receiveInfoListener.onReceiveTitle(title);
	    }
	}
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
	DLOG.debug("webview", "onReceivedTouchIconUrl");
	super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onShowCustomView(final View view, int requestedOrientation, final CustomViewCallback callback) {
	// This overload only calls super and logs. The full-screen handling lives in the two-argument
	// overload.
	super.onShowCustomView(view, requestedOrientation, callback);
	DLOG.debug("WEBVIDEO", "show:" + view.toString() + "orientation:" + requestedOrientation);
    }

    @Override
    public void onShowCustomView(final View view, final CustomViewCallback callback) {
	super.onShowCustomView(view, callback);
	DLOG.debug("WEBVIDEO", "show:" + view.toString());

	try {
	    // Nothing happens until a parent has been set through AppWebView.setParentView.
	    if (parent != null && webview != null) {
		final ViewGroup xLayout = (ViewGroup) parent.findViewById(R.id.c_video);
		final FrameLayout xContainer = (FrameLayout) parent.findViewById(R.id.c_video_content);
		if (xContainer != null) {
		    // If a video view is already showing, the new request is refused by calling its
		    // callback at once.
		    if (xCustomview != null && xCustomview.get() != null) {
			callback.onCustomViewHidden();
		    } else {
			if (webview != null) {
			    webview.setVisibility(View.GONE);
			}
			this.xLayout = new WeakReference<ViewGroup>(xLayout);
			this.xContainer = new WeakReference<FrameLayout>(xContainer);

			xContainer.addView(view);
			xCustomview = new WeakReference<View>(view);
			// Kept strongly so onHideCustomView can notify the engine.
			xCustomViewCallback = callback;

			xLayout.setVisibility(View.VISIBLE);

			if (parent.getContext() instanceof BaseActivity) {

			    ((BaseActivity) parent.getContext()).setPortrait(false);
			    ((BaseActivity) parent.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

}
