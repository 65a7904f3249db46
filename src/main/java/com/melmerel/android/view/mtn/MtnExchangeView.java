/*
 * Lists exchange orders in a one-column RecyclerView, paged through API_Order.fetchOrders, and
 * copies an order's CD key when it is tapped. refresh resets pageNo to 0 and requests the first
 * page, and the adapter's load-more callback requests the current pageNo. Both answers go to
 * exchangeResponse, which keeps only orders with state 2, either replaces or appends the adapter
 * data, and advances pageNo while more rows remain.
 */
package com.melmerel.android.view.mtn;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.adapter.ExChangeAdapter;
import com.melmerel.android.logic.api.API_Order;
import com.melmerel.android.logic.bean.MtnOrderBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.GridSpacingItemDecoration;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseRecyclerView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class MtnExchangeView extends BaseRecyclerView {
	/**
	 * Shared by the request methods and exchangeResponse; only refresh resets it and only a
	 * response reporting more rows advances it.
	 */
	int pageNo = 0;
	int pageSize = 20;
	ExChangeAdapter exchangeAdapter;

	public MtnExchangeView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	protected void showContentState(ContentStateType stateType, int httpCode,
			String msg) {
		if (contentStateLayout != null) {
			if (StringUtil.isEmpty(msg)) {
				if (stateType == ContentStateType.Empty) {
					msg = RT.getString(2131165205);
				}
			}
			contentStateLayout.showState(stateType, httpCode, msg);
		}
	}

	@Override
	public void onContentStateClick(ContentStateType contentStateType,
			View childView) {
		super.onContentStateClick(contentStateType, childView);
		if (contentStateType != ContentStateType.Loading
				&& contentStateType != ContentStateType.Empty) {
			refresh();
		}
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout plf) {
		refresh();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout plf, View content,
			View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(plf, content,
				header);
	}

	@Override
	public void refresh() {
		super.refresh();
		// Loading is shown only before the first data or over a state overlay already shown; the
		// request's last flag is true only until data has loaded.
		if (!isDataLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		pageNo = 0;
		API_Order.fetchOrders(pageNo, pageSize,
				exchangeResponse, isDataLoaded() ? false : true);
		super.refresh();
	}

	@Override
	public String getViewName() {
		return "MtnExchangeView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		super.init();
		recyclerView.setItemAnimator(null);
		// A GridLayoutManager with one span lays the orders out as a vertical list, spaced by 10dp
		// and 15dp converted to pixels.
		GridLayoutManager lm = new GridLayoutManager(getContext(), 1);
		lm.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(lm);
		int topSpace = PhoneUtil.dip2px(15.0f,
				getContext());
		int halfPadding = PhoneUtil.dip2px(10.0f, getContext());
		GridSpacingItemDecoration ts = new GridSpacingItemDecoration(
				1, 1, halfPadding, 0, halfPadding, topSpace,
				topSpace, topSpace);
		recyclerView.addItemDecoration(ts);
		exchangeAdapter = new ExChangeAdapter(2130968606);
		exchangeAdapter.openLoadAnimation(3);
		recyclerView.setAdapter(exchangeAdapter);
		exchangeAdapter.setOnItemClickListener(this);
		exchangeAdapter.setEnableLoadMore(true);
		// Load-more starts once the list scrolls within five items of its end and calls
		// onLoadMoreRequested.
		exchangeAdapter.setPreLoadNumber(5);
		exchangeAdapter.setOnLoadMoreListener(this, recyclerView);
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		try {
			DLOG.debug("devtag", "mOnItemClickListener p=" + position);
			MtnOrderBean data = (MtnOrderBean) adapter.getItem(position);
			if (data != null && !StringUtil.isEmpty(data.cdKey)) {
				StringUtil.copyToClipboard(getContext(),
						data.cdKey.trim());
				ToastHelper.show("CDKEY已复制");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoadMoreRequested() {
		API_Order.fetchOrders(pageNo, pageSize,
				exchangeResponse, false);
	}

	JSONResponse exchangeResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int errType,
				String errMsg, boolean isResponseCache) {
			hideContentState();
			ptrLayout.refreshComplete();
			if (response != null && errType == 0) {
				int total = response.optInt("total");
				ArrayList<MtnOrderBean> data = MtnOrderBean.parseList(response
						.optJSONArray("list"));
				ArrayList<MtnOrderBean> nlsi = new ArrayList<MtnOrderBean>();
				if (data != null) {
					for (MtnOrderBean d : data) {
						// Only orders with state 2 are kept, but paging still follows the server's
						// total, so a page can add fewer than pageSize rows, or none, while more
						// pages remain.
						if (d.state == 2) {
							nlsi.add(d);
						}
					}
				}
				// A first page replaces all data and shows Empty when none of its orders pass the
				// filter.
				if (pageNo == 0) {
					exchangeAdapter.setNewData(nlsi);
					if (nlsi == null || nlsi.size() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					exchangeAdapter.addData(nlsi);
				}
				// With total 30 and pageSize 20: page 0 gives 0<30 and page 1 gives 20<30, so both
				// advance pageNo. Page 2 gives 40, which is not below 30, so load-more ends. A
				// cached response always ends it.
				boolean hasMore = (pageSize < total
						&& pageNo * pageSize < total && !isResponseCache);
				if (hasMore) {
					exchangeAdapter.setEnableLoadMore(true);
					exchangeAdapter.loadMoreComplete();
				} else {
					exchangeAdapter.loadMoreEnd(true);
				}
				if (hasMore) {
					pageNo++;
				}
			} else {
				// A failed first load with no rows shows NetErr for errType -2 or LoadErr
				// otherwise, and turns load-more off; a failed later page marks the load-more
				// footer as failed.
				if (pageNo == 0) {
					if (exchangeAdapter.getItemCount() == 0) {
						ContentStateType cst = ContentStateType.LoadErr;
						if (errType == -2) {
							cst = ContentStateType.NetErr;
						}
						showContentState(cst, 0, null);
						exchangeAdapter.setEnableLoadMore(false);
					}
				} else {
					exchangeAdapter.loadMoreFail();
				}
			}
		}
	};

}
