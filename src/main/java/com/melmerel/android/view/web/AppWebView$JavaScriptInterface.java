/*
 * Exposes Java methods to page script under the bridge name that AppWebView registers, so pages
 * can open links, share, preload images, read the session, close the screen, resize the view and
 * signal readiness. Android calls these methods on a WebView background thread, so most UI work is
 * posted to the owning view's handler. That handler runs on the looper of the thread that built
 * the view. The methods read the owner's package fields directly: handler, parentView,
 * chromeClient, and pageUrl through isAppPage. ProgressUpdate is a Runnable that, when run,
 * forwards a progress value to the chrome client's listener.
 */
package com.melmerel.android.view.web;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageHelper$CloseableImageCallback;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.facebook.imagepipeline.image.CloseableImage;
import com.melmerel.android.dialog.MultiShareDialog;
import com.melmerel.android.logic.LinkScheme;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.ShareObj;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;

class AppWebView$JavaScriptInterface {

	    /**
	     * Owning view; every method reaches the UI through it.
	     */
	    final AppWebView webView;

	    /**
	     * Holds the last image URL passed to preloadImg, and is reset to null when starting that
	     * request throws.
	     */
	    private String lastPreloadUrl;

	    AppWebView$JavaScriptInterface(AppWebView webView) {
	    	this.webView = webView;
	    	this.lastPreloadUrl = null;
	    }

	    /**
	     * 应用内打开一个URL
	     * 
	     * @param url
	     *            网址
	     */
	    @JavascriptInterface
	    public void openUrl(final String url) {
		DLOG.debug("webview", "openUrl URL=" + url);
		// Null or empty input is dropped without any callback, and so is text whose trimmed form
		// does not begin with "http". An https URL passes because it also starts with "http".
		if (!StringUtil.isEmpty(url) && url.trim().startsWith("http")) {
		    // Opening a link touches the UI, so the call is posted to the view's handler instead
		    // of running on the script thread.
		    webView.handler.post(new Runnable() {
			@Override
			public void run() {
			    LinkScheme.openLink(webView.getContext(), url, true);
			}
		    });
		}
	    }

	    /**
	     * 预加载指定图片
	     */
	    @JavascriptInterface
	    public void preloadImg(final String imgUrl) {
		DLOG.debug("webview", "preloadImg imgUrl=" + imgUrl);
		try {
		    if (!StringUtil.isEmpty(imgUrl)) {
			this.lastPreloadUrl = imgUrl;
			// Requests the image through FrescoImageHelper with the QiniuParam.C_M option. The
			// callback only logs, so the page gets no result back.
			FrescoImageHelper.getImage(new FrescoParam(imgUrl, QiniuParam.C_M), new FrescoImageHelper$CloseableImageCallback() {

			    @Override
			    public void callback(CloseableImage img, Bitmap bitmap) {
				DLOG.debug("webview", "preloadImg preloadOK imgUrl=" + imgUrl);
			    }
			}, false);
		    }
		} catch (Exception e) {
		    // A failure while starting the request is printed, and the stored URL is cleared.
		    e.printStackTrace();
		    this.lastPreloadUrl = null;
		}
	    }

	    /**
	     * Shares a web link: localPath must start with "http" after trimming, and title and
	     * contentText become the share text. The dialog is built and shown on the handler thread.
	     */
	    @JavascriptInterface
	    public void shareUrl(final String title, final String contentText, final String localPath) {
		DLOG.debug("webview", "shareUrl title=" + title + " localPath=" + localPath);
		if(!StringUtil.isEmpty(localPath) && localPath.trim().startsWith("http")) {
		    webView.handler.post(new Runnable() {
			@Override
			public void run() {
			    // The trimmed URL goes to ShareObj, with title first and text second in the string
			    // array.
			    new MultiShareDialog(webView.getContext(), new ShareObj(2, localPath.trim(), new String[] { title, contentText }), null).show();
			}
    		    });
		}
	    }

	    @JavascriptInterface
	    public void openImage(final String image, final String[] images) {
		DLOG.debug("webview", "openImage image=" + image);
		webView.handler.post(new Runnable() {
		    @Override
		    public void run() {
			if(!ClickUtil.isFastClick()){
			    if(image != null && images != null){
				ArrayList<String> imagesList = new ArrayList<String>();
				// Null and empty entries are left out of the list before the clicked image is
				// looked up in it.
				for(String oneImage:images){
				    if(!StringUtil.isEmpty(oneImage))
					imagesList.add(oneImage);
				}
				
				if(imagesList.indexOf(image) == -1) {
				}
			    }
			}
		    }
		});
	    }

	    /**
	     * 获得Session，只给应用自己的页面
	     */
	    @JavascriptInterface
	    public String getSession() {
		// Returns null unless a user is logged in and the current page passes
		// AppWebView.isAppPage, so script on any other page receives null.
		String session = null;
		if(UserMgr.getInstance().isLogin() && webView.isAppPage()){
		    session = UserMgr.getInstance().getSession();
		    DLOG.debug("webview", "getSession");
		}
		return session;
	    }

	    /**
	     * 关闭整个界面
	     */
	    @JavascriptInterface
	    public void quit() {
		DLOG.debug("webview", "quit");
		webView.handler.post(new Runnable() {
		    @Override
		    public void run() {
			try{
			    // Closing goes through the parent's controller, so nothing happens when
			    // setParentView was never called or the parent is not a BaseView. Any exception
			    // from close is swallowed.
			    if( webView.parentView != null  &&  webView.parentView instanceof BaseView){   
 				((BaseView)webView.parentView).getController().close();
			    }
			}catch (Exception e2) {
			}
		    }
		});
	    }

	    /**
	     * 自适应显示高度
	     */
	    @JavascriptInterface
	    public void setContentHeight(float height) {
		DLOG.debug("webview", "height:" + height);
		final ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
		if (layoutParams != null) {
		    // The page value is scaled by display density and truncated to int. For example, 400.5
		    // at density 2.0 gives 801 px.
		    layoutParams.height = (int) (height * webView.getResources().getDisplayMetrics().density);
		    // The changed params object is applied on the handler thread, because setLayoutParams
		    // must run on the UI thread.
		    webView.handler.post(new Runnable() {
			@Override
			public void run() {
			    webView.setLayoutParams(layoutParams);
			}
		    });
		}
	    }

	    /**
	     * 全屏播放
	     */
	    @JavascriptInterface
	    public void fullScreen() {
		// Only logs. It is the target of the click handler that AppWebView.addFullScreenListener
		// injects.
		DLOG.debug("webview", "fullScreen");
	    }
	    
	    /**
	     * 业务页面加载完毕后
	     */
	    @JavascriptInterface
	    public void ready() {
		DLOG.info("devtrace","appwebview ready");
		// Both the client and its listener must exist at call time. The listener is fetched again
		// when the posted runnable runs.
		if(webView.chromeClient != null && webView.chromeClient.getWebViewProgressListener() != null){
		    webView.handler.post(new Runnable() {
			@Override
			public void run() {
			    webView.chromeClient.getWebViewProgressListener().onReady();
			}
		    });
			    
		}
	    }

	/**
	 * Runnable that carries one progress value. The listener is looked up only at run time, so a
	 * null client or listener at that moment throws NullPointerException.
	 */
	static class ProgressUpdate implements Runnable {

		int progress;
		AppWebView$JavaScriptInterface owner;

		@Override
		public void run() {
		    owner.webView.chromeClient.getWebViewProgressListener().onProgressUpdated(progress);
		}

		ProgressUpdate(AppWebView$JavaScriptInterface owner, int progress) {
		    this.owner = owner;
		    this.progress = progress;
		}

	}
}
