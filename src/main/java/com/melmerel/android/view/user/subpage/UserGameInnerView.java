/*
 * Shows a profile subpage list of game cards inside a host that scrolls a shared header. init
 * hides the title bar and bottom view, turns off load-more, and inserts a blank header row sized
 * from viewParam.objectType with the pull-to-refresh header pinned to its bottom. refresh fills
 * the adapter with thirty TopicBean cards built in place, then defers to the base refresh. A tap
 * on a TopicBean row opens its detail through ViewGT.
 */
package com.melmerel.android.view.user.subpage;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.facebook.fresco.FrescoImageHelper;
import com.melmerel.android.R;
import com.melmerel.android.adapter.BaseBeanAdapter;
import com.melmerel.android.adapter.BaseBeanAdapter.BBItemType;
import com.melmerel.android.logic.bean.GameBean;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.InnerScrollHeader;
import com.melmerel.android.view.ViewGT;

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
import org.lorralix.widget.cobe.ptr.PtrUIHandler;

/**
 * 个人主页-游戏页面内容
 */
public class UserGameInnerView extends BaseListView implements AdapterView.OnItemClickListener,
		InnerScrollHeader {
	/**
	 * Set in init from viewParam.data; the cast throws unless the caller passed a UserBean.
	 */
	UserBean user;

	BaseBeanAdapter adapter = new BaseBeanAdapter(getContext());

	public RelativeLayout headerView;
	/**
	 * Pixel height of the blank header row, taken from viewParam.objectType; it is also the top
	 * padding of the state view, so messages sit below the header.
	 */
	int headerHeight = 0;

	PtrClassicRotateMoveHeader refreshHeader;

	int page = 0;
	int pageSize = 20;

	/**
	 * This handler does not update the list; refresh below never sends a request.
	 */
	JSONResponse responseHandler = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int code, String msg, boolean fromCache) {
			hideContentState();

			ptrLayout.refreshComplete();
			ptrLayout.loadMoreFinish(false, false);
		}
	};

	public UserGameInnerView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public View getView() {
		// Null until init has run.
		return headerView;
	}

	@Override
	protected void showContentState(ContentStateType contentState, int reqCode, String content) {
		if (contentStateLayout != null) {
			// 空列表且没有提示文字时使用默认文案
			if (StringUtil.isEmpty(content) && contentState == ContentStateType.Empty) {
				content = RT.getString(R.string.empty_list);
			}

			// 通知外部容器
			contentStateLayout.showState(contentState, reqCode, content);
		}
	}

	@Override
	public void onContentStateClick(ContentStateType state, View v) {
		super.onContentStateClick(state, v);

		// Only states other than Loading and Empty, such as LoadErr or NetErr, retry through
		// refresh.
		if (state != ContentStateType.Loading && state != ContentStateType.Empty)
			refresh();
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {

	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		refresh();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Checks listView rather than the passed content view, so a pull starts refreshing only
		// when the list is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void refresh() {
		page = 0;

		// 游戏
		ArrayList<TagBean> tags = new ArrayList<TagBean>();
		// One tag list is shared by all thirty GameBean objects, so changing it changes every
		// card.
		tags.add(new TagBean(0, "多人竞技", null));
		tags.add(new TagBean(0, "MOBA", null));
		tags.add(new TagBean(0, "推塔", null));
		tags.add(new TagBean(0, "女主播", null));

		ArrayList<ListStateItem> lists = new ArrayList<>();
		// 卡片
		for (int i = 0; i < 30; i++) {
			TopicBean card = new TopicBean();
			// Card ids run from 123000 to 123029.
			card.id = 123000 + i;
			card.hot = 238232;
			card.title = "王者荣耀";

			GameBean post = new GameBean();
			post.icon = FrescoImageHelper.getRandomImageUrl();
			post.tags = tags;

			card.game = post;

			// The GAME ordinal is the item type that BaseBeanAdapter gets with each row.
			lists.add(new ListStateItem(card, BBItemType.GAME.ordinal()));
		}

		adapter.updateItems(lists);

		// Invalidated rather than changed, so the list rebuilds its rows from the new items.
		adapter.notifyDataSetInvalidated();

		super.refresh();
	}

	@Override
	public String getViewName() {
		return "UserGameInnerView";
	}

	@Override
	public Object getTag() {
		// Overrides the View tag so the view name identifies this view.
		return this.getViewName();
	}

	@Override
	public void init() {
		super.init();

		user = (UserBean) viewParam.data;

		titleBar.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
		// Paging is off, so every refresh rebuilds the whole list.
		ptrLayout.setLoadMoreEnabled(false);

		// 设置 header
		headerHeight = viewParam.objectType;
		headerView = new RelativeLayout(getContext());
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				headerHeight));
		// The header is added before setAdapter, the order that ListView requires on older Android
		// releases.
		listView.addHeaderView(headerView);
		// 刷新头
		refreshHeader = new PtrClassicRotateMoveHeader(getContext());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; bottom alignment keeps the refresh header
		// just above the first list row.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		headerView.addView(refreshHeader, params);
		// Registering the header as a UI handler lets it animate as the pull progresses.
		ptrLayout.addPtrUIHandler((PtrUIHandler) refreshHeader);

		adapter.ownerView = this;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickProxy(this));

		if (contentStateLayout != null) {
			// Pushes state messages below the blank header row.
			contentStateLayout.stateView.setPadding(0, headerHeight, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// parent.getAdapter() wraps the header, so a tap on the header row yields no ListStateItem
		// and the null check skips it.
		ListStateItem bean = (ListStateItem) parent.getAdapter().getItem(position);
		if (bean != null && bean.data != null) {
			if (bean.data instanceof TopicBean) {
				ViewGT.openDetailForItem(getController(), bean.data);
			}
		}
	}

}
