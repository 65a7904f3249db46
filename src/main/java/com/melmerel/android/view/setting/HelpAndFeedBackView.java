/*
 * Help web page that reads its URL from viewParam.type instead of viewParam.data, and turns the
 * title bar's right text into an entry to the feedback form. super.init must run first, because
 * titleRightText is only found there.
 */
package com.melmerel.android.view.setting;

import android.content.Context;
import android.view.View;

import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.web.GeneralWebView;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ViewParam;

/**
 * 帮助与意见反馈：帮助网页（网址在 viewParam.type），标题栏右侧进入意见反馈。
 */
public class HelpAndFeedBackView extends GeneralWebView {

	public HelpAndFeedBackView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "HelpAndFeedBackView";
	}

	@Override
	protected String getUrl() {
		return viewParam != null ? viewParam.type : null;
	}

	@Override
	public void init() {
		super.init();
		titleRightText.setText("意见反馈");
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtil.isFastClick()) {
					ViewGT.openFeedBack(getController());
				}
			}
		});
	}
}
