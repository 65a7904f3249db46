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
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.InnerScrollHeader;

import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrClassicRotateMoveHeader;
import org.lorralix.widget.cobe.ptr.PtrHandler;
import org.lorralix.widget.cobe.ptr.PtrUIHandler;

/**
 * Feed list of one user in a RecyclerView. When the view parameter carries a positive height, a
 * blank header of that height holding the pull-to-refresh indicator is added above the items.
 */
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
     * Taken from viewParam.objectType in initHeader. A value of 0 or less means no header is
     * built.
     */
    int headerHeight = 0;
    public RelativeLayout headerLayout;

    public UserFeedInnerView(Context context, ViewParam param) {
        super(context, param);
    }

    PtrHandler refreshHandler = new UserFeedInnerView$1(this);

    BaseQuickAdapter.OnItemClickListener itemClickListener = new UserFeedInnerView$2(this);

    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new UserFeedInnerView$3(this);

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
        // Load-more stays off while a refresh is in flight, so the footer cannot request a page
        // while page is back at 0. The response turns it on again when more remain.
        adapter.setEnableLoadMore(false);
        API_Feed.fetchMyFeeds(user.userId, "feed", page, pageSize, responseCallback, isDataLoaded() ? false
                : true);
        super.refresh();
    }

    JSONResponse responseCallback = new UserFeedInnerView$4(this);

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
        setContentView(2130968719);
        findViews();
        // This must be set before any request, since refresh and load-more read user.userId.
        user = (UserBean) viewParam.data;
        infoLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        refreshLayout.setPtrHandler(refreshHandler);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        // The adapter is created before initHeader runs, because initHeader adds its header view
        // to it.
        adapter = new LinearArticleAdapter(2130968587);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setEnableLoadMore(true);
        // Load-more is requested once the list scrolls within 5 items of its end.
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
        // This is null when headerHeight is 0 or less, because headerLayout is only created for a
        // positive height.
        return headerLayout;
    }

    private void initHeader() {
        // For example, objectType 300 gives a full-width header 300 px tall, with the refresh
        // indicator pinned to its bottom.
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
            refreshLayout.addPtrUIHandler((PtrUIHandler) header);
            adapter.addHeaderView(headerLayout);
            if (contentStateLayout != null) {
                // State views are padded by the same height so the loading, empty and error states
                // start below the header area.
                contentStateLayout.stateView.setPadding(0, headerHeight, 0, 0);
            }
        }
    }

}
