/*
 * Web page view whose title bar gets a right-hand text button that opens the exchange record list
 * via ViewGT.openMtnExchange.
 */
package com.melmerel.android.view.mtn;

import android.content.Context;
import android.view.View;

import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.web.GeneralWebView;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ViewParam;

public class MtnMallWebView extends GeneralWebView {

	public MtnMallWebView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "MtnMallWebView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		super.init();
		titleRightText.setText("兑换记录");
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps that ClickUtil.isFastClick judges too quick are dropped, so one burst of
				// taps opens the exchange view once.
				if (ClickUtil.isFastClick()) {
					return;
				}
				ViewGT.openMtnExchange(getController());
			}
		});
	}

}
