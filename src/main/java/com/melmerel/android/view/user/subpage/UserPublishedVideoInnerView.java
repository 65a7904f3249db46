/*
 * Shows the user's published video posts in a grid that takes a header, with pull-to-refresh and
 * paged loading. init inflates the layout, binds views, makes this view the pull handler, and
 * always adds a header row to the grid before attaching gridAdapter. refresh and onLoadMore both
 * call fetchMyFeeds for "video" at the current page. responseHandler then replaces or appends grid
 * items, works out whether more pages remain and advances page. A tap opens the feed viewer at the
 * tapped post, or removes the post if it is flagged.
 */
package com.melmerel.android.view.user.subpage;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.adapter.VideoGridAdapter;
import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.bean.FeedBean;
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
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.GridViewWithHeaderAndFooter;
import org.lorralix.widget.cobe.PtrGridLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrClassicRotateMoveHeader;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrUIHandler;

/**
 * 个人主页-我发布的视频贴内容
 */
public class UserPublishedVideoInnerView extends BaseListView implements AdapterView.OnItemClickListener,
		InnerScrollHeader {
	UserBean user;

	private View toolbar;

	private ImageView backIcon;

	private TextView titleText;

	private TextView subtitleText;

	private ImageView rightIcon;

	private LinearLayout tabLayout;

	private GridViewWithHeaderAndFooter gridView;
	PtrGridLayout refreshLayout;
	private RelativeLayout headerContainer;
	VideoGridAdapter gridAdapter = new VideoGridAdapter(getContext());

	public RelativeLayout headerView;
	PtrClassicRotateMoveHeader refreshHeader;
	/**
	 * Pixel height of the header row from viewParam.objectType; a value of zero or less gives a
	 * zero-height header.
	 */
	int headerHeight = 0;


	/**
	 * Index of the next page to request: refresh resets it, and responseHandler raises it only
	 * when more remain.
	 */
	int page = 0;
	int pageSize = 20;
	private View emptyStateView;

	public UserPublishedVideoInnerView(Context context, ViewParam param) {
		super(context, param);
	}

	/**
	 * Must run after setContentView in init, since the ids come from user_published_video_content.
	 */
	private void bindViews() {
		toolbar = (View) findViewById(R.id.toolbar);
		backIcon = (ImageView) findViewById(R.id.back_icon);
		titleText = (TextView) findViewById(R.id.title_text);
		subtitleText = (TextView) findViewById(R.id.subtitle_text);
		rightIcon = (ImageView) findViewById(R.id.right_icon);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
		refreshLayout = (PtrGridLayout) findViewById(R.id.pull_refresh_grid);
		headerContainer = (RelativeLayout) findViewById(R.id.header_container);
		emptyStateView = (View) findViewById(R.id.empty_state_view);
	}

	@Override
	public View getView() {
		// Never null after init, because both header branches create headerView.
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

		// Only error states such as LoadErr or NetErr retry; Loading and Empty clicks do nothing
		// more.
		if (state != ContentStateType.Loading && state != ContentStateType.Empty)
			refresh();
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {


		// Fetches the page that the last successful response moved to.
		API_Feed.fetchMyFeeds(user.userId,"video", page, pageSize, responseHandler, false);

	}

	@Override
	public void onRefreshBegin(PtrFrameLayout arg0) {
		refresh();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout arg0, View arg1, View arg2) {
		// Checks gridView, so a pull refreshes only when the grid is at its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(arg0, gridView, arg2);
	}

	@Override
	public void refresh() {
		boolean reLoad = false;

		// The loading state appears only on the first load or over an existing state view, so
		// pulling over loaded posts keeps the grid visible.
		if (!this.isDataLoaded() || this.isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}

		page = 0;

		// The last flag is true until data has loaded once, and false afterwards.
		API_Feed.fetchMyFeeds(user.userId,"video", page, pageSize, responseHandler,
				!this.isDataLoaded() ? true : reLoad);

		super.refresh();
	}

	JSONResponse responseHandler = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int code, String msg, boolean fromCache) {
			hideContentState();

			refreshLayout.refreshComplete();

			boolean canLoadMore = false;
			// Load-more is closed before parsing, so it stays closed on the error path; the
			// success path calls again with the result.
			refreshLayout.loadMoreFinish(false, canLoadMore);
			do {

				if (response == null || code != 0) {
					break;
				}
				int total = response.optInt("total");
				ArrayList<FeedBean> beans = FeedBean.parseList(response.optJSONArray("feeds"));

				ArrayList<ListStateItem> items = new ArrayList<>();

				if (beans != null) {
					// 转化成 item
					for (FeedBean bean : beans) {
						items.add(new ListStateItem(bean, 0));
					}
				}

				if (page == 0) {
					// Page 0 clears the adapter before updateItems so it replaces what was shown;
					// later pages call updateItems without clearing.
					gridAdapter.clearItems();
					gridAdapter.updateItems(items);
					gridAdapter.notifyDataSetInvalidated();
					if (items == null || items.size() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					gridAdapter.updateItems(items);
					gridAdapter.notifyDataSetChanged();
				}

				// With pageSize 20 and total 20, the first test fails, so load-more stays off and
				// page stays 0; with total 45, pages 0 to 2 each advance page.
				if (pageSize < total && (page*pageSize) < total && !fromCache) {
					canLoadMore = true;
				}

				refreshLayout.loadMoreFinish(false, canLoadMore);

				// 页面自增
				if (canLoadMore) {
					page++;
				}

				return;
			} while (false);

			// Only an empty first page shows an error state, with code -2 choosing NetErr; a
			// failed later page just leaves load-more closed.
			if (page == 0 && gridAdapter.getCount() == 0) {
				ContentStateType type = ContentStateType.LoadErr;

				if (code == -2) {
					type = ContentStateType.NetErr;
				}

				showContentState(type, 0, null);
			}

		}
	};

	@Override
	public String getViewName() {
		return "UserPublishedVideoInnerView";
	}

	@Override
	public Object getTag() {
		return this.getViewName();
	}

	@Override
	public void init() {
		super.setContentView(R.layout.user_published_video_content);

		bindViews();

		user = (UserBean) viewParam.data;

		// The cast requires this view to implement CodePullHandler; refreshLayout then calls back
		// into this view.
		refreshLayout.setPullHandler((CodePullHandler) this);

		tabLayout.setVisibility(View.GONE);
		emptyStateView.setVisibility(View.GONE);

		// 设置 header
		headerHeight = viewParam.objectType;
		if (headerHeight > 0) {
			headerView = new RelativeLayout(getContext());
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					headerHeight));
			// The header goes in before setAdapter, as a grid that takes headers requires.
			gridView.addHeaderView(headerView);
			// 刷新头
			refreshHeader = new PtrClassicRotateMoveHeader(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			headerView.addView(refreshHeader, params);
			refreshLayout.addPtrUIHandler((PtrUIHandler) refreshHeader);


			if (contentStateLayout != null) {
				// Moves state messages below the header row.
				contentStateLayout.stateView.setPadding(0, headerHeight, 0, 0);
			}
		}else{
			headerView = new RelativeLayout(getContext());
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					0));
			gridView.addHeaderView(headerView);
		}


		gridAdapter.ownerView = this;

		gridView.setAdapter(gridAdapter);

		// The proxy wraps this view's onItemClick.
		gridView.setOnItemClickListener(new OnItemClickProxy(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try
		{
			ListStateItem bean = (ListStateItem) gridAdapter.getItem(position);

			if (bean != null && bean.data != null) {

				if (bean.data instanceof FeedBean) {
					FeedBean cBean = (FeedBean) bean.data;
					ArrayList<ListStateItem> all = gridAdapter.getItems();
					// A flagged post shows a toast and is removed instead of opening.
					if (cBean.flagged)
					{
						ToastHelper.show("内容不存在");
						gridAdapter.removeItem(bean);
						gridAdapter.notifyDataSetChanged();
					}
					else
					{
						// The index in the adapter's full list lets the viewer start at the tapped
						// post.
						int p = all.indexOf(bean);

						// 打开
						ViewGT.openFeedBucketFromItems(getController(), all, p);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure during the tap is printed and the tap is ignored.
			e.printStackTrace();
		}
	}

}
