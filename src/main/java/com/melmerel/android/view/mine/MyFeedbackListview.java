/*
 * Shows the user's own submitted feedback as a paged list. refresh() resets pageIndex to 0 and
 * requests the first page, and onLoadMore() requests whatever page pageIndex holds. Both share
 * responseHandler, which replaces the rows on page 0, appends them on later pages, and advances
 * pageIndex only when another page remains. Load-more starts off and is switched on only by a
 * response that reports more data.
 */
package com.melmerel.android.view.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.FeedbackCell;
import com.melmerel.android.logic.api.API_System;
import com.melmerel.android.logic.bean.FeedbackBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;

/**
 * 历史反馈：自己提交过的反馈和回复，分页加载。
 */
public class MyFeedbackListview extends BaseListView {

	FeedbackAdapter adapter;
	/**
	 * The next page to request. Only responseHandler advances it and only refresh() resets it.
	 */
	int pageIndex = 0;
	int pageSize = 20;

	public MyFeedbackListview(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "MyFeedbackListview";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		super.init();
		adapter = new FeedbackAdapter(getContext());
		listView.setAdapter(adapter);
		// Off until a response reports more pages.
		ptrLayout.setLoadMoreEnabled(false);
	}


	@Override
	public void refresh() {
		// The loading state shows only before any data has arrived, and only that first request
		// may be answered from the cache.
		if (!isDataLoaded()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		pageIndex = 0;
		API_System.fetchFeedbackList(pageIndex, pageSize, responseHandler, !isDataLoaded());
		super.refresh();
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		API_System.fetchFeedbackList(pageIndex, pageSize, responseHandler, false);
	}

	@Override
	public void onContentStateClick(ContentStateType type, View view) {
		super.onContentStateClick(type, view);
		if (type != ContentStateType.Loading && type != ContentStateType.Empty) {
			refresh();
		}
	}

	JSONResponse responseHandler = new JSONResponse() {
		@Override
		public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
			ptrLayout.refreshComplete();
			// Load-more is turned off first, so an error response leaves it off. Only the hasMore
			// step below can turn it back on.
			ptrLayout.loadMoreFinish(false, false);
			if (errno == 0) {
				int total = json.optInt("total");
				ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
				ArrayList<FeedbackBean> list = FeedbackBean.parseList(json.optJSONArray("list"));
				if (list != null) {
					for (FeedbackBean fb : list) {
						items.add(new ListStateItem(fb));
					}
				}
				// Page 0 replaces the list; later pages append.
				if (pageIndex == 0) {
					// Checked before pageIndex is advanced below, so it tells which page this
					// response answers.
					adapter.clearItems();
				}
				adapter.addItems(items);
				adapter.notifyDataSetChanged();
				if (adapter.getCount() == 0) {
					showContentState(ContentStateType.Empty, 0, "还没有提交过反馈");
				} else {
					hideContentState();
				}
				// Example with pageSize 20 and total 45: page 0 gives 20<45, so pageIndex becomes
				// 1; page 1 gives 40<45, so it becomes 2; page 2 gives 60<45, which is false, so
				// loading stops. A cached response never turns load-more on.
				boolean hasMore = pageSize < total && (pageIndex + 1) * pageSize < total && !isCache;
				ptrLayout.loadMoreFinish(false, hasMore);
				if (hasMore) {
					pageIndex++;
				}
			} else if (adapter.getCount() == 0) {
				showContentState(errno == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr, 0, errstr);
			}
		}
	};

	static class FeedbackAdapter extends RDBaseAdapter<ListStateItem> {

		FeedbackAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list hands one in, and builds a new FeedbackCell
			// only when it is null.
			FeedbackCell cell = (FeedbackCell) convertView;
			if (cell == null) {
				cell = new FeedbackCell(context);
			}
			cell.setData(getItem(position), position, this);
			return cell;
		}
	}
}
