/*
 * Shows one topic's detail screen: a header with cover, title, description, counters and a follow
 * button floats above a RecyclerView of feed articles, with rank-all and newest tabs between them.
 * The list's first row is a transparent spacer sized from the header's measured height, so
 * articles start below the header, and as the spacer scrolls up the header's top margin follows it
 * until only the tab row and action bar height remains. init() must run first; it reads the topic
 * from the view parameter and wires the views. refresh() then fetches topic info through
 * topicResponse and reloads the shared DL_TopicFeedGroup, whose feedCallback fills the adapter.
 * Pull-to-refresh, paging and the tabs all go back through that same loader.
 */
package com.melmerel.android.view.topic;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.adapter.LinearArticleAdapter;
import com.melmerel.android.dialog.MultiShareDialog;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.ShareObj;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.VideoBean;
import com.melmerel.android.logic.loader.DL_TopicFeedGroup;
import com.melmerel.android.logic.loader.DataLoader;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ExpandableTextView;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.GridViewWithHeaderAndFooter;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrClassicRotateMoveHeader;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrHandler;
import org.lorralix.widget.tabhost.horbtn.HorBtnTabHost;

/**
 * Handles clicks on the share, follow and home buttons itself; the two rank tabs use
 * tabClickListener instead.
 */
public class TopicDetailsView extends BaseView implements View.OnClickListener{
    public RelativeLayout headerContainer;
    LinearLayout headerLayout;
    RecyclerView recyclerView;
    DL_TopicFeedGroup feedLoader;
    PtrClassicFrameLayout refreshLayout;
    TopicBean topic;

    private ImageView homeButton;
    private RelativeLayout topBarLayout;
    private FrescoImageView coverImage;
    private ImageView badgeImage;
    private TextView titleText;
    private TextView viewCountText;
    private TextView likeCountText;
    private TextView commentCountText;
    private TextView followText;
    private RelativeLayout followLayout;
    private ExpandableTextView descriptionText;
    private RelativeLayout contentLayout;
    private View dividerView;
    LinearArticleAdapter articleAdapter;
    private RelativeLayout tabContainer;
    private TextView rankAllTab;
    private TextView rankNewTab;
    private RelativeLayout emptyLayout;
    private LinearLayout tabRow;
    private ImageView backButton;
    private TextView actionLeftText;
    private TextView actionRightText;
    private LinearLayout actionBar;
    private ImageView shareButton;

    private View bottomDivider;

    public TopicDetailsView(Context Context, ViewParam param){
        super(Context,param);
    }

    @Override
    public String getViewName() {
        return "TopicDetailsView";
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * The order matters: fields are bound first, articleAdapter must exist before updateHeaderView
     * adds the spacer to it, and the spacer is resized later when the global layout listener
     * measures the header.
     */
    @Override
    public void init() {
        setContentView(2130968717);
        findViews();

        shareButton.setImageResource(2130837689);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        rankAllTab.setOnClickListener(tabClickListener);
        rankNewTab.setOnClickListener(tabClickListener);

        // Every later method dereferences topic, so the view parameter must carry a non-null
        // TopicBean.
        topic = (TopicBean)viewParam.data;
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(refreshHandler);
        // With a translucent status bar the header keeps its own top padding and adds the status
        // bar height on top of it; the left, right and bottom padding become 0.
        if (UiUtil.isTranslucentStatusBar()) {
            int statusBarPadding = UiUtil.getStatusBarHeight();
            int paddingTop = headerLayout.getPaddingTop();
            headerLayout.setPadding(0, statusBarPadding + paddingTop, 0, 0);
        }

        // Subtracted from the measured header height to get the spacer height in updateHeaderView.
        headerMinHeight = getResources().getDimensionPixelSize(2131296287);
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(headerLayoutListener);
        // With no item animator, replaced or appended rows appear at once instead of animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        articleAdapter = new LinearArticleAdapter(2130968587);
        recyclerView.setAdapter(articleAdapter);
        articleAdapter.setOnItemClickListener(itemClickListener);
        articleAdapter.setEnableLoadMore(true);
        // The load-more request fires once the list is within 5 items of its end, which ends in
        // loadMoreListener and then feedLoader.loadMore().
        articleAdapter.setPreLoadNumber(5);
        articleAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);

        updateHeaderView();
        recyclerView.setOnScrollListener(scrollListener);
        getController().setMode(this, 1);
    }

    /**
     * Binds every view field; nothing else may touch these fields before this runs. The share
     * button is the view with the top_bar_search_button id, which is why onClick routes that id to
     * onShareClicked.
     */
    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        homeButton = (ImageView) findViewById(R.id.fun_topic_img);
        topBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
        coverImage = (FrescoImageView) findViewById(R.id.cover_image);
        badgeImage = (ImageView) findViewById(R.id.badge_image);
        titleText = (TextView) findViewById(R.id.title_text);
        viewCountText = (TextView) findViewById(R.id.view_count_text);
        commentCountText = (TextView) findViewById(R.id.comment_count_text);
        likeCountText = (TextView) findViewById(R.id.like_count_text);
        followText = (TextView) findViewById(R.id.follow_text);
        followLayout = (RelativeLayout) findViewById(R.id.follow_layout);
        descriptionText = (ExpandableTextView) findViewById(R.id.description_text);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        dividerView = findViewById(R.id.divider_view);
        rankAllTab = (TextView) findViewById(R.id.rank_all_tab);
        rankNewTab = (TextView) findViewById(R.id.rank_new_tab);
        tabContainer = (RelativeLayout) findViewById(R.id.tab_container);
        tabRow = (LinearLayout) findViewById(R.id.tab_row);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        bottomDivider = findViewById(R.id.bottom_divider_view);
        backButton = (ImageView) findViewById(R.id.top_bar_back_button);
        actionLeftText = (TextView) findViewById(R.id.top_bar_message_text);
        actionRightText = (TextView) findViewById(R.id.top_bar_add_text);
        shareButton = (ImageView) findViewById(R.id.top_bar_search_button);
        actionBar = (LinearLayout) findViewById(R.id.action_bar_layout);
    }

    /**
     * Last measured height of headerLayout, kept by headerLayoutListener; it is 0 until the first
     * layout pass.
     */
    int headerHeight;
    int headerMinHeight;
    PtrClassicRotateMoveHeader refreshHeader;
    /**
     * The spacer height is headerHeight - headerMinHeight, e.g. a 600px header with a 120px
     * minimum gives a 480px spacer. The first call builds the spacer, pins the pull-to-refresh
     * indicator to its bottom and adds it as the adapter's header view. Later calls only change
     * its height.
     */
    final void updateHeaderView() {
        int defaultOffset = headerHeight - headerMinHeight;

        if(headerContainer == null) {
            headerContainer = new RelativeLayout(getContext());
            LinearLayout.LayoutParams headerLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, defaultOffset);
            headerContainer.setLayoutParams(headerLP);

            refreshHeader = new PtrClassicRotateMoveHeader(getContext());
            RelativeLayout.LayoutParams refreshLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Bottom alignment puts the refresh indicator at the spacer's lower edge, just below
            // the floating header, so the pull animation shows where the list content begins.
            refreshLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            headerContainer.addView(refreshHeader, refreshLP);
            // Registering the indicator as a UI handler lets the refresh layout drive its
            // animation even though it lives inside the list.
            refreshLayout.addPtrUIHandler(refreshHeader);

            articleAdapter.addHeaderView(headerContainer);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
            layoutParams.height = defaultOffset;
            headerContainer.setLayoutParams(layoutParams);
        }
        // contentStateLayout can still be null here; when it exists, the loading and empty views
        // get the same top offset so they are not hidden behind the header.
        if(contentStateLayout != null)
            contentStateLayout.stateView.setPadding(0, defaultOffset, 0, 0);
    }
    /**
     * Copies the current topic bean into the header views; called after each successful topic
     * response.
     */
    final void fillTopicInfo() {
        // While the cover loads, or if it fails, the topic's type icon is used as the default
        // image.
        FrescoParam param = new FrescoParam(topic.getIcon(), FrescoParam.QiniuParam.C_M);
        param.DefaultImageID = topic.getTypeIcon();
        FrescoImageHelper.getImage(param, coverImage);

        // Types 1 and 2 add a bracketed token to the title before the text goes through
        // UiUtil.toSpannable; any other type shows the plain title.
        if (topic.type == 1) {
            SpannableString spannableString = UiUtil.toSpannable(topic.title + "[g_m]", false);
            titleText.setText(spannableString);
        } else if (topic.type == 2) {
            SpannableString spannableString = UiUtil.toSpannable(topic.title + "[cmc]", false);
            titleText.setText(spannableString);
        } else {
            titleText.setText(topic.title);
        }

        if(!TextUtils.isEmpty(topic.description)) {
            descriptionText.setText(topic.description);
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        // The badge shows only when the topic is valid and its game state is 3; every other case
        // hides it.
        if(topic.isValid()) {
            if (topic.game.state == 3) {
                badgeImage.setImageResource(2130837671);
                badgeImage.setVisibility(View.VISIBLE);
            } else {
                badgeImage.setVisibility(View.GONE);
            }
        } else {
            badgeImage.setVisibility(View.GONE);
        }
        // The first counter shows videos and feeds together, e.g. 12 videos and 30 feeds are
        // formatted from 42.0.
        viewCountText.setText(StringUtil.formatCount((double) (topic.videoCount + topic.feedCount)));
        commentCountText.setText(StringUtil.formatCount((double) topic.hot));

        // Builds media beans with the game video first, if there is one. Its size falls back to
        // 720x405 when either stored dimension is 0. Each picture URL then gets its own bean,
        // stored in tag, at a fixed 720x405.
        ArrayList<VideoBean> videoList = new ArrayList<>();
        if(!StringUtil.isEmpty(topic.game.video)) {
            VideoBean bean = new VideoBean();
            bean.url = topic.game.video;
            bean.width = topic.game.videoWidth;
            bean.height = topic.game.videoHeight;
            bean.tag = topic.game.videoCover;
            if(bean.width == 0 || bean.height == 0) {
                bean.width = 720;
                bean.height = 405;
            }
            videoList.add(bean);
        }
        if(topic.game.pictures != null) {
            for (String url: topic.game.pictures
                 ) {
                VideoBean bean = new VideoBean();
                bean.width = 720;
                bean.height = 405;
                bean.tag = url;
                videoList.add(bean);
            }
        }
    }

    /**
     * Ends the loading state and the pull-to-refresh on every response, success or not. On success
     * the "topic" object is parsed into the existing bean, then the header and follow button are
     * redrawn; if the object is missing, they are redrawn from the data already held. On error the
     * header is left as it was.
     */
    JSONResponse topicResponse = new JSONResponse() {
        @Override
        public void onResponse(JSONObject response, int error_code, String message, boolean cache) {
            hideContentState();
            refreshLayout.refreshComplete();

            if (error_code == 0) {
                JSONObject jsonObject = response.optJSONObject("topic");
                if(jsonObject != null) {
                    topic.parse(jsonObject);
                }

                fillTopicInfo();
                updateFollowState();
            }
        }
    };

    /**
     * Wraps each loaded item in a ListStateItem with state 0. A dataId of 0 is treated as a fresh
     * first page that replaces the list; any other dataId is appended. Any error marks the
     * load-more footer as failed.
     */
    DataLoader.DlCallback feedCallback = new DataLoader.DlCallback() {
        @Override
        public void onLoaded(DataLoader loader, int error_code, String message, int dataId, int type, ArrayList data) {
            hideContentState();
            refreshLayout.refreshComplete();
            if(error_code == 0) {
                ArrayList<ListStateItem> listData = new ArrayList<>();
                if(data != null) {
                    for (Object o: data
                         ) {
                        listData.add(new ListStateItem(o, 0));
                    }
                }
                if(dataId == 0) {
                    articleAdapter.setNewData(listData);
                    // Scrolls by the negated header margin, e.g. a topMargin of -200 scrolls
                    // 200px, so a new non-empty list lines up with how far the header has already
                    // collapsed.
                    if (data != null && data.size() != 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                        recyclerView.scrollBy(0, -layoutParams.topMargin);
                    }
                } else {
                    articleAdapter.addData(listData);
                }
                // When the loader reports no more pages, loadMoreEnd(true) ends paging and also
                // hides the end footer.
                if(loader.canLoadMore()) {
                    articleAdapter.setEnableLoadMore(true);
                    articleAdapter.loadMoreComplete();
                } else {
                    articleAdapter.loadMoreEnd(true);
                }
            } else {
                articleAdapter.loadMoreFail();
            }
        }
    };

    /**
     * Sharing needs a topic with a non-zero id; otherwise the click does nothing.
     */
    public void onShareClicked() {
        if(topic != null && topic.id != 0) {
            ShareObj obj = new ShareObj(3, topic, null);
            MultiShareDialog dialog = new MultiShareDialog(getContext(), obj, null);
            dialog.show();
        }
    }

    /**
     * Stops a second follow request from starting while one is in flight; the response callback
     * clears it.
     */
    boolean loadingTopic = false;
    private void onFollowClicked() {
        // Returns early while a request is pending or when UserMgr.requireLogin returns false.
        if(loadingTopic || !UserMgr.requireLogin(getContext(), null)) {
            return;
        }
        loadingTopic = true;
        try {
            // The request asks for the opposite of the current state. The local state changes only
            // after the server answers successfully.
            final boolean isFollow = !topic.state.followed;
            API_Topic.followTopic(topic.id, isFollow, new JSONResponse() {
                @Override
                public void onResponse(JSONObject response, int error_code, String message, boolean cache) {
                    loadingTopic = false;
                    if(response == null || error_code != 0) {
                        // When the server gives no message, one of two string resources is chosen
                        // from the current network mode.
                        if(StringUtil.isEmpty(message))
                            message = Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK ?
                                    RT.getString(2131165229) : RT.getString(2131165231);
                        ToastHelper.show(message);
                    } else {
                        topic.state.followed = isFollow;
                        updateFollowState();
                        // Sends the new follow state as 1 or 0, with the topic, to other listeners
                        // of this event id.
                        EventManager.getInstance().sendEvent(131074, topic.state.followed ? 1 : 0, 0, topic);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches text, colour, left icon and the layout's selected flag together, so the layout's
     * state-dependent drawables match the text.
     */
    final void updateFollowState() {
        if(topic.state.followed) {
            followText.setText("已关注");
            followText.setTextColor(Color.WHITE);
            followText.setCompoundDrawablesWithIntrinsicBounds(2130837710, 0, 0, 0);
            followLayout.setSelected(true);
        } else {
            followText.setText("");
            followText.setTextColor(0xFF333333);
            followText.setCompoundDrawablesWithIntrinsicBounds(2130837664, 0, 0, 0);
            followLayout.setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Fast repeat taps are dropped before any action runs.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.top_bar_search_button:
                onShareClicked();
                break;
            case R.id.follow_layout:
                onFollowClicked();
                break;
            case R.id.fun_topic_img:
                // The home button sends its event only when the topic has a title.
                if (topic != null && !StringUtil.isEmpty(topic.title)) {
                    EventManager.getInstance().sendEvent(327689, 0, 0, topic);
                }
                break;
            default:
                break;
        }
    }

    /**
     * How far the header may slide up. Example: a 600px header, a 100px action bar and an 80px tab
     * row give 420, so topMargin never goes below -420 and the tab row and bar stay on screen.
     */
    int scrollOffsetLimit;
    public void onListScrolled(View sv) {
        scrollOffsetLimit = headerHeight - actionBar.getMeasuredHeight();
        scrollOffsetLimit -= tabRow.getMeasuredHeight();

        RelativeLayout.LayoutParams headerLP = (RelativeLayout.LayoutParams)headerLayout.getLayoutParams();

        View view = recyclerView;
        View headerView = headerContainer;
        if(sv == view && headerView != null) {
            // The spacer's top goes negative as the list scrolls, and the header margin follows it
            // one to one until the clamp below.
            headerLP.topMargin = computeScrollOffset(headerView, view);
            if(headerLP.topMargin <= -scrollOffsetLimit) {
                headerLP.topMargin = -scrollOffsetLimit;
            }
            headerLayout.setLayoutParams(headerLP);
        }
    }
    /**
     * Finds where the header spacer currently sits inside the scrolling view. For a RecyclerView
     * the adapter keeps header views inside a wrapping layout, so the top of that parent row is
     * used rather than the spacer's own top.
     */
    private int computeScrollOffset(View header, View target) {
        int result;
        if (target instanceof GridViewWithHeaderAndFooter) {
            result = UiUtil.getRelativePosition(target, header).y;
        } else if(target instanceof ListView) {
            result = header.getTop();
        } else if(target instanceof RecyclerView) {
            result = ((ViewGroup)header.getParent()).getTop();
        } else {
            result = header.getTop();
        }
        return result;
    }

    /**
     * A pull starts only when the content can no longer scroll up, and a started pull goes through
     * the same refresh() as everything else.
     */
    PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            TopicDetailsView.this.refresh();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    @Override
    public void refresh() {
        // The full-screen loading state appears only on the first load, or when a content state is
        // already showing; later pulls rely on the pull indicator alone.
        if (!isDataLoaded() || isContentStateShown()) {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }
        API_Topic.getTopicInfo(topic.id, topicResponse, !isDataLoaded());
        // Paging is turned off until the reload answers, so a load-more cannot run during the
        // reload; feedCallback turns it back on.
        articleAdapter.setEnableLoadMore(false);
        // The loader is created once, on the first refresh, with the rank-all type. loadFeedType,
        // item clicks and paging all use this instance, so refresh() must have run before any of
        // them.
        if(feedLoader == null) {
            feedLoader = new DL_TopicFeedGroup(topic.id);
            feedLoader.addCallback(feedCallback);
            feedLoader.setType(DL_TopicFeedGroup.DlTfType.DL_rank_all);
        }
        feedLoader.reload(false);
        super.refresh();
    }

    /**
     * Finds the clicked FeedBean's position in the loader's own list, so the opened feed bucket
     * starts on the same item. Flagged items show a toast and are removed from the adapter instead
     * of opening. Any exception is printed and the click is dropped.
     */
    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            try {
                DLOG.debug("dev_alpha", "mOnItemClickListener p=" + position);
                ArrayList<ListStateItem> datas = (ArrayList<ListStateItem>)articleAdapter.getData();
                FeedBean bean = ((FeedBean)((ListStateItem)adapter.getItem(position)).data);
                int index = feedLoader.getItems().indexOf(bean);
                if(bean.flagged) {
                    ToastHelper.show("内容不存在");
                    articleAdapter.remove(index);
                    articleAdapter.notifyDataSetChanged();
                } else {
                    ViewGT.openFeedBucketAt(getController(), feedLoader, index);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Requests that come before the first refresh has created the loader are ignored.
            if(feedLoader != null) {
                feedLoader.loadMore();
            }
        }
    };

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ClickUtil.isFastDoubleClick()) {
                return;
            }

            switch (view.getId()) {
                case R.id.rank_all_tab:
                    switchTab(0);
                    break;
                case R.id.rank_new_tab:
                    switchTab(1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Does nothing for the tab already shown or while a pull-to-refresh is running. The chosen tab
     * gets 14dip dark text and the other 12dip grey, then the matching feed type is loaded.
     */
    private void switchTab(int pagePos) {
        if (pagePos == currentTab){
            return;
        }
        if (refreshLayout.isRefreshing()) return;

        switch (pagePos) {
            case 0: // 默认
                rankAllTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                rankAllTab.setTextColor(0xFF333333);
                rankNewTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                rankNewTab.setTextColor(0xFF979797);
                loadFeedType(DL_TopicFeedGroup.DlTfType.DL_rank_all);
                break;
            case 1:
                rankNewTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                rankNewTab.setTextColor(0xFF333333);
                rankAllTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                rankAllTab.setTextColor(0xFF979797);
                loadFeedType(DL_TopicFeedGroup.DlTfType.DL_NEW);
                break;
            default:
                break;
        }
        currentTab = pagePos;
    }

    /**
     * Acts only when the type really changes. It expands the header again and scrolls the list to
     * the top. If the loader already holds items after the type switch, they are shown at once
     * with matching paging state; otherwise a load starts unless one is already running.
     */
    private void loadFeedType(DL_TopicFeedGroup.DlTfType type) {
        if (feedLoader.getType() != type) {
            feedLoader.setType(type);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            headerLayout.setLayoutParams(layoutParams);
            recyclerView.scrollToPosition(0);

            if (feedLoader.getItems().size() > 0) {
                hideContentState();
                refreshLayout.refreshComplete();
                ArrayList<ListStateItem> listData = new ArrayList<>();
                for (Object o: feedLoader.getItems()
                     ) {
                    listData.add(new ListStateItem(o, 0));
                }
                articleAdapter.setNewData(listData);
                if(feedLoader.canLoadMore()) {
                    articleAdapter.setEnableLoadMore(true);
                    articleAdapter.loadMoreComplete();
                } else {
                    articleAdapter.loadMoreEnd(true);
                }
            } else {
                if(!feedLoader.isLoading()) {
                    // A status of 1 takes the animated auto-refresh path; any other status calls
                    // refresh() directly.
                    if (refreshLayout.getStatus() == 1) {
                        refreshLayout.autoRefresh();
                    } else {
                        refresh();
                    }
                }
            }
        }
    }

    /**
     * Starts at 0 to match the rank-all type the loader is created with.
     */
    int currentTab = 0;
    int checkedTabIndex = -1;
    HorBtnTabHost.OnCheckedChangeListener tabCheckListener = new HorBtnTabHost.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int index, boolean check) {
            checkedTabIndex = index;
            // The checked index is shifted by one into the DlTfType constants, so index 0 picks
            // the second constant.
            loadFeedType(DL_TopicFeedGroup.DlTfType.values()[index + 1]);
        }
    };
    private void onRecyclerScrollState(View sv, int newState) {
        // State 0 is RecyclerView.SCROLL_STATE_IDLE; the spacer offset is recomputed only once
        // scrolling has stopped.
        if (newState == 0) {
            View view = recyclerView;
            View headerView = headerContainer;
            if(sv == view && headerView != null) {
                computeScrollOffset(headerView, view);
            }
        }
    }

    /**
     * Resizes the spacer only when the header's measured height changes. Because setting the
     * spacer height causes another layout pass, this equality check is what stops the loop.
     */
    ViewTreeObserver.OnGlobalLayoutListener headerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            try {
                int h = headerLayout.getMeasuredHeight();
                if(h != headerHeight) {
                    headerHeight = h;
                    DLOG.info("TopicDetailsView", "onGlobalLayout header height=" + h);
                    updateHeaderView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Before API 16 only the older removal method exists; both calls unregister the same
            // listener so it cannot outlive the view. Any failure here is ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(headerLayoutListener);
            } else {
                headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(headerLayoutListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards every scroll step to onListScrolled, so the header moves with the spacer, and
     * forwards state changes to onRecyclerScrollState.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            onRecyclerScrollState(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            onListScrolled(recyclerView);
        }
    };
}
