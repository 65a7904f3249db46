package com.melmerel.android.view.main;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.R;
import com.melmerel.android.adapter.LinearArticleAdapter;
import com.melmerel.android.logic.api.API_Discover;
import com.melmerel.android.logic.bean.BannerBean;
import com.melmerel.android.logic.bean.ColumnBean;
import com.melmerel.android.logic.loader.DL_HotFeedList;
import com.melmerel.android.logic.loader.DataLoader;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.header.HotGameHeader;
import com.melmerel.android.view.header.HotTagsHeader;
import com.melmerel.android.view.header.RecommendTopicHeader;
import com.melmerel.android.view.header.RecommendUserHeader;

import java.util.ArrayList;

import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.TickerHeader;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrHandler;

/**
 * Discover tab: hot feed items under a banner ticker, column headers and an extra box, with
 * pull-to-refresh and paged load-more.
 */
public class DiscoverView extends BaseView implements View.OnClickListener {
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
	ArrayList<BannerBean> banners;
	ArrayList<ColumnBean> columns;
	
	LinearLayout headerContainer;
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
		// The full-page loading state appears only on first load or after an error. A
		// pull-to-refresh keeps current content visible.
		if (!isDataLoaded() || isContentStateShown()) {
			showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
		}
		// The second argument is true only until data has been loaded once.
		API_Discover.fetchRecommend(discoverResponse, !isDataLoaded());
		
		// Load-more is off while the first page reloads; the loader callback turns it back on when
		// more pages exist.
		articleAdapter.setEnableLoadMore(false);
		// The loader is created once and reused, so its callback is registered only once.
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

	/**
	 * Header order is fixed: banner, then the column container, then the extra box. articleAdapter
	 * must already exist.
	 */
	public void initHeaders() {
		bannerHeader = new TickerHeader(getContext(), R.layout.simplepage_layout_banner);
		bannerHeader.setPageChangeHandle(bannerHandle);
		bannerHeader.setRatio(2.5f);
		
		articleAdapter.addHeaderView(bannerHeader);
		
		headerContainer = new LinearLayout(getContext());
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		articleAdapter.addHeaderView(headerContainer);
		
		headerExtra = LayoutInflater.from(getContext()).inflate(R.layout.headercolumn_recommend_extra_box, null);
		articleAdapter.addHeaderView(headerExtra);
	}
	
	TickerHeader.TickerheaderHandle bannerHandle = new DiscoverView$4(this);
	
	public void refreshBanner() {
		bannerHeader.setData(banners);
	}
	
	JSONResponse discoverResponse = new DiscoverView$5(this);
	
	public void refreshColumnHeaders() {
		// Cleared first, so each response rebuilds the column headers instead of appending
		// duplicates.
		headerContainer.removeAllViews();
		if (columns != null) {
			for (ColumnBean column : columns) {
				// Null columns and columns without items are skipped, so no empty header is shown.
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
	
	PtrHandler refreshHandler = new DiscoverView$1(this);
	
	@Override
	public void init() {
		setContentView(R.layout.view_discover);
		initViews();
		
		entryView.setOnClickListener(this);
		
		refreshLayout.setPtrHandler(refreshHandler);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		
		// No item animations run when setNewData or addData changes the list.
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		
		articleAdapter = new LinearArticleAdapter(R.layout.jworkview_recommend_item);
		recyclerView.setAdapter(articleAdapter);
		
		articleAdapter.setOnItemClickListener(itemClickListener);
		articleAdapter.setEnableLoadMore(true);
		// Load-more is requested once 5 items remain before the end of the list.
		articleAdapter.setPreLoadNumber(5);
		articleAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
		
		// Must stay after articleAdapter is created, since the headers are added to it.
		initHeaders();
	}
	
	BaseQuickAdapter.OnItemClickListener itemClickListener = new DiscoverView$2(this);
	
	DataLoader dataLoader;
	DataLoader.DlCallback loaderCallback = new DiscoverView$6(this);
	
	BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new DiscoverView$3(this);
	
	/**
	 * At the top of the list this refreshes; otherwise it only scrolls up, so a second tap
	 * refreshes.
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
}
