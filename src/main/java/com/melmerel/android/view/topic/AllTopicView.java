/*
 * Shows topics in a two-column grid that is filled page by page from API_Topic.getTopicPage. A
 * refresh, from pull-to-refresh or the view manager, resets pageIndex to 0 and asks for the first
 * page, and the adapter's load-more callback asks for the page at pageIndex. Both replies go to
 * topicResponseHandler. It replaces or appends the grid data, decides whether more pages remain
 * and only then advances pageIndex, so the next load-more asks for the page after the last one
 * accepted. Tapping the search bar opens search, and tapping a topic opens its detail.
 */
package com.melmerel.android.view.topic;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.R;
import com.melmerel.android.adapter.TopicGridAdapter;
import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.GridSpacingItemDecoration;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrHandler;

/**
 * Topic grid with a search bar and pull-to-refresh. Refresh loads the first page and scrolling
 * near the end requests further pages, both through API_Topic.getTopicPage. Both responses go to
 * topicResponseHandler.
 */
public class AllTopicView extends BaseView implements View.OnClickListener {

    private View headerView;
    private RelativeLayout searchBar;
    private LinearLayout contentLayout;

    private RecyclerView recyclerView;
    PtrClassicFrameLayout refreshLayout;
    private RelativeLayout bottomLayout;
    private View footerView;
    TopicGridAdapter adapter;
    /**
     * Index of the next page to request. refresh() resets it to 0, and it goes up by one only when
     * a reply shows that more items remain.
     */
    int pageIndex = 0;
    int pageSize = 20;


    PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
            refresh();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
            // A pull is allowed only while the grid is scrolled to its top, so pulling inside a
            // scrolled list scrolls it instead.
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
        }
    };


    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
            DLOG.debug("devuser", "mOnItemClickListener p=" + i);
            // Any failure while resolving the item or opening its detail is swallowed, including a
            // context that is not a ViewController, so the tap does nothing.
            try {
                Object item = adapter.getItem(i);
                ViewGT.openDetailForItem((ViewController) getContext(), item);
            } catch (Exception e) {
            }
        }
    };

    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            API_Topic.getTopicPage(pageIndex, pageSize, topicResponseHandler, false);
        }
    };


    JSONResponse topicResponseHandler = new JSONResponse() {
        @Override
        public void onResponse(JSONObject jo, int err, String msg, boolean isCache) {
            // Every reply, success or not, clears the overlay and stops the pull indicator before
            // its data is looked at.
            hideContentState();

            refreshLayout.refreshComplete();

            if (jo != null && err == 0) {
                ArrayList<TopicBean> topics = TopicBean.parseList(jo.optJSONArray("topics"));
                ArrayList<ListStateItem> filterData = new ArrayList<>();
                if (topics != null) {
                    for (TopicBean ba : topics) {
                        filterData.add(new ListStateItem(ba, 0));
                    }
                }
                // pageIndex is still 0 only for the first page, so that reply replaces the grid
                // and later pages are appended.
                if (pageIndex == 0) {
                    adapter.setNewData(filterData);
                    if (filterData == null || filterData.size() == 0) {
                        showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                    }
                } else {
                    adapter.addData(filterData);
                }
                long total = jo.optLong("total");
                boolean canUpdate = false;
                // More pages are offered only for a non-cached reply whose total exceeds both one
                // page and pageIndex * pageSize. With pageSize 20 and total 30, the page 0 reply
                // passes and pageIndex becomes 1, the page 1 reply passes (20 < 30) and it becomes
                // 2, and a further reply fails (40 < 30) and load-more ends. A cached reply ends
                // load-more and leaves pageIndex unchanged.
                if (pageSize < total && pageIndex * pageSize < total && !isCache) {
                    canUpdate = true;
                }
                if (canUpdate) {
                    adapter.setEnableLoadMore(true);
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(true);
                }
                if (canUpdate) {
                    pageIndex++;
                }
            } else {
                // If nothing is on screen yet, an error shows a full-page state (NetErr for err
                // -2, LoadErr otherwise) and load-more is turned off. If items already exist, only
                // the load-more footer is marked as failed.
                if (pageIndex == 0 && adapter.getItemCount() == 0) {
                    showContentState(err == -2 ? ContentStateLayout.ContentStateType.NetErr : ContentStateLayout.ContentStateType.LoadErr, 0, null);
                    adapter.setEnableLoadMore(false);
                } else {
                    adapter.loadMoreFail();
                }
            }
        }
    };

    public AllTopicView(Context context, ViewParam params) {
        super(context, params);
    }

    private void initViews() {
        headerView = findViewById(R.id.head_view);
        searchBar = (RelativeLayout) findViewById(R.id.my_serach_bar);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        recyclerView = (RecyclerView) findViewById(R.id.topic_grid);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_bar);
        footerView = findViewById(R.id.footer_view);
    }

    @Override
    public void refresh() {
        // The loading overlay appears only on a first load or when an error or empty overlay is
        // already up. While data is shown, the pull indicator is the only feedback.
        if (!isDataLoaded() || isContentStateShown()) {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }
        pageIndex = 0;
        // Load-more is off while page 0 is in flight, so a scroll cannot request a later page
        // under the reset pageIndex. The reply turns it back on if more pages remain.
        adapter.setEnableLoadMore(false);
        // The last argument is true only until data has first been loaded.
        API_Topic.getTopicPage(pageIndex, pageSize, topicResponseHandler, !isDataLoaded());
        super.refresh();
    }

    @Override
    public String getViewName() {
        return "AllTopicView";
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void init() {
        setContentView(R.layout.view_all_topic);

        initViews();

        searchBar.setOnClickListener(this);


        refreshLayout.setPtrHandler(refreshHandler);

        recyclerView.setItemAnimator(null);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        int leftA = PhoneUtil.dip2px(20f, getContext());
        int rightA = PhoneUtil.dip2px(15f, getContext());
        int topA = PhoneUtil.dip2px(15f, getContext());
        int bottomA = PhoneUtil.dip2px(10f, getContext());
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(2, 1, leftA, rightA, leftA, topA, 0, bottomA);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);

        // Each column's width is the screen width minus two left insets and one right inset,
        // halved. On a 1080 px screen at density 3 this gives (1080 - 60 - 60 - 45) / 2 = 457 px.
        int w = (PhoneUtil.getScreenWidth(getContext()) - leftA - leftA - rightA) / 2;
        adapter = new TopicGridAdapter(R.layout.item_topic, w, PhoneUtil.dip2px(89f, getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);


        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setEnableLoadMore(true);
        // Load-more fires once the grid is within 5 items of its end, so the next page starts
        // loading before the user reaches the bottom.
        adapter.setPreLoadNumber(5);
        adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_serach_bar:
                ViewGT.openSearch(getController(), null);
                break;
        }
    }
}
