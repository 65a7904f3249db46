/*
 * Shows one feed's video as a full-screen page in a vertically paged viewer, and this is the page
 * that binds the author, the counts, the topics and the ad button to views around an embedded
 * VideoHeader player. init must run first: it inflates the layout, wires every listener, reads the
 * feed, its index and its neighbours from viewParam, and registers event listeners that
 * onDetachedFromWindow removes again. onShow binds the data and hands the video to the player,
 * then finishAnimation marks the page active and starts playback according to the auto-play
 * config. Dragging the scroll view moves pageContainer, and a release past the distance or
 * velocity threshold calls show(false, ...), which animates translationY and reports through the
 * PPSkipAnimationListener. Player info callbacks drive the seek bar and send a play report when
 * playback wraps from near the end back to the start.
 */
package com.melmerel.android.view.ppskip;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.dialog.BaseDialog.BaseDialogOnclicklistener;
import com.melmerel.android.dialog.ContentReportDialog;
import com.melmerel.android.dialog.GbTipDialog;
import com.melmerel.android.dialog.MultiShareDialog;
import com.melmerel.android.dialog.MultiShareDialog.ItemBean;
import com.melmerel.android.logic.ADSplashMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.VideoAutoPlayConfig;
import com.melmerel.android.logic.VideoAutoPlayConfig.Config;
import com.melmerel.android.logic.api.API_Comment;
import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.LocalVideoBean;
import com.melmerel.android.logic.bean.ShareObj;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.comment.VideoCommentListViewInMask;
import com.melmerel.android.view.videoplayer.MediaController.OnHiddenListener;
import com.melmerel.android.view.videoplayer.VideoHeader;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.net.Network;
import org.lorralix.net.Network.NetworkMode;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.ClickUtil.DoubleClickListener;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.RandomUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.BounceScrollView;
import org.lorralix.widget.BounceScrollView.ScrollDragListener;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.recycler.BaseRecyclerAdapter.OnItemClickListener;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagCells.TagviewBuilder;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

public class PPSkipVideoView extends BaseView implements View.OnClickListener, PPSkipChild {

    // feed
    FeedBean feed;
    /**
     * Neighbour before this feed, from viewParam.data1[0] or bindData; onDragRelease only checks
     * it for null to decide whether a reverse slide may start.
     */
    FeedBean prevFeed;
    /**
     * Neighbour after this feed, from viewParam.data1[1] or bindData; a null value blocks the
     * forward slide in onDragRelease.
     */
    FeedBean nextFeed;
    /**
     * Topic chosen by bindFeedStats for the cover badge, opened when cover_layout is clicked; a
     * first topic whose type is neither 1 nor 2 leaves it unchanged.
     */
    TopicBean topic;
    /**
     * Page position from viewParam.index, returned by getPosition and passed to every
     * PPSkipAnimationListener callback.
     */
    int index;
    /**
     * Non-null only while a heart animation runs; playHeartAnimation ignores calls until
     * onAnimationEnd clears it.
     */
    AnimatorSet heartAnimator;
    /**
     * Receives the slide and hide callbacks from show(); set through setAnimationListener.
     */
    PPSkipAnimationListener animationListener;
    private RelativeLayout videoContainer;
    private FrescoImageView avatarView;
    private ImageView verifiedIcon;
    private RelativeLayout topLayout;
    private TextView userNameText;
    private TextView followText;
    private TextView signatureText;
    private TextView timeText;
    private TextView adButtonText;
    private RelativeLayout headerLayout;
    private TextView titleText;
    private RelativeLayout adLayout;
    private FrescoImageView topicImage;
    private TextView topicText;
    private LinearLayout topicLayout;


    /**
     * playIcon and pauseIcon are exclusive: updatePlayIcon and animatePlayIcon show playIcon when
     * the feed is upvoted by the user and pauseIcon otherwise.
     */
    ImageView playIcon;
    ImageView pauseIcon;
    TextView likeCountText;
    LinearLayout likeLayout;


    private ImageView commentIcon;
    private TextView commentCountText;
    private LinearLayout commentLayout;


    private ImageView shareIcon;
    private TextView shareCountText;
    private LinearLayout shareLayout;

    // layout
    private LinearLayout fullscreenLayout;
    private LinearLayout footerLayout;
    private View divider;
    ImageView backButton;
    private ImageView shareButton;
    private LinearLayout bottomLayout;
    private RelativeLayout overlayLayout;
    /**
     * Container that onDragMove repositions while the user drags and that setSize forces to the
     * screen size.
     */
    RelativeLayout pageContainer;
    private BounceScrollView scrollView;
    private TagCells tagCells;
    ImageView heartImage;

    private RelativeLayout bottomContainer;
    private SeekBar progressBar;
    /**
     * Covers the player until the first video size callback hides it.
     */
    View loadingMask;

    /**
     * Player wrapper created in init and added to videoContainer; its controller, videoView and
     * play state are used throughout the page.
     */
    public VideoHeader videoHeader;
    /**
     * screenWidth and screenHeight stay zero until setSize; at zero, updateVideoLayout falls back
     * to MATCH_PARENT and show() animates between zero offsets.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Drag distance needed to change pages, 10% of the height: with a 1920 px screen it is 192 px.
     */
    int scrollThreshold;
    /**
     * Set once playback passes 90% of the duration, so that a later jump below 10% can be seen as
     * the video looping.
     */
    boolean nearEnd;

    /**
     * When true, a single tap shows the controller instead of toggling play and pause.
     */
    boolean controlsLocked = false;

    /**
     * lastPosition and lastDuration hold the last values read by updateProgress and are sent in
     * the play report when the view detaches; both stay 0 if no info callback arrived.
     */
    long lastPosition = 0;
    long lastDuration = 0;

    /**
     * Handles event 327684 (a CommentBean) and event 327686 (a FeedBean) by bumping the matching
     * count and rebinding; the listener is also registered for event 3, which reaches default and
     * does nothing.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int eventid, int param1, int param2, Object object) {
            switch (eventid) {
                case 327684:
                    // Any exception, for example a null feed state, is swallowed, and the count
                    // then stays unchanged.
                    try {
                        if (object != null && object instanceof CommentBean) {
                            CommentBean bean = (CommentBean) object;
                            // The comment counts only when param1 matches this feed's id and
                            // replyCommentId is 0, so a reply to a comment does not raise the
                            // top-level count.
                            if (param1 == feed.id && bean.replyCommentId == 0) {
                                feed.state.commentCount++;
                                bindFeedStats();
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 327686:
                    try {
                        if (object != null && object instanceof FeedBean) {
                            FeedBean feed1 = (FeedBean) object;
                            // Feeds are matched by id rather than by instance, because the event
                            // may carry a separate copy of the same feed.
                            if (feed1.id == feed.id) {
                                feed.state.forwardCount++;
                                bindFeedStats();
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Latest drag offset reported by onDragMove; its sign picks the direction in onDragRelease,
     * positive meaning the next feed.
     */
    int scrollY;

    interface MenuType {
    }

    public PPSkipVideoView(Context context, ViewParam param) {
        super(context, param);
    }

    /**
     * Must run after setContentView in init. Field names differ from the view ids (likeLayout is
     * fourth_layout, commentLayout is fth_layout), and onClick switches on the ids, so both sides
     * have to change together.
     */
    private void findViews() {
        videoContainer = (RelativeLayout) findViewById(R.id.video_container);
        avatarView = (FrescoImageView) findViewById(R.id.avatar_iv);
        verifiedIcon = (ImageView) findViewById(R.id.verified_iv);
        topLayout = (RelativeLayout) findViewById(R.id.first_layout);
        userNameText = (TextView) findViewById(R.id.username_tv);
        followText = (TextView) findViewById(R.id.follow_tv);
        signatureText = (TextView) findViewById(R.id.signature_tv);
        timeText = (TextView) findViewById(R.id.time_tv);
        adButtonText = (TextView) findViewById(R.id.ad_btn);
        headerLayout = (RelativeLayout) findViewById(R.id.second_layout);
        titleText = (TextView) findViewById(R.id.title_tv);
        adLayout = (RelativeLayout) findViewById(R.id.third_layout);
        topicImage = (FrescoImageView) findViewById(R.id.cover_iv);
        topicText = (TextView) findViewById(R.id.cover_tv);
        topicLayout = (LinearLayout) findViewById(R.id.cover_layout);
        playIcon = (ImageView) findViewById(R.id.play_iv);
        pauseIcon = (ImageView) findViewById(R.id.pause_iv);
        likeCountText = (TextView) findViewById(R.id.trd_tv);
        likeLayout = (LinearLayout) findViewById(R.id.fourth_layout);
        commentIcon = (ImageView) findViewById(R.id.trd_iv);
        commentCountText = (TextView) findViewById(R.id.fou_tv);
        commentLayout = (LinearLayout) findViewById(R.id.fth_layout);
        shareIcon = (ImageView) findViewById(R.id.sth_iv);
        shareCountText = (TextView) findViewById(R.id.fif_tv);
        shareLayout = (LinearLayout) findViewById(R.id.fif_layout);
        fullscreenLayout = (LinearLayout) findViewById(R.id.six_layout);
        footerLayout = (LinearLayout) findViewById(R.id.fifth_layout);
        divider = findViewById(R.id.divider);
        backButton = (ImageView) findViewById(R.id.back_iv);
        shareButton = (ImageView) findViewById(R.id.oper_iv);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_btn);
        overlayLayout = (RelativeLayout) findViewById(R.id.stackTop);
        pageContainer = (RelativeLayout) findViewById(R.id.mainlayout);
        scrollView = (BounceScrollView) findViewById(R.id.feeddetail_scrollview);
        tagCells = (TagCells) findViewById(R.id.tagview);
        heartImage = (ImageView) findViewById(R.id.heart_iv);
        bottomContainer = (RelativeLayout) findViewById(R.id.footer);
        progressBar = (SeekBar) findViewById(R.id.progress);
        loadingMask = findViewById(R.id.loading);
    }

    /**
     * Builds one TagObj per topic and stores the TopicBean as its data, which the tag click
     * listener and tagViewBuilder both cast back; a null or empty topic list hides the tag cells.
     */
    private void bindTopics() {
        ArrayList<TagObj> topics = new ArrayList<TagObj>();
        if (feed.topics != null) {
            for (TopicBean t : feed.topics) {
                topics.add(new TagObj(0, t.name, false, t));
            }
        }
        tagCells.setTags(topics);
        tagCells.setVisibility(topics.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Toggles following of the feed's author. userInfoPending blocks overlapping requests until
     * the response arrives, and the response either updates the state and rebinds or shows an
     * error toast.
     */
    private void followUser() {
        if (userInfoPending) {
            return;
        }
        // Returns before setting the pending flag, so a declined login does not block later
        // attempts.
        if (!UserMgr.requireLogin(getContext(), null)) {
            return;
        }
        userInfoPending = true;
        try {
            final UserBean author = feed.author;
            // The direction is fixed when the request is sent, so the response applies the
            // intended change even if the state moved in between.
            final boolean follow = author.state.isFollow == 0;
            API_User.followUser(author.userId, follow, new JSONResponse() {
                @Override
                public void onResponse(JSONObject object, int errcode, String errmsg, boolean fromCache) {
                    userInfoPending = false;
                    if (object != null && errcode == 0) {
                        author.state.isFollow = follow ? 1 : 0;
                        author.state.fansCount += follow ? 1 : -1;
                        // Clamps at zero: unfollowing an author whose fansCount is 0 gives -1,
                        // which is reset to 0.
                        if (author.state.fansCount < 0) {
                            author.state.fansCount = 0;
                        }
                        bindFeedStats();
                        // Broadcasts event 131073 with the new follow state in param1 and the
                        // author as the object.
                        EventManager.getInstance().sendEvent(131073, author.state.isFollow, 0, author);
                    } else {
                        // An empty server message is replaced by one of two network strings,
                        // chosen by whether Network reports NET_WORK_OK.
                        if (StringUtil.isEmpty(errmsg)) {
                            if (Network.getNetworkMode() == NetworkMode.NET_WORK_OK) {
                                errmsg = RT.getString(R.string.network_error_retry);
                            } else {
                                errmsg = RT.getString(R.string.network_error);
                            }
                        }
                        ToastHelper.show(errmsg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the player info listener. It samples position and duration, keeps them for the
     * detach report, detects a loop from near the end back to the start, and then drives the seek
     * bar; it returns at once while the player is missing.
     */
    final void updateProgress() {
        if (videoHeader == null || videoHeader.videoView == null) {
            return;
        }
        long position = videoHeader.videoView.getCurrentPosition();
        long duration = videoHeader.videoView.getDuration();
        lastPosition = position;
        lastDuration = duration;

        // Loop example: duration 30000 with position 28000 gives ratio 0.93 and sets nearEnd; a
        // later sample at 1500 gives 0.05, so nearEnd clears and the full duration is reported as
        // both played time and length.
        if (duration > 0) {
            float ratio = 1.0f * position / duration;
            if (ratio > 0.9f) {
                nearEnd = true;
            } else if (nearEnd && ratio < 0.1f) {
                nearEnd = false;
                //report play
                API_Feed.reportPlayed(feed.id, lastDuration, lastDuration, null);
            }
        }

        // Videos under 60 seconds get no seek bar; a 45000 ms clip keeps it hidden, while a 90000
        // ms one shows it.
        if (duration < 60 * 1000) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            if (progressBar.getVisibility() != View.VISIBLE) {
                return;
            }

            // Clamps position to duration so the progress never goes above the bar's maximum.
            position = position > duration ? duration : position;

            if (progressBar != null) {
                if (duration > 0) {
                    // The bar's max is 1000, set in init, so progress is in thousandths: 90000 ms
                    // into 180000 ms gives 500.
                    long pos = 1000L * position / duration;
                    progressBar.setProgress((int) pos);
                }
                int percent = videoHeader.videoView.getBufferPercentage();
                // Buffer percentage 0 to 100 is scaled by 10 into the same 0 to 1000 range; 40%
                // becomes 400.
                progressBar.setSecondaryProgress(percent * 10);
            }
        }
    }

    /**
     * Cancels any running fade and restores full alpha and scale, so a half-finished animation
     * cannot leave the icon shrunk, then shows exactly one icon for the upvote state.
     */
    private void updatePlayIcon() {
        cancelFadeAnimation();
        playIcon.setAlpha(1.0f);
        playIcon.setScaleX(1.0f);
        playIcon.setScaleY(1.0f);
        playIcon.setVisibility(feed.state.myUpvoted ? View.VISIBLE : View.GONE);
        pauseIcon.setVisibility(feed.state.myUpvoted ? View.GONE : View.VISIBLE);
    }

    /**
     * Animator most recently started by animatePlayIcon, kept so that updatePlayIcon and the next
     * animatePlayIcon can cancel it.
     */
    ValueAnimator fadeAnimator;

    private void cancelFadeAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    /**
     * Does nothing while the player is in full-page mode. Otherwise it shows or hides the overlay,
     * turns scroll dragging on or off with it, and broadcasts event 4 with 1 or 0, so page
     * dragging only works while the overlay is visible.
     */
    final void setControlsVisible(boolean visible) {
        if (!videoHeader.isFullPage()) {
            overlayLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            scrollView.setDragEnabled(visible);
            EventManager.getInstance().sendEvent(4, visible ? 1 : 0, 0, null);
        }
    }

    /**
     * Runs after a successful upvote change: a 200 ms linear scale and alpha tween of playIcon, 0
     * to 1 when upvoting and 1 to 0 when removing, that first cancels any earlier one.
     */
    private void animatePlayIcon(final boolean visible) {
        cancelFadeAnimation();
        fadeAnimator = null;
        fadeAnimator = visible ? ValueAnimator.ofFloat(0f, 1.0f)
                : ValueAnimator.ofFloat(1.0f, 0f);

        fadeAnimator.setDuration(200);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                playIcon.setScaleX(value);
                playIcon.setScaleY(value);
                playIcon.setAlpha(value);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Pivot is the horizontal centre and 40% down, taken from the layout params, so
                // the icon needs explicit pixel sizes in the layout.
                ViewGroup.LayoutParams param = playIcon.getLayoutParams();
                final int width = param.width;
                final int height = param.height;
                playIcon.setPivotX(width * 0.5f);
                playIcon.setPivotY(height * 0.4f);

                // Both icons are visible during the tween so the fading playIcon overlays
                // pauseIcon; onAnimationEnd then keeps only the one matching the new state.
                playIcon.setVisibility(View.VISIBLE);
                pauseIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (visible) {
                    playIcon.setVisibility(View.VISIBLE);
                    pauseIcon.setVisibility(View.GONE);
                } else {
                    playIcon.setVisibility(View.GONE);
                    pauseIcon.setVisibility(View.VISIBLE);
                }
            }

            // A cancel leaves visibility as it is; updatePlayIcon, which cancels, sets visibility
            // itself right after.
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        fadeAnimator.start();
    }

    /**
     * Must follow init because it resizes views found there. It stores the screen size, derives
     * scrollThreshold, forces pageContainer, videoContainer and the overlay to exactly w by h,
     * then sizes the player via updateVideoLayout.
     */
    public void setSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        scrollThreshold = (int) (screenHeight * 0.1f);
        DLOG.debug("cccmax", "screen_h=" + screenHeight);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pageContainer.getLayoutParams();
        params.width = w;
        params.height = h;
        pageContainer.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
        params.width = w;
        params.height = h;
        videoContainer.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) overlayLayout.getLayoutParams();
        params.width = w;
        params.height = h;
        overlayLayout.setLayoutParams(params);

        updateVideoLayout();
    }

    @Override
    public void setAnimationListener(PPSkipAnimationListener l) {
        animationListener = l;
    }

    /**
     * Replaces the neighbours after creation. A failed cast is swallowed: if the first argument is
     * not a FeedBean neither field changes, and if only the second fails prevFeed is already
     * updated.
     */
    @Override
    public void bindData(Object biling, Object behind) {
        try {
            prevFeed = (FeedBean) biling;
            nextFeed = (FeedBean) behind;
        } catch (Exception e) {
        }
    }

    /**
     * Disabled means 30% alpha and not clickable; videoSizeListener enables it only for landscape
     * videos.
     */
    public void setFullscreenEnabled(boolean enabled) {
        if (enabled) {
            fullscreenLayout.setClickable(true);
            fullscreenLayout.setAlpha(1.0f);
        } else {
            fullscreenLayout.setClickable(false);
            fullscreenLayout.setAlpha(0.3f);
        }
    }

    /**
     * Slides this page with translationY over 200 ms. With screenHeight 1920, showing forward
     * starts at 3840, showing in reverse starts at -1920 (both end at 0), hiding forward goes 0 to
     * -1920 and hiding in reverse goes 0 to 1920.
     */
    @Override
    public void show(final boolean showing, final boolean reverse) {
        int fromValue = 0;
        int toValue = 0;
        if (showing) {
            if (reverse) {
                fromValue = -screenHeight;
                toValue = 0;
            } else {
                fromValue = screenHeight * 2;
                toValue = 0;
            }
        } else {
            if (reverse) {
                fromValue = 0;
                toValue = screenHeight;
            } else {
                fromValue = 0;
                toValue = -screenHeight;
            }
        }

        ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue).setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setTranslationY(value);
            }
        });
        // animationListener must be set before calling show; these callbacks use it without a null
        // check. As in PPSkipFeedView, the page coming in reports the hide callbacks and the page
        // going out the slide ones.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (showing) {
                    animationListener.onHideStart(PPSkipVideoView.this, index, reverse);
                } else {
                    animationListener.onSlideStart(PPSkipVideoView.this, index, reverse);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (showing) {
                    animationListener.onHideEnd(PPSkipVideoView.this, index);
                } else {
                    animationListener.onSlideEnd(PPSkipVideoView.this, index);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        animator.start();
    }

    /**
     * When the parent is a PPSkipBucketView that is also the controller's top view, the page is
     * shown on its own rather than inside a feed list. It then clears inFeedList, shows the back
     * button and removes bottom padding and margin, before binding the data and loading the video.
     */
    @Override
    public void onShow() {
        Object data = getParentView();
        if (data != null && data instanceof PPSkipBucketView && getController().getTopView() == data) {
            inFeedList = false;

            backButton.setVisibility(View.VISIBLE);

            headerLayout.setPadding(headerLayout.getPaddingLeft(), headerLayout.getPaddingTop(), headerLayout.getPaddingRight(), 0);
            footerLayout.setPadding(footerLayout.getPaddingLeft(), footerLayout.getPaddingTop(), footerLayout.getPaddingRight(), 0);

            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) bottomContainer.getLayoutParams();
            param.bottomMargin = 0;
            bottomContainer.setLayoutParams(param);
        }

        // The hidden listener is installed before super.onShow so that the overlay comes back
        // whenever the controller hides.
        videoHeader.controller.setHiddenListener(hiddenListener);
        super.onShow();

        bindFeedStats();
        bindFeedInfo();
        bindTopics();

        // Copies url, cover and size into a LocalVideoBean for the player; feeds without video
        // leave the player unset.
        if (feed != null && feed.hasVideo()) {
            LocalVideoBean video = new LocalVideoBean();
            video.url = feed.video.url;
            video.cover = feed.cover;
            video.width = feed.video.width;
            video.height = feed.video.height;
            videoHeader.setVideo(video, false);
        }
    }

    /**
     * With isMenu true the dialog gets a menu: copy link (type 0) always, plus report (type 2) or,
     * for a logged-in author viewing the page outside a feed list, delete (type 3). With isMenu
     * false it gets a null menu and no item listener.
     */
    public void showShareDialog(boolean isMenu) {
        final ArrayList<ItemBean> menu = new ArrayList<MultiShareDialog.ItemBean>();
        menu.add(new ItemBean(0, "复制链接", R.drawable.copy_link));
        if (inFeedList || !UserMgr.getInstance().isLogin() || feed.author.userId != UserMgr.getInstance().getUserId()) {
            menu.add(new ItemBean(2, "举报", R.drawable.share_report));
        } else {
            menu.add(new ItemBean(3, "删除", R.drawable.share_delete));
        }

        final ShareObj share = new ShareObj(1, feed, null);
        final MultiShareDialog dialog = new MultiShareDialog(getContext(), share, isMenu ? menu : null);
        if (isMenu) {
            dialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    try {
                        // The clicked position indexes the same menu list, and the action is
                        // chosen by the item's type rather than its position, since position 1
                        // holds either type 2 or type 3.
                        ItemBean item = menu.get(position);
                        switch (item.type) {
                            case 0:
                                dialog.dismiss();
                                StringUtil.copyToClipboard(RT.application, feed.getShareUrl());
                                ToastHelper.show("已经复制好啦");
                                break;
                            case 2:
                                dialog.dismiss();
                                if (UserMgr.requireLogin(getContext(), null)) {
                                    new ContentReportDialog(getContext(), feed, null).show();
                                }
                                break;
                            case 3:
                                dialog.dismiss();
                                if (UserMgr.requireLogin(getContext(), null)) {
                                    API_Feed.deleteFeed(feed.id, new JSONResponse() {
                                        @Override
                                        public void onResponse(JSONObject object, int errcode, String errmsg, boolean fromCache) {
                                            if (errcode == 0) {
                                                ToastHelper.show("文章已删除");
                                                // Leaves the page 300 ms after a successful delete,
                                                // as the back button does.
                                                backButton.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        goBack();
                                                    }
                                                }, 300);
                                                // Runs before the delayed goBack fires: the feed is
                                                // flagged and event 327685 is broadcast with it.
                                                feed.flagged = true;
                                                EventManager.getInstance().sendEvent(327685, 0, 0, feed);
                                            } else {
                                                ToastHelper.show(errmsg);
                                            }
                                        }
                                    });
                                }
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        dialog.show();
    }

    @Override
    public int getPosition() {
        return index;
    }

    /**
     * Brings back the comment overlay if it is still alive, and resumes playback only when onPause
     * had paused a playing video.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (commentListRef != null && commentListRef.get() != null) {
                commentListRef.get().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (resumeOnShow) {
                resumeOnShow = false;
                videoHeader.play();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records the ACTION_DOWN point in this view's coordinates before children consume the event;
     * playHeartAnimation centres the heart there.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public String getViewName() {
        return "PPSkipVideoView";
    }

    /**
     * Hides the comment overlay and pauses the player, remembering through resumeOnShow whether it
     * was playing so that onResume can restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (commentListRef != null && commentListRef.get() != null) {
                commentListRef.get().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (videoHeader.isPlaying()) {
                resumeOnShow = true;
            }
            videoHeader.pause();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onClose() {
        keepState = false;
        return super.onClose();
    }

    /**
     * Overrides View.getTag, so this getter ignores any value stored with setTag and always
     * returns the view name.
     */
    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * In full-page mode back only toggles the controls and returns false. Otherwise it restores
     * the status bar and clears the fullscreen window flag before delegating, which assumes the
     * context is a BaseActivity.
     */
    @Override
    public boolean onBackPressed() {
        if (videoHeader.isFullPage()) {
            videoHeader.toggleControls();
        } else {
            getController().setStatusBarVisible(true);
            ((BaseActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return super.onBackPressed();
        }
        return false;
    }

    /**
     * Gives the player wrapper and its videoView the stored screen size, or MATCH_PARENT for a
     * dimension still at 0 before setSize; it does nothing before init creates videoHeader.
     */
    public void updateVideoLayout() {
        if (videoHeader != null) {
            // controller
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) videoHeader.getLayoutParams();
            param.width = screenWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : screenWidth;
            param.height = screenHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : screenHeight;
            videoHeader.setLayoutParams(param);

            // video
            param = (ViewGroup.MarginLayoutParams) videoHeader.videoView.getLayoutParams();
            param.width = screenWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : screenWidth;
            param.height = screenHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : screenHeight;
            videoHeader.videoView.setLayoutParams(param);
        }
    }

    public void bindFeedInfo() {
        userNameText.setText(feed.author.nickname);
        FrescoImageHelper.getAvatar_M(feed.author.avatar, avatarView);
        // Verified values 2 and 3 share one icon, 4 gets another, and any other value hides the
        // icon.
        switch (feed.author.verified) {
            case 2:
            case 3:
                verifiedIcon.setImageResource(R.drawable.publish_multiverified_icon);
                verifiedIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                verifiedIcon.setImageResource(R.drawable.publish_systemverified_icon);
                verifiedIcon.setVisibility(View.VISIBLE);
                break;
            default:
                verifiedIcon.setVisibility(View.GONE);
                break;
        }
        if (!TextUtils.isEmpty(feed.author.vTitle)) {
            signatureText.setText(feed.author.vTitle);
        } else {
            signatureText.setText("");
        }

        // Ad feeds append " [ad]" to the content and pass it through UiUtil.toSpannable; other
        // feeds show the plain content.
        if (feed.ad != null) {
            String content = feed.content + " [ad]";
            SpannableString mSpannableString = UiUtil.toSpannable(content, false);
            timeText.setText(mSpannableString);
        } else {
            timeText.setText(feed.content);
        }

        // The ad button appears only when the ad has a non-empty link and its type is 6 or 5, each
        // with its own background, text colour and label.
        if (feed.ad != null && !TextUtils.isEmpty(feed.ad.link)) {
            if (feed.ad.type == 6) {
                adButtonText.setBackgroundResource(R.drawable.ad_apply_btn);
                adButtonText.setTextColor(0xff333333);
                adButtonText.setText("立即体验");
                adButtonText.setVisibility(View.VISIBLE);
            } else if (feed.ad.type == 5) {
                adButtonText.setBackgroundResource(R.drawable.detail_feed_details_blue_btn);
                adButtonText.setTextColor(0xffffffff);
                adButtonText.setText("查看详情");
                adButtonText.setVisibility(View.VISIBLE);
            } else {
                adButtonText.setVisibility(View.GONE);
            }
        } else {
            adButtonText.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: the layout and findViews come before any listener, videoHeader exists
     * before its controller gets a click listener, and the progress max of 1000 matches the
     * scaling in updateProgress.
     */
    @Override
    public void init() {
        setContentView(R.layout.ppskip_layout_video);
        findViews();

        scrollView.setScrollDragListener(scrollDragListener);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        followText.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        fullscreenLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
        adButtonText.setOnClickListener(this);

        tagCells.setTagviewBuilder(tagViewBuilder);
        videoHeader = new VideoHeader(getContext());
        videoContainer.addView(videoHeader, -1, -1);

        feed = (FeedBean) viewParam.data;
        index = viewParam.index;
        try {
            // data1 is expected to be a FeedBean[2]; a missing, shorter or differently typed value
            // throws, which is swallowed and leaves the neighbours null, disabling paging to that
            // side.
            FeedBean[] feedPair = (FeedBean[]) viewParam.data1;
            prevFeed = feedPair[0];
            nextFeed = feedPair[1];
        } catch (Exception e) {
        }

        // The player controller and the overlay share one listener that tells single taps from
        // double taps.
        View.OnClickListener listener = doubleClickListener;
        videoHeader.controller.setOnClickListener(listener);
        overlayLayout.setOnClickListener(listener);

        EventManager.getInstance().addEventListener(3, eventListener);
        EventManager.getInstance().addEventListener(327686, eventListener);
        EventManager.getInstance().addEventListener(327684, eventListener);

        tagCells.setOnTagClickListener(new TagOnClickListener() {
            @Override
            public void onTagClick(TagObj obj, TextView view, int position) {
                if (!ClickUtil.isFastClick() && obj != null && obj.data != null && obj.data instanceof TopicBean) {
                    ViewGT.openTopicDetails(getController(), (TopicBean) obj.data);
                }
            }
        });
        shareButton.setVisibility(View.GONE);

        videoHeader.setUserSizeListener(videoSizeListener);
        videoHeader.setUserInfoListener(infoListener);

        setFullscreenEnabled(false);

        progressBar.setVisibility(View.GONE);
        progressBar.setMax(1000);
    }

    /**
     * Rebinds the follow button (hidden on the user's own feed), the three counts, the play icon
     * and the topic badge. The badge uses the first valid topic, or failing that the first special
     * topic; it is filled only for types 1 and 2, and any other type shows the layout without
     * changing its content.
     */
    public void bindFeedStats() {
        if (UserMgr.getInstance().isLogin() && feed.author.userId == UserMgr.getInstance().getUserId()) {
            followText.setVisibility(View.GONE);
        } else {
            if (feed.author.state.isFollow == 0) {
                followText.setText("+ 关注");
                followText.setTextColor(0xff333333);
                followText.setSelected(false);
            } else {
                followText.setText("已关注");
                followText.setTextColor(0xffffffff);
                followText.setSelected(true);
            }
            followText.setVisibility(View.VISIBLE);
        }

        likeCountText.setText(StringUtil.formatCount(feed.state.upvoteCount));
        commentCountText.setText(StringUtil.formatCount(feed.state.commentCount));
        shareCountText.setText(StringUtil.formatCount(feed.state.forwardCount));

        updatePlayIcon();

        ArrayList<TopicBean> validTopics = feed.getValidTopics();
        if (validTopics == null || validTopics.size() == 0) {
            validTopics = feed.getSpecialTopics();
        }

        if (validTopics != null && validTopics.size() > 0) {
            TopicBean t = validTopics.get(0);
            topicLayout.setVisibility(View.VISIBLE);

            // A type 1 topic shows the game's title, a type 2 topic its own name; both load the
            // topic icon with the type icon as the default image.
            if (t.type == 1) {
                this.topicText.setText(t.game.title);
                FrescoParam param = new FrescoParam(t.getIcon(), FrescoParam.QiniuParam.C_M);
                param.setDefaultImage(t.getTypeIcon());
                FrescoImageHelper.getImage(param, topicImage);
                topic = t;

            } else if (t.type == 2) {
                this.topicText.setText(t.name);
                FrescoParam param = new FrescoParam(t.getIcon(), FrescoParam.QiniuParam.C_M);
                param.setDefaultImage(t.getTypeIcon());
                FrescoImageHelper.getImage(param, topicImage);
                topic = t;
            }
        } else {
            topicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set by finishAnimation; reported by isActive and required before a play report is sent on
     * detach.
     */
    boolean hasStarted = false;

    @Override
    public boolean isActive() {
        return hasStarted;
    }

    /**
     * Set while an upvote request is in flight, so further like taps are ignored until the
     * response arrives.
     */
    boolean commentPending = false;

    /**
     * Sizes topic tags for TagCells: every tag is 20 dp high, and bindTagView returns the width
     * the tag needs.
     */
    TagviewBuilder tagViewBuilder = new TagviewBuilder() {
        int tagHeight = PhoneUtil.dip2px(20, getContext());
        int tagSpacing = PhoneUtil.dip2px(2, getContext());
        int drawableWidth = PhoneUtil.dip2px(14, getContext());

        @Override
        public int getTagHeight() {
            return tagHeight;
        }

        @Override
        public int bindTagView(TextView view, TagObj t, int position) {
            TopicBean topic = (TopicBean) t.data;
            int drawablePadding = 0;
            // Types 1 and 2 get a trailing star and reserve 14 dp for it; other types get no
            // drawable and no extra width.
            if (topic.type == 1) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topic_star_yellow, 0);
                drawablePadding = drawableWidth;
            } else if (topic.type == 2) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topic_star_red, 0);
                drawablePadding = drawableWidth;
            }

            String label = "#" + t.text;
            view.setText(StringUtil.highlightKeyword(label, "#", "#FFFFFF"));
            // Width is the drawable allowance plus the measured text plus the view padding plus 2
            // dp spacing; for example 28 px + 120 px text + 0 padding + 4 px gives 152 px.
            return drawablePadding + (int) (view.getPaint().measureText(label) + view.getPaddingLeft() + view.getPaddingRight()) + tagSpacing;
        }

        @Override
        public void onTagLayout(TextView view, int position, int left, int top, int right, int bottom) {
        }

        @Override
        public TextView createTagView(int position) {
            TextView v = new TextView(getContext());
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            v.setTextColor(0xffffffff);
            v.setGravity(Gravity.CENTER);
            v.setSingleLine();
            v.setCompoundDrawablePadding(tagSpacing);
            return v;
        }
    };

    /**
     * A landscape video (width greater than height) enables the rotate button and any other shape
     * disables it; every size callback hides the loading mask.
     */
    PLOnVideoSizeChangedListener videoSizeListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (width > height) {
                setFullscreenEnabled(true);
            } else {
                setFullscreenEnabled(false);
            }
            loadingMask.setVisibility(View.GONE);
        }
    };

    /**
     * Every player info callback refreshes the progress; failures are printed and do not reach the
     * player.
     */
    PLOnInfoListener infoListener = new PLOnInfoListener() {

        @Override
        public void onInfo(int arg0, int arg1) {
            try {
                updateProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set while a follow request is in flight and cleared by its response.
     */
    boolean userInfoPending = false;

    /**
     * Last touch-down point; (0, 0) is treated as unset and replaced by the screen centre when the
     * heart animates.
     */
    PointF touchPoint = new PointF();

    /**
     * A double tap always plays the heart, but it upvotes through the like button's click path
     * only when the user is logged in and has not upvoted yet, so it never removes a like.
     */
    DoubleClickListener doubleClickListener = new DoubleClickListener() {

        @Override
        public void onDoubleClick() {
            playHeartAnimation();
            if (UserMgr.getInstance().isLogin() && feed != null && feed.state != null && !feed.state.myUpvoted) {
                likeLayout.performClick();
            }
        }

        @Override
        public void onSingleClick() {
            toggleClickListener.onClick(null);
        }
    };

    /**
     * When controls are locked, the tap shows the controller with an Integer.MAX_VALUE timeout and
     * hides the overlay if the controller is showing; otherwise it toggles play and pause.
     */
    View.OnClickListener toggleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (controlsLocked) {
                videoHeader.controller.show(Integer.MAX_VALUE);
                if (videoHeader.controller.isShowing()) {
                    setControlsVisible(false);
                }
            } else if (videoHeader.isPlaying()) {
                videoHeader.pause();
            } else {
                videoHeader.play();
            }
        }
    };

    /**
     * When the player controller hides, the overlay and page dragging come back.
     */
    OnHiddenListener hiddenListener = new OnHiddenListener() {
        @Override
        public void onHidden() {
            setControlsVisible(true);
        }
    };

    /**
     * Set by onPause when it paused a playing video, and consumed by the next onResume.
     */
    boolean resumeOnShow = false;

    /**
     * Leaves only when the parent PPSkipBucketView is the controller's top view, so inside a feed
     * list this does nothing.
     */
    void goBack() {
        try {
            Object data = getParentView();
            if (data != null && data instanceof PPSkipBucketView && getController().getTopView() == data) {
                getController().goBack();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Every click passes this rapid-click filter first, including likeLayout.performClick from
        // a double tap.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.oper_iv:
                showShareDialog(true);
                break;
            case R.id.back_iv:
                goBack();
                break;
            case R.id.avatar_iv:
                ViewGT.openUserInfo(getController(), feed.author);
                break;
            case R.id.follow_tv:
                followUser();
                break;
            case R.id.fourth_layout:
                // Like toggling requires a feed, a login and no request in flight. On success it
                // updates the state, clamps the count at 0, animates the icon and broadcasts event
                // 327688 with the new state and the feed id, plus event 393217 only when upvoting.
                if (feed != null && UserMgr.requireLogin(getContext(), null) && !commentPending) {
                    commentPending = true;
                    final boolean upvote = !feed.state.myUpvoted;
                    API_Comment.upvoteFeed(feed.id, upvote, new JSONResponse() {
                        @Override
                        public void onResponse(JSONObject json_ret, int ret, String desc, boolean rsp_cache) {
                            commentPending = false;
                            if (json_ret != null && ret == 0) {
                                feed.state.myUpvoted = upvote;
                                feed.state.upvoteCount += upvote ? 1 : -1;
                                if (feed.state.upvoteCount < 0) {
                                    feed.state.upvoteCount = 0;
                                }
                                likeCountText.setText(StringUtil.formatCount(feed.state.upvoteCount));
                                animatePlayIcon(upvote);
                                EventManager.getInstance().sendEvent(327688, upvote ? 1 : 0, 0, feed.id);
                                if (upvote) {
                                    EventManager.getInstance().sendEvent(393217, 0, 0, null);
                                }
                            } else {
                                ToastHelper.show(desc);
                            }
                        }
                    });
                }
                break;
            case R.id.fif_layout:
                showShareDialog(true);
                break;
            case R.id.fth_layout:
                // Opens the comment list through the mask manager with this feed; only a weak
                // reference is kept, and onPause, onResume and onDetachedFromWindow use it to
                // hide, show or close the list.
                ViewParam param = new ViewParam();
                param.data = feed;
                VideoCommentListViewInMask commentView = (VideoCommentListViewInMask) getController()
                        .getMaskManager().showView(VideoCommentListViewInMask.class, param);
                commentListRef = new WeakReference<VideoCommentListViewInMask>(commentView);
                break;
            case R.id.six_layout:
                try {
                    // Toggles the display orientation between 0 and 270 degrees; any other current
                    // value is reset to 0.
                    if (videoHeader.videoView.getDisplayOrientation() == 0) {
                        videoHeader.videoView.setDisplayOrientation(270);
                    } else {
                        videoHeader.videoView.setDisplayOrientation(0);
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.third_layout:
                ViewGT.openMtnManual(getController());
                break;
            case R.id.cover_layout:
                if (topic != null) {
                    ViewGT.openTopicDetails(getController(), topic);
                }
                break;
            case R.id.ad_btn:
                // Opens the ad only when a non-empty link exists, the same condition under which
                // bindFeedInfo shows the button.
                if (feed != null && feed.ad != null && !StringUtil.isEmpty(feed.ad.link)) {
                    feed.ad.open(getContext());
                }
                break;
        }
    }

    WeakReference<VideoCommentListViewInMask> commentListRef;

    /**
     * Tears down in order: close the comment mask, pause and stop the player, dismiss the Wi-Fi
     * tip, send the play report and unregister the three events. Each risky step has its own try,
     * so one failure does not skip the later steps.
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
            videoHeader.pause();
        } catch (Exception e) {
        }

        try {
            videoHeader.stop();
            videoHeader.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (wifiTipDialog != null) {
                wifiTipDialog.dismiss();
                wifiTipDialog = null;
            }
        } catch (Exception e) {
        }

        try {
            if (hasStarted) {
                // Reports the position and duration last sampled by updateProgress, which are 0 if
                // no info callback arrived.
                API_Feed.reportPlayed(feed.id, lastPosition, lastDuration, null);
            }
        } catch (Exception e) {
        }

        EventManager.getInstance().removeEventListener(3, eventListener);
        EventManager.getInstance().removeEventListener(327686, eventListener);
        EventManager.getInstance().removeEventListener(327684, eventListener);
    }

    /**
     * Three phases play in sequence for 700 ms in total: a 100 ms pop-in from 1.5x scale with a
     * random tilt, a 200 ms pulse from 1 to 1.1 to 1, and a 400 ms accelerating fade while the
     * heart grows to 3x.
     */
    public void playHeartAnimation() {
        if (heartAnimator == null) {
            AnimatorSet set = new AnimatorSet();

            // The tilt is centred on zero: if nextInt returns 45 the heart turns 15 degrees, and
            // if it returns 0 it turns -30.
            int angle = RandomUtil.nextInt(0, 60) - 30;
            ObjectAnimator i1 = ObjectAnimator.ofFloat(heartImage, "alpha", 0, 1f);
            ObjectAnimator i2 = ObjectAnimator.ofFloat(heartImage, "scaleX", 1.5f, 1.0f);
            ObjectAnimator i3 = ObjectAnimator.ofFloat(heartImage, "scaleY", 1.5f, 1.0f);
            ObjectAnimator i4 = ObjectAnimator.ofFloat(heartImage, "rotation", 0f, angle);
            set.setDuration(100);
            set.setInterpolator(new LinearInterpolator());
            set.playTogether(i1, i2, i3, i4);

            AnimatorSet s2 = new AnimatorSet();
            ObjectAnimator x1 = ObjectAnimator.ofFloat(heartImage, "scaleX", 1f, 1.1f, 1.0f);
            ObjectAnimator y1 = ObjectAnimator.ofFloat(heartImage, "scaleY", 1f, 1.1f, 1.0f);
            s2.setDuration(200);
            s2.setInterpolator(new LinearInterpolator());
            s2.playTogether(x1, y1);

            AnimatorSet f = new AnimatorSet();
            ObjectAnimator i5 = ObjectAnimator.ofFloat(heartImage, "alpha", 1f, 0f);
            ObjectAnimator i6 = ObjectAnimator.ofFloat(heartImage, "scaleX", 1f, 3f);
            ObjectAnimator i7 = ObjectAnimator.ofFloat(heartImage, "scaleY", 1f, 3f);
            f.setDuration(400);
            f.setInterpolator(new AccelerateInterpolator());
            f.playTogether(i5, i6, i7);

            heartAnimator = new AnimatorSet();
            heartAnimator.playSequentially(set, s2, f);
            heartAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) heartImage.getLayoutParams();
                    final int width = params.width;
                    final int height = params.height;
                    heartImage.setPivotX(width * 0.5f);
                    heartImage.setPivotY(height * 0.5f);

                    // With no recorded touch, the heart goes to the screen centre derived from
                    // setSize.
                    if (touchPoint == null || (touchPoint.x == 0 && touchPoint.y == 0)) {
                        touchPoint.x = screenWidth / 2;
                        touchPoint.y = screenHeight / 2;
                    }

                    // The margins centre the heart on the touch point: a touch at (540, 800) with
                    // a 200 by 200 heart gives left 440 and top 700. This relies on explicit pixel
                    // sizes and MarginLayoutParams for the heart.
                    final int marginLeft = (int) (touchPoint.x - width / 2);
                    final int marginTop = (int) (touchPoint.y - height / 2);
                    params.topMargin = marginTop;
                    params.leftMargin = marginLeft;
                    heartImage.setLayoutParams(params);
                    heartImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field lets the next double tap build a fresh set with a new
                    // random tilt.
                    heartImage.setVisibility(View.GONE);
                    heartAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            heartAnimator.start();
        }
    }

    /**
     * Called once the slide-in has finished: marks the page active, then plays according to the
     * auto-play config. NOTPLAY leaves the video stopped, ONLYWIFI plays on Wi-Fi or after an
     * earlier confirmation and otherwise asks, and any other config plays; an ad feed also records
     * a view.
     */
    @Override
    public void finishAnimation() {
        hasStarted = true;
        Config cfg = VideoAutoPlayConfig.getInstance().getConfig();
        switch (cfg) {
            case NOTPLAY:
                break;
            case ONLYWIFI:
                if ("WIFI".equals(Network.getNetworkType()) || VideoAutoPlayConfig.getInstance().enabled) {
                    videoHeader.play();
                } else {
                    showWifiTip();
                }
                break;
            default:
                videoHeader.play();
                break;
        }
        if (feed != null && feed.ad != null) {
            ADSplashMgr.recordView(feed.ad);
        }
    }

    /**
     * Created on first need and reused; dismissed and cleared on detach.
     */
    GbTipDialog wifiTipDialog = null;

    /**
     * Skips the dialog when the view is not shown. The dialog cannot be dismissed by back or by an
     * outside touch; confirming sets the shared enabled flag so later pages in ONLYWIFI mode play
     * without asking, while cancel does nothing and leaves the video paused.
     */
    public void showWifiTip() {
        if (!isShown()) {
            return;
        }
        if (wifiTipDialog == null) {
            wifiTipDialog = new GbTipDialog(getContext());
            wifiTipDialog.setCancelable(false);
            wifiTipDialog.setCanceledOnTouchOutside(false);
            wifiTipDialog.setTitle("当前非WiFi网络,已暂停播放...");
            wifiTipDialog.setConfirmText("继续播放");
            wifiTipDialog.setCancelText("暂停播放");
            wifiTipDialog.setDialogListener(new BaseDialogOnclicklistener() {
                @Override
                public void onCancel(Dialog dialog) {
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    VideoAutoPlayConfig.getInstance().enabled = true;
                    videoHeader.play();
                }
            });
        }

        if (!wifiTipDialog.isShowing()) {
            wifiTipDialog.show();
        }
    }

    /**
     * Cleared once a slide-out starts, so later drag moves stop moving pageContainer and no longer
     * act against the translation animation.
     */
    boolean layoutEnabled = true;
    int lastDelta = 0;

    /**
     * Turns drags of the bounce scroll view into page moves and, on release, into page changes.
     */
    ScrollDragListener scrollDragListener = new ScrollDragListener() {

        @Override
        public void onDragRelease(int delta, float velocity) {
            // Changes page only when the release delta has the same sign as the offset and either
            // the distance passes scrollThreshold or the speed passes flingThreshold. With a 192
            // px threshold, an offset of 250 moving down-screen goes to the next feed, and an
            // offset of 100 with velocity 2000 does too.
            if (scrollY * delta > 0 && (Math.abs(scrollY) > scrollThreshold || Math.abs(velocity) > flingThreshold)) {
                if (scrollY > 0 && nextFeed != null) {
                    show(false, false);
                    layoutEnabled = false;
                } else if (scrollY < 0 && prevFeed != null) {
                    show(false, true);
                    layoutEnabled = false;
                }
            }
            // Reset on every release so the next drag starts without a direction.
            lastDelta = 0;
        }

        @Override
        public void onDragMove(int delta, int y, Rect bound) {
            // A zero delta does not overwrite the last real direction.
            if (delta != 0) {
                lastDelta = delta;
            }
            View v = pageContainer;
            PPSkipVideoView.this.scrollY = y;
            if (layoutEnabled) {
                // Moves the container up by the drag offset within the scroll bounds, without
                // changing its width.
                v.layout(v.getLeft(), bound.top - y, v.getRight(), bound.bottom - y);
            }
        }
    };
    /**
     * Compared against the absolute release velocity in the units BounceScrollView reports.
     */
    int flingThreshold = 1500;
    /**
     * True until onShow finds the page shown on its own; while true the share menu offers report
     * instead of delete, even on the user's own feed.
     */
    boolean inFeedList = true;
}
