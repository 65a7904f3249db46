/*
 * Shows a paged list of mtn bill rows under a fixed-height spacer header, with a tab filter over
 * the rows loaded so far. refresh and onLoadMore both call API_Order.fetchMtnFlow with the current
 * pageNo. billResponse turns each page into ListStateItems and passes them to classifyItems, which
 * sorts them into all, positive and non-positive lists. It then refills the adapter from the list
 * that matches tabType, and showTab switches between those lists without a new request. pageNo
 * links request and response: refresh resets it to 0, and it advances only when a response reports
 * more rows.
 */
package com.melmerel.android.view.mtn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melmerel.android.adapter.MtnBillAdapter;
import com.melmerel.android.logic.api.API_Order;
import com.melmerel.android.logic.bean.MtnBillBean;
import com.melmerel.android.view.InnerScrollHeader;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrClassicRotateMoveHeader;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class MtnBillInnerView extends BaseListView implements AdapterView.OnItemClickListener, InnerScrollHeader {
	/**
	 * Rebuilt whole from one of the three classified lists on every response and every tab switch.
	 */
	MtnBillAdapter billAdapter = new MtnBillAdapter(getContext());
	PtrClassicRotateMoveHeader pullHeader;
	public RelativeLayout headerLayout;
	/**
	 * Height in pixels of the spacer header row, read from viewParam.objectType in init and also
	 * used as the content state's top margin.
	 */
	int headerHeight = 0;
	int topIndex = 0;
	/**
	 * Zero-based page index sent with the next request.
	 */
	int pageNo = 0;
	int pageSize = 20;

	public MtnBillInnerView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public View getView() {
		return headerLayout;
	}

	int tabType = 0;// 1 正 2 负 0 all

	/**
	 * Besides swapping the rows now, this stores type so that later responses fill the adapter
	 * with the same filter: 1 keeps rows with mtn above 0, 2 rows with mtn 0 or less, and any
	 * other value keeps all rows.
	 */
	public void showTab(int type) {
		tabType = type;
		switch (type) {
		case 1:
			billAdapter.clearItems();
			billAdapter.addItems(positiveItems);
			billAdapter.notifyDataSetInvalidated();
			break;
		case 2:
			billAdapter.clearItems();
			billAdapter.addItems(nonPositiveItems);
			billAdapter.notifyDataSetInvalidated();
			break;
		default:
			billAdapter.clearItems();
			billAdapter.addItems(allItems);
			billAdapter.notifyDataSetInvalidated();
			break;
		}
	}

	ArrayList<ListStateItem> allItems;
	ArrayList<ListStateItem> positiveItems;
	ArrayList<ListStateItem> nonPositiveItems;

	/**
	 * The lists are created on first use and kept across pages; a page with pageNo 0 clears them,
	 * while later pages append. A null or empty page returns before the clear, so earlier rows
	 * stay. Rows split by the sign of mtn, e.g. 5 goes to positiveItems and 0 or -3 to
	 * nonPositiveItems. A row whose data is not an MtnBillBean throws on the cast and is left out
	 * of all three lists.
	 */
	public void classifyItems(ArrayList<ListStateItem> lsi) {
		if (allItems == null) {
			allItems = new ArrayList<ListStateItem>();
		}
		if (positiveItems == null) {
			positiveItems = new ArrayList<ListStateItem>();
		}
		if (nonPositiveItems == null) {
			nonPositiveItems = new ArrayList<ListStateItem>();
		}
		if (lsi == null || lsi.size() == 0) {
			return;
		}
		if (pageNo == 0) {
			allItems.clear();
			positiveItems.clear();
			nonPositiveItems.clear();
		}
		for (ListStateItem lsItem : lsi) {
			try {
				MtnBillBean data = (MtnBillBean) (lsItem.data);
				allItems.add(lsItem);
				if (data.mtn > 0) {
					positiveItems.add(lsItem);
				} else {
					nonPositiveItems.add(lsItem);
				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void showContentState(ContentStateType stateType, int httpCode,
			String msg) {
		// Without a state layout nothing is shown; an Empty state with no message gets a default
		// text from a string resource.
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
		// A tap on any state other than Loading or Empty starts a reload from page 0.
		if (contentStateType != ContentStateType.Loading
				&& contentStateType != ContentStateType.Empty) {
			refresh();
		}

	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		// Requests whatever pageNo the last response left. init switches load-more off for
		// this view.
		API_Order
				.fetchMtnFlow(pageNo, pageSize, billResponse,
						false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout plf) {
		refresh();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout plf, View content,
			View header) {
		// Tests listView rather than the content argument, so pulling depends on the list's own
		// scroll position.
		return PtrDefaultHandler.checkContentCanBePulledDown(plf,
				listView, header);
	}

	@Override
	public void refresh() {
		// The Loading overlay appears only before the first data arrives or over a state overlay
		// already shown, so a pull over loaded rows keeps them visible.
		if (!isDataLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		pageNo = 0;
		// The last flag is true only while no data has been loaded yet.
		API_Order
				.fetchMtnFlow(pageNo, pageSize, billResponse,
						isDataLoaded() ? false : true);
		super.refresh();
	}

	@Override
	public String getViewName() {
		return "MtnBillInnerView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		super.init();
		titleBar.setVisibility(View.GONE);
		titleShadow.setVisibility(View.GONE);
		ptrLayout.setLoadMoreEnabled(false);
		headerHeight = viewParam.objectType;
		// The empty RelativeLayout becomes the list's first row, headerHeight pixels tall; getView
		// hands this same row out for InnerScrollHeader.
		headerLayout = new RelativeLayout(getContext());
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
		listView.addHeaderView(headerLayout);
		pullHeader = new PtrClassicRotateMoveHeader(getContext());
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The pull header is pinned to the bottom of the spacer row and registered as a UI handler
		// of ptrLayout.
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		headerLayout.addView(pullHeader, rp);
		ptrLayout.addPtrUIHandler(pullHeader);
		billAdapter.ownerView = this;
		listView.setAdapter(billAdapter);
		listView.setOnItemClickListener(new OnItemClickProxy(this));
		topIndex = viewParam.index;
		// Moves the content state overlay down by headerHeight so Loading, Empty and error states
		// sit below the spacer row.
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) contentStateLayout
				.getLayoutParams();
		mp.topMargin = headerHeight;
		contentStateLayout.setLayoutParams(mp);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	JSONResponse billResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int errType,
				String errMsg, boolean isResponseCache) {
			// Every response, whether it succeeds or fails, first clears the overlay and ends the
			// refresh and load-more indicators.
			hideContentState();
			ptrLayout.refreshComplete();
			ptrLayout.loadMoreFinish(
					false, false);
			if (response != null && errType == 0) {
				long total = response.optLong("total");
				ArrayList<MtnBillBean> data = MtnBillBean.parseList(response
						.optJSONArray("list"));
				ArrayList<ListStateItem> nlsi = new ArrayList<ListStateItem>();
				if (data != null) {
					for (MtnBillBean d : data) {
						nlsi.add(new ListStateItem(d, 0));
					}
				}
				// Classifying happens before the tab's list is picked, so the adapter always shows
				// every page loaded so far, filtered by the current tab.
				classifyItems(nlsi);
				ArrayList<ListStateItem> areaList;
				switch (tabType) {
				case 1:// 1 正 2 负 0 all
					areaList = positiveItems;
					break;
				case 2:
					areaList = nonPositiveItems;
					break;
				default:
					areaList = allItems;
					break;
				}
				// A first page invalidates the list and shows Empty when this page had no rows;
				// later pages rebuild the adapter from the same accumulated list and only signal a
				// change.
				if (pageNo == 0) {
					billAdapter.clearItems();
					billAdapter.addItems(areaList);
					billAdapter.notifyDataSetInvalidated();
					if (nlsi == null || nlsi.size() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					billAdapter.clearItems();
					billAdapter.addItems(areaList);
					billAdapter.notifyDataSetChanged();
				}
				// The test uses the offset of the page just loaded. With total 45 and pageSize 20:
				// page 0 gives 0<45 and page 1 gives 20<45, both true; page 2 gives 40<45, so
				// pageNo becomes 3; page 3 gives 60, which is not below 45, and paging stops. A
				// total of 15 stops at once, because 20 is not below 15, and a cached response
				// never reports more.
				boolean hasMore = (pageSize < total
						&& pageNo * pageSize < total && !isResponseCache);
				ptrLayout.loadMoreFinish(false, hasMore);
				if (hasMore) {
					pageNo++;
				}
			} else {
				// Only a failed first load with an empty adapter shows an error: NetErr for
				// errType -2, LoadErr for any other code. Other failures leave the screen as it
				// is.
				if (pageNo == 0) {
					if (billAdapter.getCount() == 0) {
						ContentStateType cst = ContentStateType.LoadErr;
						if (errType == -2) {
							cst = ContentStateType.NetErr;
						}
						showContentState(cst, 0, null);
					}
				}
			}
		}
	};

}
