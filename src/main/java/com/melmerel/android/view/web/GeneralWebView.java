/*
 * Web page screen with a title bar above an AppWebView. init wires the back button, and when no
 * title is passed it lets the page's own title fill the bar. refresh loads whatever getUrl
 * returns, which subclasses may override. The back key steps back through the page history before
 * leaving, and the web view is destroyed with the view.
 */
package com.melmerel.android.view.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

/**
 * 通用网页页面：标题栏加一个 AppWebView，网址在 viewParam.data。
 * 没有标题时显示网页自己的标题；返回键先在网页里后退。
 */
public class GeneralWebView extends BaseView {

	protected AppWebView webView;
	protected TextView titleText;
	/** 标题栏右侧文字，默认隐藏，子类可用 */
	protected TextView titleRightText;

	public GeneralWebView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "GeneralWebView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		setContentView(R.layout.generic_webview);
		titleText = (TextView) findViewById(R.id.titlebar_title_tv);
		titleRightText = (TextView) findViewById(R.id.titlebar_right_tv);
		webView = (AppWebView) findViewById(R.id.webview);
		webView.setParentView(this);

		findViewById(R.id.titlebar_back_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getController().goBack();
			}
		});

		String title = viewParam != null ? viewParam.title : null;
		titleText.setText(title);
		if (StringUtil.isEmpty(title)) {
			// The listener is registered only when no title was given, so a title that was passed
			// in is never overwritten.
			webView.setReceiveInfoListener(new AppWebView$OnReceiveInfoListener() {
				@Override
				public void onReceiveTitle(String pageTitle) {
					titleText.setText(pageTitle);
				}

				@Override
				public void onReceiveIcon(Bitmap icon) {
				}
			});
		}
	}


	/** 要打开的网址 */
	protected String getUrl() {
		// The cast expects viewParam.data to be a String.
		return viewParam != null ? (String) viewParam.data : null;
	}

	@Override
	public void refresh() {
		webView.loadContent(getUrl());
		super.refresh();
	}

	@Override
	public boolean onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			// The web view handled the back press by going back a page, so the super handler is
			// skipped and this screen stays open.
			return false;
		}
		return super.onBackPressed();
	}

	@Override
	public boolean onDestroyView() {
		// The web view is destroyed before the base class tears down the view.
		webView.destroy();
		return super.onDestroyView();
	}
}
