/*
 * Shows the assistant messages as a paged list, fetched with fetchMsgList("assistant"). refresh()
 * resets page to 0 and onLoadMore() requests the current page. The shared responseHandler replaces
 * the rows on page 0 and appends them otherwise. On a non-empty page 0 it also stores the first
 * message through MsgMgr as the latest assistant message. While the view is attached, an event
 * 12291 carrying "assistant" triggers an auto refresh; the listener is added in init() and removed
 * on detach.
 */
package com.melmerel.android.view.msg;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melmerel.android.adapter.MsgMainAdapter;
import com.melmerel.android.adapter.MsgMainAdapter.MMItemType;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.api.API_System;
import com.melmerel.android.logic.bean.MsgPushBean;
import com.melmerel.android.logic.bean.MsgSystemBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;

/**
 * 小助手消息列表页<br>
 */
public class MsgAssistantListView extends BaseListView implements AdapterView.OnItemClickListener {

	/**
	 * 数据适配器<br>
	 */
	MsgMainAdapter adapter = new MsgMainAdapter(getContext());

	/**
	 * 数据页
	 */
	int page = 0;

	/**
	 * 分页大小
	 */
	int pageSize = 20;

	public MsgAssistantListView(Context ctx, ViewParam param) {
		super(ctx, param);
	}

	@Override
	public String getViewName() {
		return "MsgAssistantListView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	/**
	 * Added in init() and removed in onDetachedFromWindow, so it only reacts while the page is
	 * attached.
	 */
	EventListener eventListener = new EventListener() {

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Object obj) {
			// 页面打开时收到的小助手推送，直接刷新列表
			if (eventType == 12291 && "assistant".equals(obj)) {
				ptrLayout.autoRefresh();
			}
		}

	};

	/**
	 * 初始化，绑定事件<br>
	 */
	@Override
	public void init() {
		super.init();
		adapter.ownerView = this;
		listView.setAdapter(adapter);
		// 有下一页时才打开加载更多
		ptrLayout.setLoadMoreEnabled(false);
		listView.setOnItemClickListener(new OnItemClickProxy(this));

		getController().register(this);
		EventManager.getInstance().addEventListener(12291, eventListener);
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().removeEventListener(12291, eventListener);
	}

	/**
	 * 数据翻页请求<br>
	 */
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		API_System.fetchMsgList("assistant", page, pageSize, responseHandler, false);
	}

	/**
	 * 刷新数据 && 重置<br>
	 */
	@Override
	public void refresh() {
		// The loading state also replaces an error or empty page that is on screen, so a retry
		// shows progress.
		if (!isDataLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		page = 0;
		// 尚未加载过数据时先用缓存
		API_System.fetchMsgList("assistant", page, pageSize, responseHandler, !isDataLoaded());
		super.refresh();
	}

	JSONResponse responseHandler = new JSONResponse() {
		@Override
		public void onResponse(JSONObject res, int resultCode, String message, boolean isCache) {
			// Hidden before anything else. The error and empty branches below put a state back if
			// one is needed.
			hideContentState();
			ptrLayout.refreshComplete();
			// Load-more is off unless the check at the end turns it back on, so failures and last
			// pages leave it disabled.
			ptrLayout.loadMoreFinish(false, false);
			if (res == null || resultCode != 0) {
				// 列表为空时才显示错误页
				if (page == 0 && adapter.getCount() == 0) {
					showContentState(resultCode == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr, 0, null);
				}
				return;
			}
			int total = res.optInt("total");
			ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
			ArrayList<MsgSystemBean> msgs = MsgSystemBean.parseList(res.optJSONArray("list"));
			if (msgs != null) {
				for (MsgSystemBean msg : msgs) {
					items.add(new ListStateItem(msg, MMItemType.MSG_ASSISTANT.ordinal()));
				}
			}
			if (page == 0) {
				adapter.clearItems();
				adapter.addItems(items);
				// page 0 replaces every row, so the adapter is invalidated; later pages only add
				// rows and call notifyDataSetChanged.
				adapter.notifyDataSetInvalidated();
				if (items.size() == 0) {
					showContentState(ContentStateType.Empty, 0, null);
				} else {
					// 记录最新一条，消息首页显示
					MsgSystemBean msg = (MsgSystemBean) items.get(0).data;
					MsgPushBean pushMsg = new MsgPushBean();
					// Only the type, content as title, and push time of the first row are kept.
					pushMsg.type = "assistant";
					pushMsg.title = msg.content;
					pushMsg.pushTime = msg.pushTime;
					MsgMgr.getInstance().storeLastMsg(pushMsg);
				}
			} else {
				adapter.addItems(items);
				adapter.notifyDataSetChanged();
			}
			// Here page is the page just loaded, not page + 1. With pageSize 20 and total 30: page
			// 0 gives 0<30, so page becomes 1; page 1 gives 20<30, so page becomes 2; page 2 gives
			// 40<30, which is false, so loading stops. A cached response never turns load-more on.
			if (pageSize < total && page * pageSize < total && !isCache) {
				ptrLayout.loadMoreFinish(false, true);
				page++;
			}
		}
	};

	/**
	 * 空数据时的默认文案<br>
	 */
	@Override
	protected void showContentState(ContentStateType type, int image, String message) {
		if (contentStateLayout != null) {
			// Only an Empty state with no message gets the default string resource; every other
			// state shows the message as given.
			String showMessage = StringUtil.isEmpty(message) && type == ContentStateType.Empty ? RT.getString(2131165205) : message;
			contentStateLayout.showState(type, image, showMessage);
		}
	}

	/**
	 * 点错误页重新加载<br>
	 */
	@Override
	public void onContentStateClick(ContentStateType state, View contentView) {
		super.onContentStateClick(state, contentView);
		// Loading and Empty taps are ignored, so only the error pages reload.
		if (state != ContentStateType.Loading && state != ContentStateType.Empty) {
			refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The item is read through the parent's adapter rather than the field. Any exception,
			// such as a bad cast, is printed and the tap is ignored.
			ListStateItem lsi = (ListStateItem) parent.getAdapter().getItem(position);
			MsgSystemBean.open(getController(), (MsgSystemBean) lsi.data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
