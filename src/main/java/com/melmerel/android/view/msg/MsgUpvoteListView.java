/*
 * Shows the list of upvotes on the user's feeds and comments, paged through
 * API_Comment.fetchUpvotedMe with one shared responseHandler. refresh() sets page to 0,
 * onLoadMore() asks for the current page, and the handler advances it. Each "upvotes" entry
 * becomes an item whose data is the upvoting UserBean and whose extra is the liked FeedBean or
 * CommentBean. Event type 12291 with payload "upvotefeed" or "upvotecomment" triggers
 * autoRefresh(). A tap opens the feed behind that extra.
 */
package com.melmerel.android.view.msg;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melmerel.android.adapter.MsgMainAdapter;
import com.melmerel.android.adapter.MsgMainAdapter.MMItemType;
import com.melmerel.android.logic.api.API_Comment;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONArray;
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
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * 点赞消息列表页<br>
 */
public class MsgUpvoteListView extends BaseListView implements AdapterView.OnItemClickListener {

	/**
	 * 数据适配器<br>
	 */
	MsgMainAdapter adapter = new MsgMainAdapter(getContext());
	/** 页面参数中传入的用户 */
	UserBean currentUser;

	/**
	 * 初始化
	 */
	public MsgUpvoteListView(Context ctx, ViewParam param) {
		super(ctx, param);
	}

	/**
	 * 返回视图名称<br>
	 */
	public String getViewName() {
		return "MsgUpvoteListView";
	}

	/**
	 * Either upvote payload refreshes this list; any other value of obj is ignored.
	 */
	EventListener eventListener = new EventListener() {

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Object obj) {
			switch (eventType) {
			case 12291:
				if ("upvotefeed".equals(obj) || "upvotecomment".equals(obj)) {
					ptrLayout.autoRefresh();
				}
				break;
			}
		}

	};

	/**
	 * 初始化，绑定事件<br>
	 */
	@Override
	public void init() {
		super.init();
		currentUser = (UserBean) viewParam.data;
		// 绑定数据适配器
		adapter.ownerView = this;
		listView.setAdapter(adapter);
		// Footer视图加载前隐藏
		ptrLayout.setLoadMoreEnabled(false);
		// 绑定条目点击事件
		listView.setOnItemClickListener(new OnItemClickProxy(this));

		// Each register and addEventListener here pairs with the removal in onDetachedFromWindow.
		getController().register(this);
		// 注册事件通知
		EventManager.getInstance().addEventListener(12291, eventListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 注销事件通知
		EventManager.getInstance().removeEventListener(12291, eventListener);
	}

	/**
	 * 数据翻页请求<br>
	 */
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// page already points at the next page because the handler increments it after each reply
		// that reports more data.
		API_Comment.fetchUpvotedMe(page, pageSize, responseHandler, false);
	}

	/**
	 * 数据页
	 */
	int page = 0;

	/**
	 * 分页大小
	 */
	int pageSize = 20;

	/**
	 * 数据处理器<br>
	 */
	JSONResponse responseHandler = new JSONResponse() {
		@Override
		public void onResponse(JSONObject res, int resultCode, String message, boolean loginInvalid) {
			// Both indicators are reset before the result is checked, so an early return leaves
			// none running.
			hideContentState();
			ptrLayout.refreshComplete();
			ptrLayout.loadMoreFinish(false, false);
			// 填充数据 & 重置分页信息
			if (res == null || resultCode != 0)// 请求失败或无数据
			{
				// Error or network-error views appear only when the first page fails with the list
				// still empty.
				if (page == 0 && adapter.getCount() == 0) {
					ContentStateType errType = ContentStateType.LoadErr;
					// 网络错误
					if (resultCode == -2) {
						errType = ContentStateType.NetErr;
					}
					showContentState(errType, 0, null);
				}
				return;
			}
			int total = res.optInt("total");
			JSONArray jMsgs = res.optJSONArray("upvotes");// 列表
			ArrayList<ListStateItem> items = new ArrayList<>();
			// A missing or empty "upvotes" array gives an empty item list, which on page 0 shows
			// the Empty state below.
			if (jMsgs != null && jMsgs.length() > 0) {
				for (int i = 0; i < jMsgs.length(); i++) {
					try {
						final JSONObject obj = jMsgs.optJSONObject(i);
						// Any parse error, such as a null entry, drops just that entry because the
						// catch sits inside the loop.
						final UserBean user = new UserBean().fromJson(obj.optJSONObject("user"));
						final ListStateItem item = new ListStateItem(user, MMItemType.MSG_UPVOTE.ordinal());
						// A missing "time" is stored as 0.
						item.time = obj.optInt("time", 0);
						// "feed" is checked before "comment", so an entry carrying both becomes a
						// feed item.
						if (obj.has("feed"))
							item.extra = new FeedBean().parse(obj.optJSONObject("feed"));
						else if (obj.has("comment"))
							item.extra = new CommentBean().parse(obj.optJSONObject("comment"));
						// Entries with neither key, or whose parse gives null, are skipped and so
						// never reach onItemClick.
						if (item.extra != null)
							items.add(item);
					} catch (Exception e) {
					}
				}
			}
			// The first page replaces the list; later pages are appended and only notify a change.
			if (page == 0) {
				// 刷新数据
				adapter.clearItems();
				adapter.addItems(items);
				adapter.notifyDataSetInvalidated();
				// 无数据时显示空页面
				if (items == null || items.size() == 0) {
					showContentState(ContentStateType.Empty, 0, null);
				}
			} else {// 翻页数据
				adapter.addItems(items);
				adapter.notifyDataSetChanged();
			}
			// 还有下一页数据的条件：
			// 1.总数(total)大于分页大小(pageSize)
			// 2.页码 * 分页大小小于总数(total)
			// 3.loginInvalid为false
			if (pageSize < total && page * pageSize < total && !loginInvalid) {
				// With pageSize 20 and total 30, page 0 passes (20 < 30 and 0 < 30), so load-more
				// stays on and page becomes 1; a total of 0 or a loginInvalid reply keeps
				// load-more off.
				ptrLayout.loadMoreFinish(false, true);
				page++;
			} else {
				ptrLayout.loadMoreFinish(false, false);
			}
		}
	};

	/**
	 * 加载中、网络错误、等的样式<br>
	 */
	@Override
	protected void showContentState(ContentStateType type, int image, String message) {
		if (contentStateLayout != null) {
			// A blank message becomes a string resource only for the Empty state.
			String showMessage = StringUtil.isEmpty(message) && type == ContentStateType.Empty ? RT.getString(2131165205) : message;
			contentStateLayout.showState(type, image, showMessage);
		}
	}

	/**
	 * 内容状态视图回调<br>
	 * 非加载中、非空数据状态时重新刷新数据<br>
	 */
	@Override
	public void onContentStateClick(ContentStateType state, View contentView) {
		super.onContentStateClick(state, contentView);
		// 加载中、空数据时不刷新
		if (state == ContentStateType.Loading || state == ContentStateType.Empty)
			;
		else
			// 重新刷新数据
			refresh();
	}

	/**
	 * 下拉刷新开始时回调<br>
	 */
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// 重新加载第一页
		refresh();
	}

	/**
	 * 判断是否可以下拉刷新<br>
	 */
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Pulling is allowed only when listView itself can no longer scroll up.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	/**
	 * 刷新数据 && 重置<br>
	 * 请求数据回掉{@link #responseHandler}<br>
	 */
	@Override
	public void refresh() {
		// 尚未加载数据或列表为空时，显示Loading
		if (!isDataLoaded() || isContentStateShown()) {
			// Loading covers the screen on first use or over an empty or error state; existing
			// rows stay visible during a pull refresh.
			showContentState(ContentStateType.Loading, 0, null);
		}
		// 请求第一页、游标为0
		page = 0;
		// 尚未加载过数据时使用缓存
		boolean useCache = !isDataLoaded();
		// 请求数据
		API_Comment.fetchUpvotedMe(page, pageSize, responseHandler, useCache);

		// Loads the first page, passing true for the cache flag only while isDataLoaded() is
		// false.
		super.refresh();
	}

	/**
	 * 返回视图名称作为标识<br>
	 */
	@Override
	public Object getTag() {
		return getViewName();
	}

	/**
	 * 消息列表点击事件<br>
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ListStateItem lsi = (ListStateItem) parent.getAdapter().getItem(position);
			// Rows without a user or a parsed target are ignored.
			if (lsi == null || lsi.data == null || lsi.extra == null)
				return;
			// 需要打开的动态ID
			int feedId = 0;
			// A liked feed opens by its own id; a liked comment opens the feed it belongs to
			// through feedId.
			if (lsi.extra instanceof FeedBean)
				feedId = ((FeedBean) lsi.extra).id;
			else if (lsi.extra instanceof CommentBean)
				feedId = ((CommentBean) lsi.extra).feedId;
			// An id of 0 means no target was found, so nothing is opened.
			if (feedId != 0)
				ViewGT.openFeedDetail(getController(), feedId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
