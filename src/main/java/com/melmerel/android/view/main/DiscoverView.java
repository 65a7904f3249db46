/*
 * Builds the discover feed screen: a pull-to-refresh RecyclerView whose adapter carries a banner
 * ticker, a container of recommendation column headers and an extra box above a paged list of hot
 * feed items. init must run before refresh, because refresh uses the adapter and headers that init
 * creates. Each refresh issues two independent requests: API_Discover.fetchRecommend for banners
 * and columns, answered in DiscoverResponse, and a DL_HotFeedList reload whose pages arrive in
 * LoaderCallback. Both responses hide the loading state and end the refresh animation. Item clicks
 * open the feed at its index in the shared loader, and load-more pulls further pages from that
 * same loader.
 */
package com.melmerel.android.view.main;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.adapter.LinearArticleAdapter;
import com.melmerel.android.logic.LinkScheme;
import com.melmerel.android.logic.api.API_Discover;
import com.melmerel.android.logic.bean.BannerBean;
import com.melmerel.android.logic.bean.ColumnBean;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.loader.DL_HotFeedList;
import com.melmerel.android.logic.loader.DataLoader;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.header.HotGameHeader;
import com.melmerel.android.view.header.HotTagsHeader;
import com.melmerel.android.view.header.RecommendTopicHeader;
import com.melmerel.android.view.header.RecommendUserHeader;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.TickerHeader;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrHandler;

public class DiscoverView extends BaseView implements View.OnClickListener {
	/**
	 * Rows are ListStateItem wrappers around the loader's objects, built in LoaderCallback;
	 * headers are added on top in initHeaders.
	 */
	LinearArticleAdapter articleAdapter;
	PtrClassicFrameLayout refreshLayout;
	
	private View statusView;
	private ImageView iconView;
	private TextView titleText;
	private TextView skipText;
	private ImageView headerImage;
	private LinearLayout headerLayout;
	private RecyclerView recyclerView;
	private RelativeLayout topLayout;
	private View loadingView;
	private View entryView;
	
	TickerHeader bannerHeader;
	/**
	 * Both lists are replaced wholesale by each successful DiscoverResponse and then pushed into
	 * the banner and column headers.
	 */
	ArrayList<BannerBean> banners;
	ArrayList<ColumnBean> columns;
	
	/**
	 * Vertical holder emptied and rebuilt by refreshColumnHeaders, one child per usable column.
	 */
	LinearLayout headerContainer;
	/**
	 * Inflated once in initHeaders and not updated anywhere in this class.
	 */
	View headerExtra;
	
	public DiscoverView(Context context, ViewParam params) {
		super(context, params);
	}

	private void initViews() {
		statusView = findViewById(R.id.view_status_bar);
		iconView = (ImageView) findViewById(R.id.title_icon);
		titleText = (TextView) findViewById(R.id.title_text);
		skipText = (TextView) findViewById(R.id.skip_text);
		headerImage = (ImageView) findViewById(R.id.header_image);
		headerLayout = (LinearLayout) findViewById(R.id.header_layout);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.cobe_refresh_layout);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		loadingView = findViewById(R.id.top_loading);
		entryView = findViewById(R.id.search_layout);
	}
	
	@Override
	public void refresh() {
		// The full loading state covers the screen only before the first data or while a content
		// state is already shown; otherwise the current list stays visible during a background
		// refresh.
		if (!isDataLoaded() || isContentStateShown()) {
			showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
		}
		API_Discover.fetchRecommend(discoverResponse, !isDataLoaded());
		
		// Load-more is paused while page one reloads, so scrolling cannot request the next page of
		// the old list; LoaderCallback re-enables it when the loader reports more pages.
		articleAdapter.setEnableLoadMore(false);
		// The loader is created on the first refresh and kept afterwards, so its callback is
		// registered only once and later refreshes reuse it.
		if (dataLoader == null) {
			dataLoader = new DL_HotFeedList();
			dataLoader.addCallback(loaderCallback);
		}
		dataLoader.reload(false);
		super.refresh();
	}

	@Override
	public String getViewName() {
		return "DiscoverView";
	}

	public void initHeaders() {
		bannerHeader = new TickerHeader(getContext(), R.layout.simplepage_layout_banner);
		bannerHeader.setPageChangeHandle(bannerHandle);
		bannerHeader.setRatio(2.5f);
		
		// Header order follows the add order: banner first, then the column container, then the
		// extra box.
		articleAdapter.addHeaderView(bannerHeader);
		
		headerContainer = new LinearLayout(getContext());
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		articleAdapter.addHeaderView(headerContainer);
		
		headerExtra = LayoutInflater.from(getContext()).inflate(R.layout.headercolumn_recommend_extra_box, null);
		articleAdapter.addHeaderView(headerExtra);
	}
	
	TickerHeader.TickerheaderHandle bannerHandle = new BannerHandle(this);
	
	public void refreshBanner() {
		bannerHeader.setData(banners);
	}
	
	JSONResponse discoverResponse = new DiscoverResponse(this);
	
	public void refreshColumnHeaders() {
		// All column headers are discarded and rebuilt from scratch, so repeated responses never
		// stack duplicate headers.
		headerContainer.removeAllViews();
		if (columns != null) {
			for (ColumnBean column : columns) {
				// Null columns and columns without items are skipped; for example columns [type 2
				// with 3 items, type 1 with 0 items] yield only a game header.
				if (column == null || column.items == null || column.items.size() <= 0) continue;
				
				// Types 1 to 4 map to topic, game, user and tag headers; other types are ignored.
				// Each header is added before setData.
				switch (column.type) {
					case 1:
						RecommendTopicHeader topicHeader = new RecommendTopicHeader(getContext());
						headerContainer.addView(topicHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						topicHeader.setData(column, 0, null);
						break;
					case 2:
						HotGameHeader gameHeader = new HotGameHeader(getContext());
						headerContainer.addView(gameHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						gameHeader.setData(column, 0, null);
						break;
					case 3:
						RecommendUserHeader userHeader = new RecommendUserHeader(getContext());
						headerContainer.addView(userHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						userHeader.setData(column, 0, null);
						break;
					case 4:
						HotTagsHeader tagHeader = new HotTagsHeader(getContext());
						headerContainer.addView(tagHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						tagHeader.setData(column, 0, null);
						break;
				}
				
			}
		}
	}
	
	@Override
	public Object getTag() {
		return getViewName();
	}
	
	PtrHandler refreshHandler = new RefreshHandler(this);
	
	@Override
	public void init() {
		setContentView(R.layout.view_discover);
		initViews();
		
		entryView.setOnClickListener(this);
		
		refreshLayout.setPtrHandler(refreshHandler);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		
		// With no item animator, setNewData and remove redraw rows without animating them.
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		
		articleAdapter = new LinearArticleAdapter(R.layout.jworkview_recommend_item);
		recyclerView.setAdapter(articleAdapter);
		
		articleAdapter.setOnItemClickListener(itemClickListener);
		articleAdapter.setEnableLoadMore(true);
		// Load-more is requested through loadMoreListener once the list scrolls within about five
		// items of its end.
		articleAdapter.setPreLoadNumber(5);
		articleAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
		
		// Must follow adapter creation, since initHeaders adds its headers to articleAdapter.
		initHeaders();
	}
	
	BaseQuickAdapter.OnItemClickListener itemClickListener = new ItemClickListener(this);
	
	DataLoader dataLoader;
	DataLoader.DlCallback loaderCallback = new LoaderCallback(this);
	
	BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new LoadMoreListener(this);
	
	/**
	 * If the list is already at its top this starts a pull refresh; otherwise it only jumps to the
	 * first row without refreshing.
	 */
	public void scrollToTopOrRefresh() {
		if (PtrDefaultHandler.checkContentCanBePulledDown(refreshLayout, recyclerView, null)) {
			refreshLayout.autoRefresh();
		} else {
			recyclerView.scrollToPosition(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_layout:
				ViewGT.openSearch(getController(), null);
				break;
		}
	}

	static class RefreshHandler implements PtrHandler {

		final DiscoverView owner;

		RefreshHandler(DiscoverView view) {
			owner = view;
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout ptrframelayout, View view,
				View view1) {
			return PtrDefaultHandler.checkContentCanBePulledDown(ptrframelayout, view, view1);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout ptrframelayout) {
			// Pull-to-refresh reuses refresh(), which reloads recommendations and the first feed page. Both
			// responses call refreshComplete.
			owner.refresh();
		}
	}

	static class ItemClickListener implements BaseQuickAdapter.OnItemClickListener {

		final DiscoverView owner;

		ItemClickListener(DiscoverView view) {
			owner = view;
		}

		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int p) {
			try {
				DLOG.debug("devtrace", "mOnItemClickListener p=" + p);
				// Each data item is a ListStateItem wrapping a FeedBean, as LoaderCallback builds
				// them; a different type throws and is caught below.
				ListStateItem sitem = (ListStateItem) adapter.getItem(p);
				FeedBean feed = (FeedBean) sitem.data;
				// The loader index is used instead of p because flagged items are removed from the
				// adapter only, so adapter positions drift from the loader's list after a removal.
				int realIndex = owner.dataLoader.getItems().indexOf(feed);
				// A flagged feed is shown a toast and removed from the list rather than opened.
				if (feed.flagged) {
					ToastHelper.show("\u5185\u5BB9\u4E0D\u5B58\u5728");
					owner.articleAdapter.remove(p);
					owner.articleAdapter.notifyDataSetChanged();
				} else {
					ViewGT.openFeedBucketAt(owner.getController(),
							owner.dataLoader, realIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static class LoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {

		final DiscoverView owner;

		LoadMoreListener(DiscoverView view) {
			owner = view;
		}

		@Override
		public void onLoadMoreRequested() {
			// Load-more before refresh has created the loader is ignored.
			if (owner.dataLoader != null) {
				owner.dataLoader.loadMore();
			}
		}
	}

	static class BannerHandle
		implements TickerHeader.TickerheaderHandle {

		/**
		 * Padding and corner radius are converted once in the constructor from 15dp and 8dp.
		 */
		int horizontalPadding;
		int cornerRadius;
		final DiscoverView owner;

		@Override
		public View getPagerView(TickerHeader.TickerPagerViewAdapter adapter, int index, View view, ViewGroup container) {
			return view;
		}

		@Override
		public View getView(RDBaseAdapter adapter, int index,
							View view, ViewGroup container) {
			RelativeLayout pageLayout = null;
			// A page is built only when no view is recycled; the image view is always its only
			// child, which getChildAt(0) below relies on.
			if (view == null) {
				pageLayout = new RelativeLayout(owner.getContext());
				pageLayout.setBackgroundResource(2131361819);
				// Width -1 is MATCH_PARENT; the height follows the banner header's page height.
				pageLayout.setLayoutParams(new Gallery.LayoutParams(-1, owner.bannerHeader.getPageHeight()));
				SimpleDraweeView sdv = FrescoImageHelper.createView(owner.getContext());
				pageLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
				// The image fills the page inside the horizontal padding set above.
				pageLayout.addView(sdv, -1, -1);
			} else {
				pageLayout = (RelativeLayout) view;
			}
			SimpleDraweeView sdv = (SimpleDraweeView) pageLayout.getChildAt(0);
			String img = ((BannerBean) adapter.getItem(index)).cover;
			FrescoParam param = new FrescoParam(img, FrescoParam.QiniuParam.Z_MAX_L);
			param.setRoundedCornerRadius(cornerRadius);
			param.DefaultImageID = R.drawable.cover_default;
			FrescoImageHelper.getImage(param, sdv, null);
			return pageLayout;
		}

		@Override
		public void onHeaderClick(Object obj, View view) {
			try {
				// Clicks whose object is null or not a BannerBean are ignored.
				if (obj != null && (obj instanceof BannerBean)) {
					BannerBean banner = (BannerBean) obj;
					LinkScheme.openLink(owner.getContext(), banner.link, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		BannerHandle(DiscoverView view) {
			owner = view;
			horizontalPadding = PhoneUtil.dip2px(15F, owner.getContext());
			cornerRadius = PhoneUtil.dip2px(8F, owner.getContext());
		}
	}

	static class DiscoverResponse implements JSONResponse {

		final DiscoverView owner;

		DiscoverResponse(DiscoverView view) {
			owner = view;
		}

		@Override
		public void onResponse(JSONObject joresponse, int errcode, String errmsg,
				boolean iscache) {
			// Runs before the errcode check, so the loading state and pull indicator are cleared
			// on failure too.
			owner.hideContentState();
			owner.refreshLayout.refreshComplete();
			// On error the previous banners and columns are kept and the headers are not touched.
			if (errcode == 0) {
				JSONArray jabanner = joresponse.optJSONArray("banner");
				owner.banners = BannerBean.parseList(jabanner);
				JSONArray jaColumns = joresponse.optJSONArray("columns");
				owner.columns = ColumnBean.parseList(jaColumns);
				owner.refreshBanner();
				owner.refreshColumnHeaders();
			}
		}
	}

	static class LoaderCallback implements DataLoader.DlCallback {

		final DiscoverView owner;

		LoaderCallback(DiscoverView view) {
			owner = view;
		}

		@Override
		public void onLoaded(DataLoader loader, int errcode, String errmsg,
				int method, int curPage, ArrayList result) {
			owner.hideContentState();
			owner.refreshLayout.refreshComplete();
			if (errcode == 0) {
				// Each loaded object is wrapped with state 0 so the adapter holds ListStateItem
				// rows.
				ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
				if (result != null) {
					for (Iterator iterator = result.iterator(); iterator
							.hasNext();) {
						Object object = iterator.next();
						items.add(new ListStateItem(object, 0));
					}

				}
				// Method 0 replaces the whole list; any other method appends the new page after
				// the existing rows.
				if (method == 0) {
					owner.articleAdapter.setNewData(items);
					if (result != null && result.size() == 0) {

					}
				} else {
					owner.articleAdapter.addData(items);
				}
				// With more pages, load-more is re-enabled (refresh paused it) and the footer is
				// reset; otherwise loadMoreEnd(true) ends paging with the end footer hidden.
				if (loader.canLoadMore()) {
					owner.articleAdapter.setEnableLoadMore(true);
					owner.articleAdapter.loadMoreComplete();
				} else {
					owner.articleAdapter.loadMoreEnd(true);
				}
			} else {
				// On error the current rows stay and the footer shows the load-more failure state.
				owner.articleAdapter.loadMoreFail();
			}
		}
	}
}
