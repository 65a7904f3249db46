/*
 * Shows a ranking of users with their mtn values below a MtnRankHeader. refresh sends two separate
 * requests. fetchPredictionRank answers through rankResponse, which replaces every row, and
 * fetchWorld answers through activeResponse, which parses into activeBean and redraws the header.
 * An ActiveBean passed in viewParam.data lets refresh draw the header at once instead of showing
 * Loading. Tapping a user row opens that user's detail view.
 */
package com.melmerel.android.view.mtn;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melmerel.android.adapter.MtnRankAdapter;
import com.melmerel.android.logic.api.API_Active;
import com.melmerel.android.logic.bean.ActiveBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.header.MtnRankHeader;

import java.util.ArrayList;

import org.json.JSONArray;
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
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class MtnRankingListView extends BaseListView implements
		AdapterView.OnItemClickListener {
	MtnRankAdapter rankAdapter;
	MtnRankHeader rankHeader;
	ActiveBean activeBean;

	public MtnRankingListView(Context context, ViewParam param) {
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
	public void onLoadMore(LoadMoreContainer container) {
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout plf) {
		refresh();
	}

	@Override
	public void refresh() {
		// A known activeBean draws the header right away; without one, Loading is shown before the
		// first data or over an existing state overlay.
		if (activeBean != null) {
			rankHeader.setData(activeBean, 0, null);
		} else if (!isDataLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		API_Active.fetchPredictionRank(
				rankResponse, isDataLoaded() ? false : true);
		API_Active.fetchWorld(
				activeResponse);
		super.refresh();
	}

	@Override
	public boolean onDestroyView() {
		super.onDestroyView();
		// Exceptions while releasing ptrLayout are ignored, and the method returns true in every
		// case.
		try {
			if (ptrLayout != null)
				ptrLayout.release();
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public void init() {
		// Builds its own layout with setContentView and initListView instead of calling
		// super.init, and attaches the pull handler itself.
		setContentView(2130968692);
		initListView();
		ptrLayout.setPullHandler(this);
		titleBar.setBackgroundColor(0xff6a30dd);
		rankHeader = new MtnRankHeader(getContext());
		listView.addHeaderView(rankHeader);
		rankAdapter = new MtnRankAdapter(getContext());
		listView.setAdapter(rankAdapter);
		// Load-more stays off and onLoadMore is empty, because the whole ranking arrives in one
		// response.
		ptrLayout.setLoadMoreEnabled(false);
		listView.setOnItemClickListener(new OnItemClickProxy(
				this));
		contentStateLayout.setStateColor(0xffd1d2d3);
		try {
			// If viewParam.data is not an ActiveBean, the cast fails and activeBean stays null, so
			// the header waits for activeResponse.
			activeBean = (ActiveBean) viewParam.data;
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent's adapter, so the position counts the header row;
		// only rows whose data is a UserBean open a detail view.
		ListStateItem s = ((ListStateItem) parent.getAdapter().getItem(position));
		if (s != null && s.data != null && (s.data instanceof UserBean)) {
			UserBean ud = (UserBean) s.data;
			ViewGT.openDetailForItem(getController(), (Object) ud);
		}
	}

	JSONResponse rankResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int errType,
				String errMsg, boolean isResponseCache) {
			hideContentState();
			ptrLayout.refreshComplete();
			ptrLayout.loadMoreFinish(
					false, false);
			// A non-zero errType keeps the current rows, and no error state is shown.
			if (errType == 0) {
				ArrayList<ListStateItem> lsi = new ArrayList<ListStateItem>();
				JSONArray arr = response.optJSONArray("list");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						try {
							// Each entry keeps its mtn, 0 when absent, as the row's score. Entries
							// without a user, with userId 0 or below, or that throw while parsing
							// are skipped.
							double mtn = obj.optDouble("mtn", 0);
							UserBean u = null;
							if (obj.has("user")) {
								u = new UserBean().fromJson(obj
										.optJSONObject("user"));
							}
							if (u != null && u.userId > 0) {
								ListStateItem item = new ListStateItem(u, 0);
								item.score = mtn;
								lsi.add(item);
							}
						} catch (Exception e) {

						}
					}
				}
				// Rows are replaced wholesale on every successful response, with no paging.
				rankAdapter.clearItems();
				rankAdapter.addItems(lsi);
				rankAdapter.notifyDataSetInvalidated();
			}
		}
	};

	JSONResponse activeResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int errType,
				String errMsg, boolean isResponseCache) {
			// A failed fetchWorld keeps the header as last drawn; the bean is created once and
			// then parsed over on each success.
			if (errType == 0) {
				if (activeBean == null) {
					activeBean = new ActiveBean();
				}
				activeBean.parse(response);
				rankHeader.setData(activeBean, 0, null);
			}
		}
	};

}
