/*
 * Shows one feed item as a full-screen page inside a vertical swipe sequence. init reads the feed,
 * its index and its neighbours from the view parameters, and refresh binds the author, follow
 * button, counts, tags, the web body and the previous and next tip cells. A drag listener on the
 * scroll view moves the page and the neighbour cells with the finger. When the finger is released
 * past a threshold, show slides the page off and reports start and end to the
 * PPSkipAnimationListener. Like, follow, comment, share, report and delete actions call the APIs
 * and update the shared FeedBean in place before rebinding. init must run before refresh, and the
 * event listener added in init is removed when the view detaches.
 */
package com.melmerel.android.view.ppskip;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.dialog.CommentInputDialog;
import com.melmerel.android.dialog.ContentReportDialog;
import com.melmerel.android.dialog.MultiShareDialog;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Comment;
import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.ShareObj;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.comment.VideoCommentListViewInMask;
import com.melmerel.android.view.ppskip.cell.PPSkip_FeedNextFeedCell;
import com.melmerel.android.view.ppskip.cell.PPSkip_TextTipCell;
import com.melmerel.android.view.web.AppWebView;
import com.melmerel.android.view.web.GbWebChromeClient$WebViewProgressListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.net.Network;
import org.lorralix.runtime.CacheMgr;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.BounceScrollView;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

public class PPSkipFeedView extends BaseView implements PPSkipChild {

    /**
     * Only passes through to BaseView. Views and data are set up later in init, so no field here
     * is usable until init has run.
     */
    public PPSkipFeedView(Context mContext, ViewParam param) {
        super(mContext, param);
    }

    /**
     * Rewrites the time, read, like and comment counts from feed.state, so feed must be non-null.
     * It runs from refresh and after each local change to those counts. The like text shows
     * social_like while myUpvoted is true and social_like_press otherwise.
     */
    final void refreshCounts() {
        timeView.setText(TimeUtil.formatTime(feed.createTime));
        viewCountView.setText(StringUtil.formatCount(feed.state.readCount));
        likeView.setText(StringUtil.formatCount(feed.state.upvoteCount));
        commentCountView.setText(StringUtil.formatCount(feed.state.commentCount));
        if (feed.state.myUpvoted) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_like, 0, 0, 0);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_like_press, 0, 0, 0);
        }
    }

    /**
     * Feed shown by this page, taken from viewParam.data in init. The like, follow, comment and
     * delete handlers change its state in place.
     */
    FeedBean feed;
    private View topView;
    ImageView backButton;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView moreButton;
    private LinearLayout userInfoLayout;
    private FrescoImageView avatarView;
    private ImageView badgeView;
    private TextView nameView;
    private TextView statsView1;
    private TextView statsView2;
    private TextView followText;
    private RelativeLayout followButton;
    private RelativeLayout mediaContainer;
    /**
     * Page body that the drag listener moves with the finger; init sets its minimum height.
     */
    LinearLayout pageLayout;
    private AppWebView webView;
    private TextView timeView;
    private TextView viewCountView;
    private RelativeLayout contentLayout;
    private BounceScrollView scrollView;
    private View divider;
    private TextView likeView;
    private ImageView shareIcon;
    private TextView commentCountView;
    private LinearLayout commentLayout;
    private TextView commentInputView;
    private LinearLayout nextFeedLayout;
    private FrameLayout frameContainer;
    private RelativeLayout bottomContainer;
    private TagCells tagCells;
    private RelativeLayout nextFeedContainer;
    /**
     * Holds the previous-feed tip. setPrevTip gives it a negative top margin equal to the tip's
     * height, so it sits above the page until dragged down.
     */
    RelativeLayout prevTipContainer;

    /**
     * Binds every widget from view_ppskip_feed. It must run right after setContentView in init,
     * since every other method uses these fields.
     */
    private void findViews() {
        topView = findViewById(R.id.top);
        backButton = (ImageView) findViewById(R.id.icon_back);
        titleView = (TextView) findViewById(R.id.text_title);
        subtitleView = (TextView) findViewById(R.id.text_sub_title);
        moreButton = (ImageView) findViewById(R.id.icon_btn1);
        userInfoLayout = (LinearLayout) findViewById(R.id.layout_content);
        avatarView = (FrescoImageView) findViewById(R.id.avatar);
        badgeView = (ImageView) findViewById(R.id.icon_badge);
        nameView = (TextView) findViewById(R.id.text_username);
        statsView1 = (TextView) findViewById(R.id.text_subscribers);
        statsView2 = (TextView) findViewById(R.id.text_fans);
        followText = (TextView) findViewById(R.id.text_follow);
        followButton = (RelativeLayout) findViewById(R.id.btn_follow);
        mediaContainer = (RelativeLayout) findViewById(R.id.layout_media_container);
        webView = (AppWebView) findViewById(R.id.webview);

        timeView = (TextView) findViewById(R.id.text_time);
        viewCountView = (TextView) findViewById(R.id.text_view_count);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_comment_list);
        pageLayout = (LinearLayout) findViewById(R.id.layout_page);
        scrollView = (BounceScrollView) findViewById(R.id.scrollview);
        divider = (View) findViewById(R.id.divider);

        tagCells = (TagCells) findViewById(R.id.tags);

        likeView = (TextView) findViewById(R.id.text_like);
        commentCountView = (TextView) findViewById(R.id.text_comment_count);
        shareIcon = (ImageView) findViewById(R.id.icon_share);
        commentLayout = (LinearLayout) findViewById(R.id.layout_for_expand);

        commentInputView = (TextView) findViewById(R.id.text_input);
        nextFeedLayout = (LinearLayout) findViewById(R.id.layout_next_feed);
        frameContainer = (FrameLayout) findViewById(R.id.frame_container);
        bottomContainer = (RelativeLayout) findViewById(R.id.layout_bottom);
        nextFeedContainer = (RelativeLayout) findViewById(R.id.layout_next_container);
        prevTipContainer = (RelativeLayout) findViewById(R.id.layout_prev_tip);
    }


    /**
     * Weak link to the comment list that opens in the mask when the comment count is tapped, so
     * this page does not keep that view alive. onResume and onPause toggle its visibility, and
     * detaching drops it.
     */
    WeakReference<VideoCommentListViewInMask> commentListRef;

    /**
     * Builds one TagObj per topic with the TopicBean as payload, which tagBuilder and the tag
     * click listener cast back. A null topic list gives an empty tag row rather than leaving the
     * old tags in place.
     */
    private void bindTags() {
        ArrayList<TagObj> itags = new ArrayList<TagObj>();
        if (feed.topics != null) {
            for (TopicBean topicBean : feed.topics) {
                itags.add(new TagObj(0, topicBean.title, false, topicBean));
            }
        }
        tagCells.setTags(itags);
    }

    /**
     * The badge depends on author.verified. A value of 2 or 3 shows icon_beforward, 4 shows
     * icon_after, and any other value hides the badge, so a value of 1 gives no badge.
     */
    private void bindUser() {
        FrescoImageHelper.getAvatar_M(feed.author.avatar, avatarView);
        switch (feed.author.verified) {
            case 2:
            case 3:
                badgeView.setImageResource(R.drawable.icon_beforward);
                badgeView.setVisibility(VISIBLE);
                break;
            case 4:
                badgeView.setImageResource(R.drawable.icon_after);
                badgeView.setVisibility(VISIBLE);
                break;
            default:
                badgeView.setVisibility(GONE);
                break;
        }
        nameView.setText(feed.author.nickname);
    }

    /**
     * Hides the button when the logged-in user wrote the feed. Otherwise isFollow 0 shows the
     * unselected, dark-text style, while 1 and 2 show the selected, white-text style with
     * different icons. Any other value leaves the last style in place.
     */
    final void bindFollowState() {
        if (UserMgr.getInstance().isLogin() && UserMgr.getInstance().getUserId() == feed.author.userId) {
            followButton.setVisibility(GONE);
        } else {
            switch (feed.author.state.isFollow) {
                case 0:
                    followText.setText("关注Ta");
                    followText.setTextColor(0xff333333);
                    followText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    followButton.setSelected(false);
                    break;
                case 1:
                    followText.setText("已关注");
                    followText.setTextColor(0xffffffff);
                    followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_finishfollow, 0, 0, 0);
                    followButton.setSelected(true);
                    break;
                case 2:
                    followText.setText("相互关注");
                    followText.setTextColor(0xffffffff);
                    followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow_icon, 0, 0, 0);
                    followButton.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Starts loading the feed's detail URL and sets webLoading, so the progress listener hides the
     * loading state only once for this load.
     */
    private void loadWebContent() {
        String url = feed.getDetailUrl();
        webView.loadContent(url);
        webLoading = true;
        webView.setWebViewProgressListener(webProgressListener);
    }


    /**
     * Next neighbour, set by init or bindData. setNextFeed clears it and sets it again only when a
     * cell was built, so it stays null when there is no next feed.
     */
    FeedBean nextFeed;
    int feedIndex;///主要是为了索引
    int defaultDuration = 1500;

    /**
     * Previous neighbour, handled like nextFeed but through setPrevTip. onDragRelease slides back
     * only while it is non-null.
     */
    FeedBean prevFeed;

    /**
     * First empties the container and zeroes nextFeed, nextFeedCell and nextCellHeight, so passing
     * null leaves no next cell and the drag listener skips the upward pull. A feed with video gets
     * a PPSkip_TextTipCell bound with true, and any other feed gets a PPSkip_FeedNextFeedCell. The
     * cell's height becomes the largest offset onDragMove still follows.
     */
    private void setNextFeed(FeedBean feed) {
        nextFeed = null;
        nextFeedContainer.removeAllViews();
        nextFeedCell = null;
        nextCellHeight = 0;
        if (feed != null) {
            boolean hasVideo = feed.hasVideo();
            if (!hasVideo) {
                PPSkip_FeedNextFeedCell feedNextFeedCell = new PPSkip_FeedNextFeedCell(getContext());
                feedNextFeedCell.bindFeed(feed);
                nextFeedContainer.addView(feedNextFeedCell);
                nextFeedCell = feedNextFeedCell;
                nextCellHeight = feedNextFeedCell.getCellHeight();
                nextFeed = feed;
            } else {
                PPSkip_TextTipCell feedNextFeedCell = new PPSkip_TextTipCell(getContext());
                feedNextFeedCell.bindData(feed, true);
                nextFeedContainer.addView(feedNextFeedCell);
                nextFeedCell = feedNextFeedCell;
                nextCellHeight = feedNextFeedCell.getCellHeight();
                nextFeed = feed;
            }

        }
    }

    /**
     * Clears the same way as setNextFeed, then builds a PPSkip_TextTipCell bound with false. For
     * example, a tip 200 px tall gives the container a top margin of -200, which hides it above
     * the page. A downward drag of 200 px brings that margin back to 0.
     */
    private void setPrevTip(FeedBean feed) {

        prevFeed = null;
        prevTipContainer.removeAllViews();
        prevTipCell = null;
        prevCellHeight = 0;
        if (feed != null) {
            PPSkip_TextTipCell feedNextFeedCell = new PPSkip_TextTipCell(getContext());
            feedNextFeedCell.bindData(feed, false);
            prevTipContainer.addView(feedNextFeedCell);
            prevTipCell = feedNextFeedCell;
            prevCellHeight = feedNextFeedCell.getCellHeight();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) prevTipContainer.getLayoutParams();
            // Reached only when a tip exists. With no previous feed, the margin keeps its earlier
            // value and only the cell is removed.
            params.setMargins(0, -prevCellHeight, 0, 0);
            prevTipContainer.setLayoutParams(params);

            prevFeed = feed;
        }
    }

    @Override
    public String getViewName() {
        return "PPSkipFeedView";
    }

    /**
     * Cells built by setNextFeed and setPrevTip, plus their heights. A null cell and a zero height
     * mean that direction has nothing to reveal.
     */
    View prevTipCell;
    View nextFeedCell;
    int nextCellHeight;
    int prevCellHeight;

    /**
     * Must be called before show runs, since the animator callbacks call this listener without a
     * null check.
     */
    @Override
    public void setAnimationListener(PPSkipAnimationListener listener) {
        this.animationListener = listener;
    }


    PPSkipAnimationListener animationListener;

    /**
     * Stores the neighbours for the next refresh, which reads them in setPrevTip and setNextFeed.
     * If the first argument is not a FeedBean, the cast throws before either field changes. If
     * only the second argument is bad, prevFeed is already set and nextFeed stays as it was.
     */
    @Override
    public void bindData(Object obj, Object obj1) {
        try {
            prevFeed = (FeedBean) obj;
            nextFeed = (FeedBean) obj1;
        } catch (Exception e) {
        }

    }


    /**
     * Activity screen height, read in init. show uses it as the slide distance, and init derives
     * dragThreshold from it.
     */
    int screenHeight;
    /**
     * Starts true, and refresh sets it to false when the host bucket is the controller's top view.
     * showMoreMenu offers delete instead of report only while it is false and the logged-in user
     * is the author.
     */
    boolean allowDelete = true;

    /**
     * Registered in init and removed in onDetachedFromWindow. For event 327684 it adds one to the
     * comment count only when arg1 matches this feed's id and the CommentBean's replyCommentId is
     * 0, so comments with a non-zero replyCommentId leave the count alone. Any exception, for
     * example from a null feed, is swallowed.
     */
    EventListener eventListener = new EventListener() {

        @Override
        public void onEvent(int event, int arg1, int arg2, Object obj) {
            switch (event) {
                case 327684:
                    try {
                        if (obj != null && obj instanceof CommentBean) {
                            CommentBean comment = (CommentBean) obj;
                            if (arg1 == feed.id && comment.replyCommentId == 0) {
                                feed.state.commentCount++;
                                refreshCounts();
                            }
                        }
                    } catch (Exception e) {
                    }

                    break;
            }
        }
    };

    /**
     * With baseInfo true, the dialog gets a copy-link item (type 0), then either delete (type 3)
     * or report (type 2), and a click listener keyed by each item's type. With false it gets no
     * items and no listener, showing only the share content. Both callers in this class pass true.
     */
    public void showMoreMenu(boolean baseInfo) {
        final ArrayList<MultiShareDialog.ItemBean> actionItems = new ArrayList<>();
        actionItems.add(new MultiShareDialog.ItemBean(0, "复制链接", R.drawable.follow_copy));
        if (!allowDelete && UserMgr.getInstance().isLogin() && feed.author.userId == UserMgr.getInstance().getUserId()) {
            actionItems.add(new MultiShareDialog.ItemBean(3, "删除", R.drawable.follow_delete));
        } else {
            actionItems.add(new MultiShareDialog.ItemBean(2, "举报", R.drawable.follow_report));
        }

        ShareObj shareObj = new ShareObj(1, feed, null);
        final MultiShareDialog dialog = new MultiShareDialog(getContext(), shareObj, baseInfo ? actionItems : null);
        if (baseInfo) {
            dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Fast double taps are dropped, so a second tap cannot run an action twice.
                    if (!ClickUtil.isFastDoubleClick()) {
                        try {
                            // position indexes actionItems in the order built above, so position 0
                            // is always copy link.
                            switch (actionItems.get(position).type) {
                                case 1:
                                    dialog.dismiss();
                                    break;
                                case 0:
                                    dialog.dismiss();
                                    StringUtil.copyToClipboard(RT.appContext, feed.getShareUrl());
                                    ToastHelper.show("已经复制好啦");
                                    break;
                                case 3:
                                    dialog.dismiss();
                                    // Delete runs only after login is confirmed. On success the
                                    // feed is flagged, event 327685 carries it to other listeners,
                                    // and the page closes after the delay below. On failure the
                                    // server message is shown and the page stays open.
                                    if (UserMgr.requireLogin(getContext(), null)) {
                                        API_Feed.deleteFeed(feed.id, new JSONResponse() {
                                            @Override
                                            public void onResponse(JSONObject obj, int err, String errMsg, boolean fromCache) {
                                                if (err == 0) {
                                                    ToastHelper.show("文章已删除");
                                                    feed.flagged = true;
                                                    // The 300 ms delay lets the toast appear before the
                                                    // page closes, as the back button closes it.
                                                    backButton.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            goBack();
                                                        }
                                                    }, 300);
                                                    // Sent straight away, before the delayed goBack
                                                    // runs.
                                                    EventManager.getInstance().sendEvent(327685, 0, 0, feed);
                                                } else {
                                                    ToastHelper.show(errMsg);
                                                }
                                            }
                                        });
                                    }

                                    break;
                                case 2:
                                    dialog.dismiss();
                                    // Reporting also needs login, and the dialog receives the feed
                                    // being shown.
                                    if (UserMgr.requireLogin(getContext(), null)) {
                                        new ContentReportDialog(getContext(), feed, null).show();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            });
        }
        dialog.show();
    }


    /**
     * Slides the whole view with translationY over 200 ms on a linear curve. With screenHeight
     * 1920, show downwards runs from -1920 to 0, show upwards from 3840 to 0, hide downwards from
     * 0 to 1920 and hide upwards from 0 to -1920. With show true it reports onHideStart and
     * onHideEnd, otherwise onSlideStart and onSlideEnd. Each call passes this view and feedIndex,
     * and the start calls also pass the direction.
     */
    @Override
    public void show(boolean show, boolean downwards) {
        int startY = 0;
        int endY = 0;
        if (show) {
            if (downwards) {
                startY = -screenHeight;
                endY = 0;
            } else {
                startY = screenHeight * 2;
                endY = 0;
            }
        } else {
            if (downwards) {
                startY = 0;
                endY = screenHeight;
            } else {
                startY = 0;
                endY = -screenHeight;
            }
        }

        // The animated values are whole pixels, so translationY moves in whole-pixel steps.
        ValueAnimator showAnim = ValueAnimator.ofInt(startY, endY).setDuration(200);
        showAnim.setInterpolator(new LinearInterpolator());
        final boolean showLocal = show;
        final boolean dir = downwards;
        showAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                setTranslationY(v);
            }
        });
        // Cancel and repeat do nothing here. A cancelled ValueAnimator still calls onAnimationEnd,
        // so the end callback is reported in that case too.
        showAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (showLocal) {
                    animationListener.onHideEnd(PPSkipFeedView.this, feedIndex);
                } else {
                    animationListener.onSlideEnd(PPSkipFeedView.this, feedIndex);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (showLocal) {
                    animationListener.onHideStart(PPSkipFeedView.this, feedIndex, dir);
                } else {
                    animationListener.onSlideStart(PPSkipFeedView.this, feedIndex, dir);
                }
            }

        });
        showAnim.start();
    }

    /**
     * Rebinds everything from feed, prevFeed and nextFeed, so init must have run first. The
     * loading state is shown when no data is loaded yet or a state is already on screen; the web
     * progress listener hides it later.
     */
    @Override
    public void refresh() {

        // allowDelete changes only here, and only toward false, once this page's bucket is on top
        // of the controller.
        Object tag = getParentView();
        if (tag != null && tag instanceof PPSkipBucketView) {
            PPSkipBucketView s = (PPSkipBucketView) tag;
            if (getController().getTopView() == s) {
                allowDelete = false;
            }
        }
        if (!isDataLoaded() || isContentStateShown()) {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }


        bindUser();
        bindFollowState();
        loadWebContent();
        refreshCounts();
        // These two calls consume prevFeed and nextFeed, which were set by init or bindData,
        // so those must run before refresh.
        setNextFeed(nextFeed);
        setPrevTip(prevFeed);
        bindTags();
        // super.refresh runs last, after every bind above.
        super.refresh();
    }

    /**
     * Returns the index set in init, the same value show passes to the animation listener.
     */
    @Override
    public int getPosition() {
        return feedIndex;
    }

    /**
     * Undoes onPause by resuming the web view and its timers and showing the comment list again if
     * it still exists. resumeTimers acts on every WebView in the process, not only this one.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
            }
        } catch (Exception e) {
        }
        try {
            if (commentListRef != null && commentListRef.get() != null) {
                commentListRef.get().setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the first audio element through JavaScript before pausing the web view, then hides
     * the comment list. pauseTimers stops JavaScript timers for every WebView in the process. The
     * web steps are skipped when the web view is hidden or already destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null && webView.getVisibility() == VISIBLE) {
                webView.loadContent("javascript: var v = document.getElementsByTagName('audio'); v[0].pause();");
                webView.onPause();
                webView.pauseTimers();
            }
        } catch (Exception e) {
        }
        try {
            if (commentListRef != null && commentListRef.get() != null) {
                commentListRef.get().setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides View.getTag, so any code reading this view's tag gets the view name rather than a
     * value set with setTag.
     */
    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * Tears the web view down in this order: JavaScript off, hidden, timers paused, loading
     * stopped, children removed, destroyed and field nulled, so onPause and onResume skip it
     * afterwards. This happens only while the web view is visible. The method also clears
     * CacheMgr, makes the controller touchable again and clears the full-screen window flag, which
     * needs the context to be a BaseActivity.
     */
    @Override
    public boolean onDestroyView() {
        try {
            if (webView != null && webView.getVisibility() == VISIBLE) {
                webView.getSettings().setJavaScriptEnabled(false);
                webView.setVisibility(GONE);
                webView.pauseTimers();
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            CacheMgr.getInstance().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getController().setTouchable(true);
        ((BaseActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return super.onDestroyView();
    }


    /**
     * Going back happens only when the host bucket is the top view. The delayed close after
     * deletion goes through this same check.
     */
    void goBack() {
        try {
            Object tag = getParentView();
            if (tag != null && tag instanceof PPSkipBucketView) {
                PPSkipBucketView s = (PPSkipBucketView) tag;
                if (getController().getTopView() == s) {
                    getController().goBack();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shared by the back, menu, comment count, share, comment input, like and avatar views, and
     * fast double taps are dropped. The comment-count case opens the comment list in the mask
     * manager and keeps a weak link to it.
     */
    OnClickListener clickListener = new OnClickListener() {
        public void onClick(android.view.View v) {
            if (!ClickUtil.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.icon_back:
                        goBack();
                        break;
                    case R.id.icon_btn1:
                        showMoreMenu(true);
                        break;
                    case R.id.text_comment_count:
                        ViewParam param = new ViewParam();
                        param.data = feed;
                        VideoCommentListViewInMask videoCommentListView = (VideoCommentListViewInMask) (getController().getMaskManager().showView(VideoCommentListViewInMask.class, param));
                        commentListRef = new WeakReference<>(videoCommentListView);
                        break;
                    case R.id.icon_share:
                        showMoreMenu(true);
                        break;
                    case R.id.text_input:
                        // Opens the input dialog only after login succeeds; the comment count is
                        // not changed here.
                        if (UserMgr.getInstance().requireLogin(getContext(), null)) {
                            new CommentInputDialog(getContext(), feed, null).show();
                        }

                        break;
                    // likeInProgress blocks new taps until the response arrives. The request asks
                    // for the opposite of myUpvoted, and the flag and count change only on
                    // success. The count is kept at 0 or above, so an unlike at 0 stays at 0.
                    // Event 327688 carries 1 for a like or 0 for an unlike, plus the feed id, and
                    // 393217 is sent only on a like.
                    case R.id.text_like:
                        if (feed != null && UserMgr.requireLogin(getContext(), null)) {
                            if (!likeInProgress) {
                                likeInProgress = true;
                                final boolean upvoted = !feed.state.myUpvoted;
                                API_Comment.upvoteFeed(feed.id, upvoted, new JSONResponse() {
                                    @Override
                                    public void onResponse(JSONObject obj, int err, String errMsg, boolean fromCache) {
                                        likeInProgress = false;
                                        if (obj != null && err == 0) {
                                            feed.state.myUpvoted = upvoted;
                                            feed.state.upvoteCount += (upvoted ? 1 : -1);
                                            if (feed.state.upvoteCount < 0) {
                                                feed.state.upvoteCount = 0;
                                            }
                                            refreshCounts();
                                            EventManager.getInstance().sendEvent(327688, !upvoted ? 0 : 1, 0, feed.id);
                                            if (upvoted) {
                                                EventManager.getInstance().sendEvent(393217, 0, 0, null);
                                            }
                                        } else {
                                            ToastHelper.show(errMsg);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case R.id.avatar:
                        try {
                            // The profile opens only for an author with a non-zero userId.
                            if (feed != null && feed.author != null && feed.author.userId != 0) {
                                ViewGT.openUserInfo(getController(), feed.author);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Set by finishAnimation. onDetachedFromWindow reports a read only when it is true, and
     * isActive returns it.
     */
    boolean isReady = false;
    /**
     * Ten percent of screenHeight, set in init. A release must pass it to change pages.
     */
    int dragThreshold;

    /**
     * Drops the comment-list link and closes that mask view, then reports the read if the page
     * became ready.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            commentListRef = null;
            getController().getMaskManager().closeView(VideoCommentListViewInMask.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isReady) {
                API_Feed.reportRead(feed.id, null);
            }
        } catch (Exception e) {
        }
        // This pairs with the addListener in init. Without it, the listener would keep this
        // view reachable and keep updating a detached page.
        EventManager.getInstance().removeEventListener(327684, eventListener);
    }

    /**
     * Taps on the follow button go to toggleFollow.
     */
    OnClickListener followClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFollow();
        }
    };
    /**
     * In-flight flags for follow and like. Each is set before its request and cleared first thing
     * in its response.
     */
    boolean followRequesting = false, likeInProgress;

    /**
     * A tap does nothing while a follow request is pending or when login is refused. follow is
     * true only when isFollow is 0, so a tap in state 1 or 2 unfollows. On success isFollow
     * becomes 1 or 0 and fansCount moves by one, never below 0. The button is then rebound, and
     * event 131073 carries the new state and the user.
     */
    final void toggleFollow() {
        if (!followRequesting && UserMgr.requireLogin(getContext(), null)) {
            followRequesting = true;

            try {
                final UserBean user = feed.author;
                final boolean follow = user.state.isFollow == 0;
                API_User.followUser(user.userId, follow, new JSONResponse() {

                    @Override
                    public void onResponse(JSONObject jsonData, int statusCode, String errorDesc, boolean fromCache) {
                        followRequesting = false;
                        if (jsonData != null && statusCode == 0) {
                            user.state.isFollow = follow ? 1 : 0;
                            user.state.fansCount += (follow ? 1 : -1);
                            if (user.state.fansCount < 0) {
                                user.state.fansCount = 0;
                            }
                            bindFollowState();
                            EventManager.getInstance().sendEvent(131073, user.state.isFollow, 0, user);
                        } else {
                            // An empty server message is replaced by the server-error text when
                            // the network mode is OK, and by the disconnect text otherwise.
                            if (StringUtil.isEmpty(errorDesc)) {
                                if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
                                    errorDesc = RT.getString(R.string.net_err_server);
                                } else {
                                    errorDesc = RT.getString(R.string.net_err_disconnect);
                                }
                            }
                            ToastHelper.show(errorDesc);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Hides the loading state 300 ms after the page reports ready or after progress first reaches
     * 70, whichever comes first while webLoading is set. For example, progress 65 does nothing, 72
     * clears webLoading and schedules the hide, and a later 90 is ignored. An error callback
     * clears webLoading and shows LoadErr instead.
     */
    GbWebChromeClient$WebViewProgressListener webProgressListener = new GbWebChromeClient$WebViewProgressListener() {


        @Override
        public void onReady() {
            webLoading = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideContentState();
                }
            }, 300);
        }

        @Override
        public void onProgressChanged(int percent) {
            DLOG.info("devlog", "appwebview onProgressChanged=" + percent);
            if (webLoading && percent >= 70) {
                webLoading = false;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideContentState();
                    }
                }, 300);
            }
        }

        @Override
        public void onProgressUpdated(int errorCode) {
            webLoading = false;
            showContentState(ContentStateLayout.ContentStateType.LoadErr, 0, null);
        }


    };
    boolean webLoading = false;

    /**
     * Lays out topic tags. Each tag reads "#" plus the title, with the "#" highlighted in #999999,
     * and types 1 and 2 get a trailing icon.
     */
    TagCells.TagviewBuilder tagBuilder = new TagCells.TagviewBuilder() {

        // These dp values are converted once, when the builder is created as a field of the view.
        int tagPadding = PhoneUtil.dip2px(20, getContext());
        int tagSpacing = PhoneUtil.dip2px(2, getContext());
        int iconPadding = PhoneUtil.dip2px(14, getContext());

        @Override
        public int getTagHeight() {
            return tagPadding;
        }

        // Returns the width TagCells should reserve for the tag. At density 2, with text 60 px
        // wide and no padding, a type 1 tag gives 28 + 60 + 4 = 92 px and a type 0 tag gives 64
        // px. The local iconPadding shadows the field, so this.iconPadding is the 14 dp value.
        @Override
        public int bindTagView(TextView tagView, TagObj tag, int position) {
            TopicBean topicBean = (TopicBean) tag.data;
            int iconPadding = 0;
            if (topicBean.type == 1) {
                tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_select, 0);
                iconPadding = this.iconPadding;
            } else if (topicBean.type == 2) {
                tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_rank, 0);
                iconPadding = this.iconPadding;
            }

            String titleString = "#" + tag.text;
            tagView.setText(StringUtil.highlightKeyword(titleString, "#", "#999999"));
            return iconPadding + ((int) (tagView.getPaint().measureText(titleString) + tagView.getPaddingLeft() + tagView.getPaddingRight()) + tagSpacing);
        }

        @Override
        public TextView createTagView(int position) {

            // Each tag view is a single-line, centred, 14 dp grey TextView. tagSpacing also serves
            // as the gap between the text and its icon.
            TextView tagView = new TextView(getContext());
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tagView.setTextColor(0xff999999);
            tagView.setGravity(Gravity.CENTER);
            tagView.setSingleLine();
            tagView.setCompoundDrawablePadding(tagSpacing);
            return tagView;
        }

        @Override
        public void onTagLayout(TextView tagView, int position, int left, int top, int width, int height) {

        }
    };


    /**
     * Drag state: firstDirection keeps the last non-zero orientation until release, dragOffset
     * keeps the last offset, and allowDrag stops following the finger once a page change has
     * started.
     */
    BounceScrollView.ScrollDragListener scrollDragListener = new BounceScrollView.ScrollDragListener() {
        boolean allowDrag = true;
        int firstDirection = 0;
        int dragOffset;

        // The page changes only when the offset's sign matches the release orientation and its
        // size passes dragThreshold. With a 192 px threshold, offset 250 with orientation 1 and a
        // next feed calls show(false, false), which slides the page up. Offset -250 with
        // orientation -1 and a previous feed calls show(false, true), which slides it down.
        // firstDirection is reset either way.
        @Override
        public void onDragRelease(int orientation, float velocity) {
            if (dragOffset * orientation > 0 && Math.abs(dragOffset) > dragThreshold) {
                if (dragOffset > 0 && nextFeed != null) {
                    ///show next feed page
                    show(false, false);
                    allowDrag = false;
                } else if (dragOffset < 0 && prevFeed != null) {
                    ///show prev feed page
                    show(false, true);
                    allowDrag = false;
                }
            }
            firstDirection = 0;
        }

        // Layout params and their starting top margins, captured on the first drag in each
        // direction and reused after that, so each move sets the margin to base minus offset.
        ViewGroup.MarginLayoutParams topParams;
        ViewGroup.MarginLayoutParams bottomParams;
        int topMarginBase;
        int bottomMarginBase;

        // Pulling up (direction 1) raises the next-feed layout and shifts the page up by offset,
        // as long as offset is at most nextCellHeight. Pulling down (direction -1) lowers the
        // previous tip in the same way. With a 200 px tip and a base margin of -200, offset -80
        // gives a margin of -120 and moves the page 80 px down. Past the cell height nothing is
        // updated, so the page stays where the last allowed move put it.
        @Override
        public void onDragMove(int orientation, int offset, Rect rect) {
            if (orientation != 0) {
                firstDirection = orientation;
            }
            LinearLayout container = pageLayout;
            dragOffset = offset;
            DLOG.debug("devlog", "drag_offset=" + offset + "   frist_ori=" + firstDirection);

            if (allowDrag) {
                if (firstDirection == 1 && nextFeedCell != null && offset <= nextCellHeight) {
                    if (topParams == null) {
                        topParams = (ViewGroup.MarginLayoutParams) nextFeedLayout.getLayoutParams();
                        topMarginBase = topParams.topMargin;
                    }
                    topParams.setMargins(0, topMarginBase - offset, 0, 0);
                    nextFeedLayout.setLayoutParams(topParams);
                    // Places the page directly from the scroll view's rect shifted by offset,
                    // rather than through its layout params.
                    container.layout(container.getLeft(), rect.top - offset,
                            container.getRight(), rect.bottom - offset);
                } else if (firstDirection == -1 && prevTipCell != null && Math.abs(offset) <= prevCellHeight) {

                    if (bottomParams == null) {
                        bottomParams = (ViewGroup.MarginLayoutParams) prevTipContainer.getLayoutParams();
                        bottomMarginBase = bottomParams.topMargin;
                    }
                    bottomParams.setMargins(0, bottomMarginBase - offset, 0, 0);
                    DLOG.info("devlog", "offffff =    " + bottomParams.topMargin);
                    prevTipContainer.setLayoutParams(bottomParams);
                    container.layout(container.getLeft(), rect.top - offset,
                            container.getRight(), rect.bottom - offset);
                }
            }

        }

    };

    /**
     * Must run before refresh. It binds the views, reads the feed, the index and the neighbour
     * pair, derives sizes and wires the listeners.
     */
    @Override
    public void init() {
        setContentView(R.layout.view_ppskip_feed);
        findViews();
        feed = (FeedBean) viewParam.data;
        feedIndex = viewParam.index;
        try {
            // data1 is expected to be a FeedBean array with the previous feed at index 0 and the
            // next at 1. Anything else leaves the neighbours as they were, and a one-item array
            // sets only prevFeed.
            FeedBean[] b = (FeedBean[]) viewParam.data1;
            prevFeed = b[0];
            nextFeed = b[1];
        } catch (Exception e) {
        }


        screenHeight = ((BaseActivity) getContext()).screenHeight;
        // For example, a 1920 px screen, a 144 px title bar and a 96 px transition dimension give
        // a minimum page height of 1680 px.
        int pageHeight = screenHeight - titleBarHeight - getResources().getDimensionPixelSize(R.dimen.dimen_for_transition);
        pageLayout.setMinimumHeight(pageHeight);
        // For example, a 1920 px screen gives a 192 px release threshold.
        dragThreshold = (int) (screenHeight * 0.1f);
        scrollView.setScrollDragListener(scrollDragListener);
        titleView.setText("详情");
        tagCells.setTagviewBuilder(tagBuilder);
        moreButton.setImageResource(R.drawable.icon_menu_share);
        moreButton.setVisibility(VISIBLE);
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        followButton.setOnClickListener(followClickListener);
        // The web view may follow link schemes and is given this page as its parent.
        webView.setLinkSchemeEnabled(true);
        webView.setParentView(this);
        avatarView.setOnClickListener(clickListener);
        commentInputView.setOnClickListener(clickListener);
        likeView.setOnClickListener(clickListener);
        commentCountView.setOnClickListener(clickListener);
        shareIcon.setOnClickListener(clickListener);


        // A tag click opens the topic detail only when the tag carries a TopicBean, which bindTags
        // always supplies.
        tagCells.setOnTagClickListener(new TagOnClickListener() {
            @Override
            public void onTagClick(TagObj tagObj, TextView tagView, int position) {
                if (!ClickUtil.isFastDoubleClick() && tagObj != null && tagObj.data != null && tagObj.data instanceof TopicBean) {
                    ViewGT.openDetailForItem(getController(), tagObj.data);
                }
            }
        });

        // The more button ends up hidden after the setup above, while the share icon still opens
        // the same menu.
        moreButton.setVisibility(GONE);
        // Paired with removeEventListener in onDetachedFromWindow.
        EventManager.getInstance().addEventListener(327684, eventListener);

    }

    /**
     * True only after finishAnimation; nothing in this class sets it back to false.
     */
    @Override
    public boolean isActive() {
        return isReady;
    }

    interface MenuType {
    }

    /**
     * Marks the page ready, which makes isActive true and lets onDetachedFromWindow report the
     * read.
     */
    @Override
    public void finishAnimation() {
        isReady = true;
    }
}
