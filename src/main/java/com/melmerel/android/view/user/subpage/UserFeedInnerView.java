/*
 * Shows the feed posts of the user passed in as view data, in a RecyclerView inside a
 * pull-to-refresh frame with an optional spacer header. init inflates the layout, finds the child
 * views, hides the info section and divider, and wires three listener objects plus the response
 * callback, each holding a reference back to this view. refresh requests page 0, and the load-more
 * listener requests the current page. The shared ResponseCallback decides from page whether to
 * replace or append, switches the adapter's load-more state and advances page. getView returns the
 * header built in initHeader, which stays null when the header height is not positive.
 */
package com.melmerel.android.view.user.subpage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.R;
import com.melmerel.android.adapter.LinearArticleAdapter;
import com.melmerel.android.logic.api.API_Feed;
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
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrClassicRotateMoveHeader;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrHandler;
import org.lorralix.widget.cobe.ptr.PtrUIHandler;

public class UserFeedInnerView extends BaseView implements InnerScrollHeader {

    private RecyclerView recyclerView;
    private View loadingView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView countView;
    private ImageView genderView;
    private LinearLayout infoLayout;
    private View divider;
    PtrClassicFrameLayout refreshLayout;
    private RelativeLayout emptyLayout;

    LinearArticleAdapter adapter;
    PtrClassicRotateMoveHeader header;

    UserBean user;
    /**
     * Set from viewParam.objectType in initHeader and used as a height in pixels.
     */
    int headerHeight = 0;
    /**
     * Null unless initHeader built a header. getView returns it.
     */
    public RelativeLayout headerLayout;

    public UserFeedInnerView(Context context, ViewParam param) {
        super(context, param);
    }

    /**
     * These listener fields are created with the instance, before init runs, and init hands them
     * to the refresh layout and the adapter.
     */
    PtrHandler refreshHandler = new RefreshHandler(this);

    BaseQuickAdapter.OnItemClickListener itemClickListener = new ItemClickListener(this);

    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new LoadMoreListener(this);

    /**
     * Index of the next page to request. It is reset to 0 by refresh and advanced only by the
     * response handler.
     */
    int page = 0;
    int pageSize = 20;

    @Override
    public void refresh() {
        if (!isDataLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        page = 0;
        // Load-more is switched off while the first page is requested. The callback switches it
        // back on only when more rows remain.
        adapter.setEnableLoadMore(false);
        // "feed" is passed as a fixed string. The last argument is true only before data has been
        // loaded once.
        API_Feed.fetchMyFeeds(user.userId, "feed", page, pageSize, responseCallback, isDataLoaded() ? false
                : true);
        super.refresh();
    }

    JSONResponse responseCallback = new ResponseCallback(this);

    @Override
    public String getViewName() {
        return "UserFeedInnerView";
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void init() {
        // The layout has to be inflated before findViews runs, and findViews before any view below
        // is configured.
        setContentView(2130968719);
        findViews();
        // This must be set before any request, since refresh and load-more read user.userId.
        user = (UserBean) viewParam.data;
        infoLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        refreshLayout.setPtrHandler(refreshHandler);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        // The adapter is created here, so initHeader, which adds its header view to this adapter,
        // has to run after this line.
        adapter = new LinearArticleAdapter(2130968587);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setEnableLoadMore(true);
        // The adapter asks for more data once the list scrolls within 5 items of its end.
        adapter.setPreLoadNumber(5);
        adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
        initHeader();
    }

    private void findViews() {
        loadingView = findViewById(R.id.loadingView);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        countView = (TextView) findViewById(R.id.viewCount);
        genderView = (ImageView) findViewById(R.id.gender);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_v2_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        divider = findViewById(R.id.divider);
    }

    @Override
    public View getView() {
        return headerLayout;
    }

    private void initHeader() {
        // viewParam.objectType is read as the header height. If it is zero or negative, no spacer
        // or pull header is created and getView returns null.
        headerHeight = viewParam.objectType;
        if (headerHeight > 0) {
            headerLayout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            headerLayout.setLayoutParams(params1);
            header = new PtrClassicRotateMoveHeader(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            headerLayout.addView(header, params);
            // The rotating header is registered with the refresh frame so that it receives
            // pull-progress callbacks. It is aligned to the bottom of the spacer, just above the
            // first item.
            refreshLayout.addPtrUIHandler((PtrUIHandler) header);
            adapter.addHeaderView(headerLayout);
            if (contentStateLayout != null) {
                // The state view is padded by the header height so that loading, empty and error
                // states appear below the spacer.
                contentStateLayout.stateView.setPadding(0, headerHeight, 0, 0);
            }
        }
    }

    /**
     * Pull-to-refresh handler. A release calls refresh, which resets page to 0 and reloads the
     * first page.
     */
    static class RefreshHandler implements PtrHandler {
        final UserFeedInnerView view;

        RefreshHandler(UserFeedInnerView view) {
            this.view = view;
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Unlike the follow lists, this checks the content view that the frame passes in.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            view.refresh();
        }
    }

    static class ItemClickListener implements BaseQuickAdapter.OnItemClickListener {
        final UserFeedInnerView view;

        ItemClickListener(UserFeedInnerView view) {
            this.view = view;
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
            try {
                DLOG.debug("feeddebug", "mOnItemClickListener p=" + i);
                // The clicked position is used only to fetch the item. The item's index in the
                // data list is then found with indexOf, and that index is used both for removal
                // and for opening the feed bucket over the whole list.
                ArrayList<ListStateItem> stateItems = (ArrayList<ListStateItem>) this.view.adapter.getData();
                ListStateItem item = (ListStateItem) adapter.getItem(i);
                FeedBean feedBean = (FeedBean) item.data;
                int pos = stateItems.indexOf(item);
                // A flagged feed is not opened. A toast is shown and the item is removed from the
                // list instead.
                if (feedBean.flagged) {
                    ToastHelper.show("内容不存在");
                    this.view.adapter.remove(pos);
                    this.view.adapter.notifyDataSetChanged();

                } else {
                    ViewGT.openFeedBucketFromItems(this.view.getController(), stateItems, pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class LoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
        final UserFeedInnerView view;

        LoadMoreListener(UserFeedInnerView view) {
            this.view = view;
        }

        @Override
        public void onLoadMoreRequested() {
            // Uses the page value left by the last successful reply, so nothing is incremented
            // here.
            API_Feed.fetchMyFeeds(this.view.user.userId, "feed", this.view.page, this.view.pageSize, this.view.responseCallback, false);
        }
    }

    static class ResponseCallback implements JSONResponse {
        final UserFeedInnerView view;

        ResponseCallback(UserFeedInnerView view) {
            this.view = view;
        }

        @Override
        public void onResponse(JSONObject jsonObject, int code,
                               String errMsg, boolean fromCache) {
            // The state view is hidden and the refresh spinner stopped before the outcome is
            // checked.
            view.hideContentState();
            view.refreshLayout.refreshComplete();
            if (jsonObject != null && code == 0) {
                int total = jsonObject.optInt("total");
                ArrayList<FeedBean> feedBeans = FeedBean
                        .parseList(jsonObject
                                .optJSONArray("feeds"));
                ArrayList<ListStateItem> datas = new ArrayList<ListStateItem>();
                if (feedBeans != null) {
                    for (FeedBean t : feedBeans) {
                        // Every feed row gets view type 0.
                        datas.add(new ListStateItem(t, 0));
                    }
                }
                // Page 0 replaces all data with setNewData, and later pages append. An empty first
                // page shows the Empty state directly on contentStateLayout.
                if (view.page == 0) {
                    view.adapter.setNewData(datas);
                    if (datas == null || datas.size() == 0) {
                        view.contentStateLayout.showState(ContentStateType.Empty, 0, null);
                    }
                } else {
                    view.adapter.addData(datas);
                }
                boolean canLoadMore = false;
                // With pageSize 20 and total 45, the replies for pages 0, 1 and 2 pass (20<45, and
                // 0, 20, 40 <45), so page becomes 1, 2 and then 3. The page 3 reply fails because
                // 60 is not below 45. A cached reply or a total of 20 or less ends loading at
                // once.
                if (view.pageSize < total
                        && view.page * view.pageSize < total
                        && !fromCache) {
                    canLoadMore = true;
                }

                // If more rows remain, load-more is switched back on after refresh disabled it,
                // and the footer returns to idle. Otherwise loadMoreEnd(true) ends loading and
                // hides the end footer.
                if (canLoadMore) {
                    view.adapter.setEnableLoadMore(canLoadMore);
                    view.adapter.loadMoreComplete();
                } else {
                    view.adapter.loadMoreEnd(true);
                }
                if (canLoadMore) {
                    view.page++;
                }

            } else {
                // On the first page with no rows, a failure shows NetErr for code -2 or LoadErr
                // otherwise, and disables load-more. In every other case loadMoreFail keeps the
                // rows and leaves page unchanged, so a retry asks for the same page.
                if (view.page == 0 && view.adapter.getData().size() == 0) {
                    ContentStateType stateType = ContentStateType.LoadErr;
                    if (code == -2) {
                        stateType = ContentStateLayout.ContentStateType.NetErr;
                    }
                    view.contentStateLayout.showState(stateType, 0, null);
                    view.adapter.setEnableLoadMore(false);
                } else {
                    view.adapter.loadMoreFail();
                }
            }
        }
    }
}
