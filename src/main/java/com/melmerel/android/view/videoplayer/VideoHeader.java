/*
 * Hosts a video player inside a relative layout, inflating its child views, wiring player
 * callbacks and a media controller, and showing a cover image until the first video frame renders.
 * setVideo loads a bean's cover image and sets the player options, then either starts playback at
 * once or leaves the path pending for play(). The player's info, error, size and completion
 * callbacks toggle the cover and buffering views, retry failed opens, rotate the display and
 * forward events to optional caller listeners. The controller's full-page toggle switches the
 * window flag, the activity orientation and this view's layout params, saving the inline size and
 * margins so they can be restored. An app-wide event code, registered at construction, pauses
 * playback and is unregistered on detach.
 */
package com.melmerel.android.view.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.LocalVideoBean;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.widget.ToastHelper;

public class VideoHeader extends RelativeLayout {
    String logTag = "FeedVideoHeader";
    // control
    public PLVideoTextureView videoView;
    public VideoController_A controller;
    public RelativeLayout controlBar;
    FrescoImageView coverImage;
    LinearLayout bufferingView;
    TextView infoText;

    /**
     * When true, setVideo adds the two cache-buffer duration options to the player; no shown code
     * changes it.
     */
    boolean bufferCacheEnabled = true;
    // data
    LocalVideoBean video;
    /**
     * True after setVideo without autoPlay: the URL has not been handed to the player yet, so
     * play() must set the path before starting.
     */
    boolean pendingPlay;
    /**
     * Default in pixels, overwritten in initView from the screen width.
     */
    int videoHeight = 250;
    VideoHeader.MenuBtnCallback menuCallback;
    /**
     * Pauses playback whenever the event manager dispatches code 262145; it is registered in
     * initView and removed in onDetachedFromWindow, so the manager stops calling a detached view.
     */
    EventListener eventListener = new EventListener() {
        public void onEvent(int eventCode, int arg1, int arg2, Object data) {
            switch (eventCode) {
                case 262145:
                    VideoHeader.this.pause();
                    break;
            }

        }
    };

    /**
     * Optional caller listeners set through the setters; the internal listeners below call them
     * after their own handling and swallow any exception they throw, so caller code cannot break
     * the header's own handling.
     */
    PLOnVideoSizeChangedListener userSizeListener;
    PLOnInfoListener userInfoListener;


    PLOnPreparedListener preparedListener = new PLOnPreparedListener() {
        public void onPrepared(int preparedTime) {
        }
    };
    /**
     * Shows the cover again when playback completes, hiding the last frame.
     */
    PLOnCompletionListener completionListener = new PLOnCompletionListener() {
        public void onCompletion() {
            DLOG.info(logTag, "Play Completed !");
            coverImage.setVisibility(VISIBLE);
        }
    };
    PLOnVideoSizeChangedListener videoSizeListener = new PLOnVideoSizeChangedListener() {
        public void onVideoSizeChanged(int width, int height) {
            DLOG.info(logTag, "onVideoSizeChanged: width = " + width + ", height = " + height);

            // Rotates the display by 270 only when the decoded frame is wider than tall while the
            // bean says taller than wide, e.g. a 1280x720 frame for a 720x1280 bean; a zero size
            // on either side skips the rotation.
            if (width != 0 && height != 0 && width > height) {

                if (video.width != 0 && video.height != 0 && video.width < video.height) {
                    videoView.setDisplayOrientation(270);
                }
            }
            if (userSizeListener != null) {
                try {
                    userSizeListener.onVideoSizeChanged(width, height);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    };
    PLOnBufferingUpdateListener bufferingListener = new PLOnBufferingUpdateListener() {
        public void onBufferingUpdate(int percent) {
            DLOG.info(logTag, "onBufferingUpdate: " + percent);

        }
    };

    /**
     * Codes 701 and 702 show and hide the buffering view, code 3 reveals the first rendered video
     * frame, codes 20001 and 20002 refresh the bitrate and fps text, and the other cases only log.
     */
    PLOnInfoListener internalInfoListener = new PLOnInfoListener() {
        public void onInfo(int what, int extra) {
            DLOG.info(logTag, "OnInfo, what = " + what + ", extra = " + extra);
            switch (what) {
                case 701:
                    bufferingView.setVisibility(VISIBLE);
                    break;
                case 702:
                    bufferingView.setVisibility(GONE);
                    break;
                case 200:
                    DLOG.info(logTag, "Connected !");
                    break;
                case 3:
                    DLOG.info(logTag, "First video render time: " + extra + "ms");
                    // First frame reached: the retry budget is reset so later errors get two fresh
                    // restarts, and the video is revealed by hiding cover, buffering view and
                    // controls.
                    retryCount = 0;
                    controller.hide();
                    coverImage.setVisibility(GONE);
                    bufferingView.setVisibility(GONE);
                    break;
                case 10002:
                    DLOG.info(logTag, "First audio render time: " + extra + "ms");
                    break;
                case 10003:
                    DLOG.info(logTag, "Gop Time: " + extra);
                    break;
                case 802:
                    DLOG.info(logTag, "Hardware decoding failure, switching software decoding!");
                    break;
                case 10004:
                    DLOG.info(logTag, "video frame rendering, ts = " + extra);
                    break;
                case 10005:
                    DLOG.info(logTag, "audio frame rendering, ts = " + extra);
                    break;
                case 340:
                    DLOG.info(logTag, videoView.getMetadata().toString());
                    break;
                case 20001:
                case 20002:
                    updateVideoInfo();
                    break;
            }
            try {
                if (userInfoListener != null) {
                    userInfoListener.onInfo(what, extra);
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }; 
    
    /**
     * Counts automatic restarts after errors -2 and -3; reset on the first rendered frame and in
     * setVideo.
     */
    int retryCount = 0;
    PLOnErrorListener errorListener = new PLOnErrorListener() {
        public boolean onError(int errorCode) {
            DLOG.error(logTag, "Error happened, errorCode = " + errorCode);

            // Error -4 only shows a toast; -2 and -3 restart playback up to twice, e.g. retryCount
            // goes 0 to 1 to 2, then the next such error shows a toast and restarts no more. Any
            // other code shows a generic toast.
            switch (errorCode) {
                case -4:
                    ToastHelper.show("拖动失败");
                    break;
                case -3:
                    if (retryCount == 2) {
                        ToastHelper.show("网络异常");
                    } else {
                        ++retryCount;
                        videoView.start();
                    }
                    // Unlike the other cases, -3 returns false to the player instead of true.
                    return false;
                case -2:
                    if (retryCount == 2) {
                        ToastHelper.show("播放器打开失败");
                    } else {
                        ++retryCount;
                        videoView.start();
                    }
                    break;
                default:
                    ToastHelper.show("未知错误");
            }
            return true;
        }
    };
    // play speed is encoded as (numerator << 16) | denominator
    private MediaController.OnClickSpeedAdjustListener speedListener = new MediaController.OnClickSpeedAdjustListener() {
        public void onNormalSpeed() {
            // 65537 is (1 << 16) | 1, a rate of 1/1.
            videoView.setPlaySpeed(65537);
        }

        public void onDoubleSpeed() {
            // 131073 is (2 << 16) | 1, a rate of 2/1.
            videoView.setPlaySpeed(131073);
        }

        public void onHalfSpeed() {
            // 65538 is (1 << 16) | 2, a rate of 1/2.
            videoView.setPlaySpeed(65538);
        }
    };

    /**
     * Mirrors the controller's full-page state for isFullPage().
     */
    boolean fullPage = false;
    private MediaController.OnFullpageChangeListener fullpageListener = new MediaController.OnFullpageChangeListener() {
        public void onFullpageChanged(boolean fullPage) {
            VideoHeader.this.fullPage = fullPage;
            if (fullPage) {
                ((BaseActivity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // A wide video with status 90 or 270 (e.g. 1920x1080 with status 90) and a tall
                // video with status 0 or 180 both go portrait; every other combination goes
                // landscape. A square video with status 0 fails the first test but matches the
                // second.
                if (video.width >= video.height && (video.status == 90 || video.status == 270)) {
                    ((BaseActivity) getContext()).setPortrait(true);
                }
                // 高视频竖直
                else if (video.width <= video.height && (video.status == 0 || video.status == 180)) {
                    ((BaseActivity) getContext()).setPortrait(true);
                }
                // 横屏
                else {
                    ((BaseActivity) getContext()).setPortrait(false);
                }
                // The layout switch follows the orientation request, and only then is the caller
                // callback told.
                setFullscreenLayout(true);
                if (VideoHeader.this.menuCallback != null) {
                    VideoHeader.this.menuCallback.onFullscreenChanged(true);
                }
            } else {
                ((BaseActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((BaseActivity) getContext()).setPortrait(true);
                setFullscreenLayout(false);
                if (menuCallback != null) {
                    menuCallback.onFullscreenChanged(false);
                }
            }
        }
    };

    public VideoHeader(Context context) {
        super(context);
        initView();
    }

    public VideoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Params are cached from the first call that finds them. savedWidth and savedHeight start at
     * -1, the value of MATCH_PARENT, and savedMargins at zero, so restoring before any save yields
     * match-parent size with no margins.
     */
    ViewGroup.MarginLayoutParams layoutParams = null;
    Rect savedMargins = new Rect();
    int savedWidth = -1;
    int savedHeight = -1;

    /**
     * 设置全屏播放布局
     */
    private void setFullscreenLayout(boolean fullScreen) {
        if (layoutParams == null) {
            layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        }
        // When no params are assigned yet, nothing changes and a later call repeats the lookup.
        if (layoutParams == null) {
            return;
        }
        // Entering full screen records the current size and margins before overwriting them, so
        // the false branch can put them back.
        if (fullScreen) {
            savedWidth = layoutParams.width;
            savedHeight = layoutParams.height;
            savedMargins = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, layoutParams.bottomMargin);

            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 0, 0);
            setLayoutParams(layoutParams);
        } else {
            layoutParams.width = savedWidth;
            layoutParams.height = savedHeight;
            layoutParams.setMargins(savedMargins.left, savedMargins.top, savedMargins.right, savedMargins.bottom);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Looks up children of the inflated layout, so it must run after inflation and before any code
     * touches these fields.
     */
    private void bindViews() {
        videoView = (PLVideoTextureView) findViewById(R.id.texture_view);
        coverImage = (FrescoImageView) findViewById(R.id.cover_image);
        bufferingView = (LinearLayout) findViewById(R.id.buffering);
        controlBar = (RelativeLayout) findViewById(R.id.control_bar);
        controller = (VideoController_A) findViewById(R.id.controller);
        infoText = (TextView) findViewById(R.id.infoText);
    }

    /**
     * Shared by all three constructors: it inflates, binds, then wires the controller and player
     * listeners, so the fields are ready before any caller can reach setVideo.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.v_feed_video_header, this);
        bindViews();

        controlBar.setBackgroundColor(getResources().getColor(R.color.tm8));
        // 禁止在视频播放时，点击下层
        setClickable(true);
        // E.g. a 1080-pixel-wide screen gives (int) (1080 / 1.777f) = 607.
        videoHeight = (int) (PhoneUtil.getScreenWidth(getContext()) / 1.777f);
        setFullscreenLayout(false);
        videoView.setBufferingIndicator(bufferingView);

        controller.setSpeedAdjustListener(speedListener);
        controller.setFullPageListener(fullpageListener);

        // The controller gets its speed and full-page listeners before it is attached to the
        // player.
        videoView.setMediaController(controller);

        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnInfoListener(internalInfoListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnVideoSizeChangedListener(videoSizeListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);
        videoView.setOnErrorListener(errorListener);

        EventManager.getInstance().addEventListener(262145, this.eventListener);
    }

    /**
     * Divides the player's bitrate by 1024 and appends the fps, e.g. 2097152 and 30 give
     * "2048kbps, 30fps". The text is shown only when RT.debug is set; setText is posted through
     * the activity's UI thread, so the context must be an Activity.
     */
    final void updateVideoInfo() {
        final String info = videoView.getVideoBitrate() / 1024L + "kbps, " + videoView.getVideoFps() + "fps";
        DLOG.info(logTag, info);
        if (!RT.debug) {
            infoText.setVisibility(GONE);
        } else {
            infoText.setVisibility(VISIBLE);
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    infoText.setText(info);
                }
            });
        }
    }

    /**
     * Sets the pending path once, then starts; any exception from the player is swallowed.
     */
    public void play() {
        try {
            if (pendingPlay) {
                pendingPlay = false;
                videoView.setVideoPath(video.url);
            }
            videoView.start();
        } catch (Exception e) {

        }
    }

    /**
     * A null bean hides the view and drops any pending play. A bean with the same URL as the
     * current one keeps the current player state; any other bean stops playback, loads its cover
     * and options, places the full-page button and then starts or defers playback.
     */
    public void setVideo(LocalVideoBean video, boolean autoPlay) {
        if (video == null) {
            setVisibility(GONE);
            pendingPlay = false;
        } else {
            retryCount = 0;
            setVisibility(VISIBLE);
            if (this.video != null && this.video.url != null && this.video.url.equals(video.url)) {
                // The same video is left as it is; a path that play() has not set yet stays
                // pending.
            } else {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }

                // The cover falls back to the thumbnail when the cover string is empty.
                String url = StringUtil.isEmpty(video.cover) ? video.thumbnail : video.cover;
                FrescoParam param = new FrescoParam(url, FrescoParam.QiniuParam.Z_MAX_L);
                param.setDefaultImage(R.color.default_bg);
                param.setAutoPlayAnimations(false);
                param.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                FrescoImageHelper.getImage(param, coverImage, null);
                coverImage.setVisibility(VISIBLE);
                AVOptions options = new AVOptions();

                // the unit of timeout is ms
                options.setInteger("timeout", 10 * 1000);
                options.setInteger("mediacodec", 2);
                options.setInteger("fast-open", 1);
                options.setInteger("prefer-format", 2);
                if (bufferCacheEnabled) {
                    options.setInteger("cache-buffer-duration", 500);
                    options.setInteger("max-cache-buffer-duration", 4000);
                }

                videoView.setAVOptions(options);

                videoView.setDisplayAspectRatio(1);
                videoView.setVolume(1, 1);

                // 将全屏按钮移动到合适的位置
                if (video.width == 0 || video.height == 0 || video.width > video.height) {
                    MarginLayoutParams rll = (MarginLayoutParams) controller.fullPageButton
                            .getLayoutParams();
                    rll.rightMargin = PhoneUtil.dip2px(0, getContext());
                    controller.fullPageButton.setLayoutParams(rll);
                } else {
                    MarginLayoutParams rll = (MarginLayoutParams) controller.fullPageButton
                            .getLayoutParams();
                    rll.rightMargin = PhoneUtil.dip2px(-38, getContext());
                    controller.fullPageButton.setLayoutParams(rll);
                }

                // The bean is stored only after setup, so the same-URL check above compares
                // against the previously loaded video.
                this.video = video;
                videoView.setLooping(true);
                // The buffering view stays up until the player reports buffering end or the first
                // frame.
                bufferingView.setVisibility(VISIBLE);
                controller.hide();
                // With autoPlay the path is set and started here; otherwise play() does both
                // later.
                if (autoPlay) {
                    pendingPlay = false;
                    videoView.setVideoPath(video.url);
                    videoView.start();
                } else {
                    pendingPlay = true;
                }
            }
        }

    }

    public void setUserInfoListener(PLOnInfoListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    public void setUserSizeListener(PLOnVideoSizeChangedListener userSizeListener) {
        this.userSizeListener = userSizeListener;
    }

    /**
     * Exceptions from the player are swallowed, so pausing before any video is set does nothing
     * visible.
     */
    public void pause() {
        try {
            videoView.pause();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the player and shows the cover again; exceptions are swallowed.
     */
    public void stop() {
        try {
            videoView.stopPlayback();
            coverImage.setVisibility(VISIBLE);
        } catch (Exception e) {
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void onResume() {
    }

    public boolean isFullPage() {
        return fullPage;
    }

    /**
     * Calls exitFullPage on the controller, which drives full-page state back through the
     * controller's full-page listener.
     */
    public void toggleControls() {
        controller.exitFullPage();
    }

    /**
     * Unregisters the pause listener added in initView.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.getInstance().removeEventListener(262145, this.eventListener);
    }

    /**
     * Told after each full-page change, once the layout has been switched.
     */
    public interface MenuBtnCallback {
        void onFullscreenChanged(boolean fullscreen);
    }
}
