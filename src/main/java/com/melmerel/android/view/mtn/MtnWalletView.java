/*
 * Shows the MTN balances from API_MTN.fetchWallet above a bill list hosted in a FrameLayout. The
 * bill list is an MtnBillInnerView created through ViewManager. The three tab labels only mark
 * which one is selected and pass the index to billView.showTab. refresh() reloads the balances and
 * tells the bill view to refresh. A failed wallet request shows a toast whose fallback text
 * depends on whether the network is up.
 */
package com.melmerel.android.view.mtn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.api.API_MTN;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewManager;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

/**
 * MTN钱包：可用余额、锁定中和累计获得，下面是账单（全部、收入、支出）。
 */
public class MtnWalletView extends BaseView implements View.OnClickListener {

	TextView mtnText;
	TextView lockText;
	TextView totalText;
	TextView[] tabs;
	MtnBillInnerView billView;

	public MtnWalletView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "MtnWalletView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		setContentView(R.layout.mtn_wallet_view);
		mtnText = (TextView) findViewById(R.id.wallet_mtn_text);
		lockText = (TextView) findViewById(R.id.wallet_lock_text);
		totalText = (TextView) findViewById(R.id.wallet_total_text);
		((TextView) findViewById(R.id.titlebar_title_tv)).setText(viewParam.title);
		findViewById(R.id.titlebar_back_iv).setOnClickListener(this);
		tabs = new TextView[]{(TextView) findViewById(R.id.wallet_tab_all),
				(TextView) findViewById(R.id.wallet_tab_income),
				(TextView) findViewById(R.id.wallet_tab_expense)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}

		// 账单列表放在余额下面，不需要顶部留白
		ViewParam param = new ViewParam();
		param.objectType = 0;
		param.index = 0;
		billView = (MtnBillInnerView) ViewManager.createView(MtnBillInnerView.class, param, getContext());
		((FrameLayout) findViewById(R.id.wallet_bill_layout)).addView(billView,
				new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Has to run after billView is created, since selectTab passes the index on to it.
		selectTab(0);
	}


	@Override
	public void refresh() {
		API_MTN.fetchWallet(walletResponse);
		billView.refresh();
		super.refresh();
	}

	/** 0 全部、1 收入、2 支出 */
	void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			// Exactly one tab is marked selected; index 0, 1 and 2 match the order of the array
			// above.
			tabs[i].setSelected(i == index);
		}
		billView.showTab(index);
	}

	JSONResponse walletResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
			if (json != null && errno == 0) {
				// optDouble falls back to 0 when a key is missing, so a partial response shows
				// zeros for the missing amounts.
				mtnText.setText(StringUtil.formatNumber(json.optDouble("mtn", 0)));
				lockText.setText("锁定中 " + StringUtil.formatNumber(json.optDouble("lockmtn", 0)));
				totalText.setText("累计获得 " + StringUtil.formatNumber(json.optDouble("mtngettotal", 0)));
			} else {
				// The server's message is used when there is one. Otherwise the text depends on
				// the network: a general failure when it is up, a network notice when it is not.
				if (StringUtil.isEmpty(errstr)) {
					if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
						errstr = RT.getString(R.string.req_default_fail);
					} else {
						errstr = RT.getString(R.string.notice_network_invalid);
					}
				}
				ToastHelper.show(errstr);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_back_iv:
				// Back goes through the controller's goBack.
				getController().goBack();
				break;
			case R.id.wallet_tab_all:
				selectTab(0);
				break;
			case R.id.wallet_tab_income:
				selectTab(1);
				break;
			case R.id.wallet_tab_expense:
				selectTab(2);
				break;
		}
	}
}
