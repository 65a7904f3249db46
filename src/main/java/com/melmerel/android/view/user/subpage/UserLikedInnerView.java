/*
 * Shows the posts a user has upvoted in a RecyclerView with pull-to-refresh and paged loading.
 * init inflates the layout, binds views, connects ptrHandler, itemClickListener and
 * loadMoreListener, then adds the spacer header. refresh and loadMoreListener both call
 * fetchMyUpvotes with the shared filter, page and pageSize. responseHandler then replaces or
 * appends adapter items, decides whether more pages remain and advances page. The fields page,
 * filter and articleAdapter are the state these callbacks share.
 */
package com.melmerel.android.view.user.subpage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.R;
import com.melmerel.android.adapter.LinearArticleAdapter;
import com.melmerel.android.logic.api.API_Comment;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.InnerScrollHeader;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrClassicRotateMoveHeader;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrHandler;
import org.lorralix.widget.cobe.ptr.PtrUIHandler;

/**
 * 个人主页-赞过的贴子
 */
public class UserLikedInnerView extends BaseView implements InnerScrollHeader {
	UserBean user;

	public RelativeLayout headerView;
	int headerHeight = 0;
	PtrClassicRotateMoveHeader refreshHeader;

	/**
	 * Index of the next page to request: refresh resets it to 0, and responseHandler raises it
	 * only when more results remain.
	 */
	int page = 0;
	int pageSize = 20;

	/**
	 * Sent unchanged with every fetchMyUpvotes call.
	 */
	String filter = "all";

	private View toolbar;

	private ImageView backIcon;

	private TextView titleText;

	private TextView subtitleText;

	private ImageView rightIcon;

	private LinearLayout tabLayout;

	private RecyclerView recyclerView;
	PtrClassicFrameLayout pullRefreshLayout;
	private RelativeLayout headerContainer;

	private View emptyStateView;

	LinearArticleAdapter articleAdapter;

	public UserLikedInnerView(Context context, ViewParam param) {
		super(context, param);
	}

	/**
	 * Must run after setContentView, since the ids come from user_liked_inner_content.
	 */
	private void bindViews() {
		toolbar = (View) findViewById(R.id.toolbar);
		backIcon = (ImageView) findViewById(R.id.back_icon);
		titleText = (TextView) findViewById(R.id.title_text);
		subtitleText = (TextView) findViewById(R.id.subtitle_text);
		rightIcon = (ImageView) findViewById(R.id.right_icon);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pull_refresh_view);
		headerContainer = (RelativeLayout) findViewById(R.id.header_container);
		emptyStateView = (View) findViewById(R.id.empty_state_view);
	}

	/**
	 * Runs only for a positive height; otherwise headerView stays null and getView returns null.
	 * It adds to articleAdapter, so init calls it last.
	 */
	private void setupHeader() {
		// 设置 header
		headerHeight = viewParam.objectType;
		if (headerHeight > 0) {
			headerView = new RelativeLayout(getContext());
			LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
			headerView.setLayoutParams(headerParams);
			// 刷新头
			refreshHeader = new PtrClassicRotateMoveHeader(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			headerView.addView(refreshHeader, params);
			pullRefreshLayout.addPtrUIHandler((PtrUIHandler) refreshHeader);


			articleAdapter.addHeaderView(headerView);


			if (contentStateLayout != null) {
				// Moves state messages below the spacer header.
				contentStateLayout.stateView.setPadding(0, headerHeight, 0, 0);
			}
		}
	}

	@Override
	public View getView() {
		return headerView;
	}

	PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			refresh();
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Refresh starts only when the content view can no longer scroll up.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
	};

	@Override
	public void refresh() {
		boolean reLoad = false;

		// The loading state appears only on the first load or when a state view is already up, so
		// a pull over existing posts keeps them visible.
		if (!this.isDataLoaded() || this.isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}

		page = 0;

		// Load-more stays off while page 0 is fetched; responseHandler turns it back on when more
		// pages remain.
		articleAdapter.setEnableLoadMore(false);
		// The last flag is true until the view has loaded data, and false afterwards.
		API_Comment.fetchMyUpvotes(user.userId, filter, page, pageSize, responseHandler,
				!this.isDataLoaded() ? true : reLoad);

		super.refresh();
	}

	BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			try
			{
				DLOG.debug("samplecoder","mOnItemClickListener p="+position);
				// The full data list and the tapped item's index in it are handed to the feed
				// viewer, so it opens at the tapped post.
				ArrayList<ListStateItem> all = (ArrayList<ListStateItem>) articleAdapter.getData();
				ListStateItem sitem = (ListStateItem)adapter.getItem(position);
				FeedBean item = (FeedBean)(sitem.data);
				int p = all.indexOf(sitem);
				// A flagged post is not opened: a toast appears and the post is removed from the
				// adapter.
				if (item.flagged) {
					ToastHelper.show("内容不存在");
					articleAdapter.remove(p);
					articleAdapter.notifyDataSetChanged();
				} else {
					ViewGT.openFeedBucketFromItems(getController(), all, p);
				}
			}
			catch (Exception e)
			{
				// Any failure, such as a null item or a non-FeedBean payload, is printed and the
				// tap is ignored.
				e.printStackTrace();
			}

		}

	};

	BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {

			// Requests the current page, which responseHandler has already moved past the last
			// loaded one.
			API_Comment.fetchMyUpvotes(user.userId, filter, page, pageSize, responseHandler, false);

		}
	};

	JSONResponse responseHandler = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int code, String msg, boolean fromCache) {
			hideContentState();

			pullRefreshLayout.refreshComplete();

			boolean canLoadMore = false;

			do {

				// The do/while(false) lets break jump to the error handling after the loop, while
				// the success path returns.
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

				// Page 0 replaces the list and shows the Empty state when no posts came back;
				// later pages append.
				if (page == 0) {
					articleAdapter.setNewData(items);
					if (items == null || items.size() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					articleAdapter.addData(items);
				}

				// With pageSize 20 and total 45, the pages 0, 1 and 2 each raise page, and page
				// 3's response stops because 60 is not below 45. A total of 20 or fewer never
				// enables load-more, and a cached response never advances page.
				if (pageSize < total && (page*pageSize) < total && !fromCache) {
					canLoadMore = true;
				}
				if(canLoadMore) {
					articleAdapter.setEnableLoadMore(true);
					articleAdapter.loadMoreComplete();
				}else {
					articleAdapter.loadMoreEnd(true);
				}
				// 页面自增
				if (canLoadMore) {
					page++;
				}

				return;
			} while (false);

			// An empty first page shows a full error state, with code -2 choosing NetErr;
			// otherwise the load-more footer is set to failed.
			if (page == 0 && articleAdapter.getData().size() == 0) {
				ContentStateType type = ContentStateType.LoadErr;

				if (code == -2) {
					type = ContentStateType.NetErr;
				}

				showContentState(type, 0, null);
					articleAdapter.setEnableLoadMore(false);
			} else {
				articleAdapter.loadMoreFail();
			}


		}
	};

	@Override
	public String getViewName() {
		return "UserLikedInnerView";
	}

	@Override
	public Object getTag() {
		return this.getViewName();
	}

	@Override
	public void init() {
		// Must come before bindViews, which looks up views in this layout.
		setContentView(R.layout.user_liked_inner_content);

		bindViews();

		user = (UserBean) viewParam.data;

		tabLayout.setVisibility(View.GONE);
		emptyStateView.setVisibility(View.GONE);

		pullRefreshLayout.setPtrHandler(ptrHandler);

		// Without an item animator, setNewData and remove swap rows without animation.
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(),
				LinearLayoutManager.VERTICAL, false));

		articleAdapter = new LinearArticleAdapter(R.layout.listview_item_liked);
		recyclerView.setAdapter(articleAdapter);

		articleAdapter.setOnItemClickListener(itemClickListener);
		articleAdapter.setEnableLoadMore(true);
		// Load-more is requested when the list scrolls within five items of its end.
		articleAdapter.setPreLoadNumber(5);
		articleAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);

		setupHeader();
	}


}
