/*
 * Paged list of topics under one tag. init inflates all_topic_in_tag, makes this view the pull
 * handler and item-click target, disables load-more and takes the TagBean from viewParam.data.
 * refresh resets pageIndex to 0 and asks API_Tag.getTagTopics for the first page, while onLoadMore
 * asks for the page at the current pageIndex. Both answers go to responseCallback, which replaces
 * or appends items, shows the error or empty state, and moves pageIndex forward only while more
 * data remains.
 */
package com.melmerel.android.view.topic;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melmerel.android.R;
import com.melmerel.android.adapter.BaseBeanAdapter;
import com.melmerel.android.logic.api.API_Tag;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class AllTopicInTagView extends BaseListView implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	// UI
	RelativeLayout headerLayout;
	/**
	 * Field initializers run after the BaseListView constructor returns, so getContext() is
	 * already set here.
	 */
	BaseBeanAdapter topicAdapter = new BaseBeanAdapter(getContext());
	int pageIndex = 0;
	int pageSize = 20;
	// 传入的专题对象
	TagBean tagBean;

	public AllTopicInTagView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	JSONResponse responseCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject json, int errCode, String errMsg,
				boolean cached) {

			// Both pull indicators are closed on every answer, success or failure, before anything
			// else happens.
			hideContentState();
			ptrLayout.refreshComplete();
			ptrLayout.loadMoreFinish(false, false);

			if (json == null || errCode != 0) {
				// An error takes over the screen only on a first-page load into an empty list:
				// errCode -2 shows NetErr and any other code shows LoadErr. Otherwise the items
				// already shown stay and the error is ignored.
				if (pageIndex == 0 && topicAdapter.getCount() == 0) {
					ContentStateLayout.ContentStateType stateType = errCode == -2 ? ContentStateLayout.ContentStateType.NetErr
							: ContentStateLayout.ContentStateType.LoadErr;
					showContentState(stateType, 0, null);
				}
				return;
			}

			long totalCount = json.optLong("total");
			ArrayList<TopicBean> list = TopicBean.parseList(json
					.optJSONArray("topics"));
			ArrayList<ListStateItem> dataItems = new ArrayList<ListStateItem>();
			if (list != null) {
				for (TopicBean topic : list) {
					dataItems.add(new ListStateItem(topic,
							BaseBeanAdapter.BBItemType.TOPIC.ordinal()));
				}
			}

			// Page 0 comes from refresh, so its items replace the list, and an empty result shows
			// the Empty state. Later pages are appended.
			if (pageIndex == 0) {
				topicAdapter.clearItems();
				topicAdapter.addItems(dataItems);
				topicAdapter.notifyDataSetInvalidated();
				if (dataItems == null || dataItems.size() == 0) {
					showContentState(ContentStateLayout.ContentStateType.Empty, 0,
							null);
				}
			} else {
				topicAdapter.addItems(dataItems);
				topicAdapter.notifyDataSetChanged();
			}

			// With pageSize 20 and total 45, after page 0 both 20<45 and 0<45 hold, so pageIndex
			// becomes 1. After page 2, 40<45 still holds and pageIndex becomes 3; a load at page 3
			// gives 60<45, which is false. A total of 20 or less, or a cached answer, never allows
			// more.
			boolean hasMoreData = pageSize < totalCount
					&& pageIndex * pageSize < totalCount && !cached;
			ptrLayout.loadMoreFinish(false, hasMoreData);
			if (hasMoreData) {
				pageIndex++;
			}
		}
	};

	/**
	 * 更新列表状态
	 * 
	 * @param type
	 *            状态类型
	 * @param imgRscId
	 *            状态图标资源ID
	 * @param tipMsg
	 *            提示语
	 */
	@Override
	protected void showContentState(final ContentStateLayout.ContentStateType type,
			final int imgRscId, String tipMsg) {

		if (contentStateLayout != null) {
			// 默认提醒消息
			String defTipMsg;
			// The tag-specific no-data text is used only for the Empty state when no tip is given;
			// any other state gets tipMsg as passed. Nothing is shown if contentStateLayout is
			// null.
			if (StringUtil.isEmpty(tipMsg) && type == ContentStateLayout.ContentStateType.Empty) {
				defTipMsg = RT
						.getString(R.string.alltopic_in_tag_list_nodata_tips);
			} else {
				defTipMsg = tipMsg;
			}

			contentStateLayout.showState(type, imgRscId, defTipMsg);
		}
	}

	@Override
	public void onContentStateClick(ContentStateLayout.ContentStateType type, View container) {
		super.onContentStateClick(type, container);
		// Tapping a NetErr or LoadErr state reloads; tapping Loading or Empty does nothing beyond
		// the base class.
		if (type != ContentStateLayout.ContentStateType.Loading && type != ContentStateLayout.ContentStateType.Empty) {
			refresh();
		}
	}

	// PULL

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		API_Tag.getTagTopics(tagBean.id, pageIndex,
					pageSize, responseCallback, false);
	}
	@Override
	public void onRefreshBegin(PtrFrameLayout in) {
		refresh();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout in, View content,
			View header) {
		// Checks listView against the header, rather than the content view passed in.
		return PtrDefaultHandler.checkContentCanBePulledDown(in, listView, header);
	}

	// LOAD DATA
	@Override
	public void refresh() {
		// The Loading state covers the screen only on the first load or when a state is already
		// showing, so a pull with data on screen keeps the list visible.
		if (!isDataLoaded()) {
			showContentState(ContentStateLayout.ContentStateType.Loading, 0,
					null);
		} else if (isContentStateShown()) {
			showContentState(ContentStateLayout.ContentStateType.Loading, 0,
					null);
		}
		pageIndex = 0;
		// The last argument stays true until data has been loaded once.
		API_Tag.getTagTopics(tagBean.id, pageIndex,
				pageSize, responseCallback, !isDataLoaded());

		super.refresh();
	}

	@Override
	public String getViewName() {
		return "AllTopicInTagView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		setContentView(R.layout.all_topic_in_tag);

		// 初始化控件
		initListView();

		headerLayout = (RelativeLayout) findViewById(R.id.search_entrance_layout);
		headerLayout.setOnClickListener(this);

		// This view supplies onRefreshBegin, checkCanDoRefresh and onLoadMore to the pull layout.
		ptrLayout.setPullHandler((CodePullHandler) this);
		topicAdapter.ownerView = this;
		listView.setAdapter(topicAdapter);

		// 点击事件监听
		ptrLayout.setLoadMoreEnabled(false);
		listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));

		// tagBean is set only here. refresh and onLoadMore read tagBean.id, so they must run
		// after init.
		tagBean = (TagBean) viewParam.data;

	}

	@Override
	public void onClick(View v) {
		if (!ClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.search_entrance_layout:
				ViewGT.openSearch(getController(), null);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The item is cast to ListStateItem, and null items or items with no data are skipped.
			// Any exception, such as a failed cast, is printed rather than thrown.
			ListStateItem item = (ListStateItem) parent.getAdapter().getItem(
					position);
			if (item != null && item.data != null) {
				ViewGT.openDetailForItem(getController(), item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
