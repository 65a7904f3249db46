// Stand-in for PLDroidPlayer's PLVideoTextureView (com.pili.pldroid.player.widget), a native video
// player that Maven Central does not serve. It decodes nothing: it reads the media's duration and
// size with MediaMetadataRetriever, keeps path, state and a clock-driven position, and fires the
// callbacks a player would (connected, prepared, size, buffering, first frame, periodic bitrate and
// fps info, completion, and error -2 when the path can't be opened).
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.File;
import java.util.HashMap;

public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, PLAYING = 3, PAUSED = 4, COMPLETED = 5, ERROR = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private int state = IDLE;
    private boolean startWhenPrepared;
    private boolean rendered;
    private long duration;
    private long position;
    private long playStartedAt;
    private float speed = 1f;
    private boolean looping;
    private int displayOrientation;
    private int videoWidth, videoHeight, videoFps;
    private long videoBitrate;
    private final HashMap<String, String> metadata = new HashMap<String, String>();

    private View bufferingIndicator;
    private IMediaController mediaController;
    private PLOnPreparedListener preparedListener;
    private PLOnInfoListener infoListener;
    private PLOnCompletionListener completionListener;
    private PLOnVideoSizeChangedListener videoSizeChangedListener;
    private PLOnBufferingUpdateListener bufferingUpdateListener;
    private PLOnErrorListener errorListener;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Opens path; a start() asked for before still applies. */
    public void setVideoPath(String path) {
        boolean start = startWhenPrepared;
        release();
        startWhenPrepared = start;
        this.path = path;
        open();
    }

    @Override
    public void start() {
        if (state == PREPARED || state == PAUSED) {
            play();
        } else if (state == COMPLETED) {
            position = 0;
            play();
        } else {
            startWhenPrepared = true;
            if ((state == IDLE || state == ERROR) && path != null) {
                open();
            }
        }
    }

    @Override
    public void pause() {
        if (state == PLAYING) {
            position = getCurrentPosition();
            state = PAUSED;
            handler.removeCallbacks(tick);
        }
        startWhenPrepared = false;
    }

    public void stopPlayback() {
        release();
    }

    @Override
    public void seekTo(long pos) {
        if (state == PREPARED || state == PLAYING || state == PAUSED || state == COMPLETED) {
            position = Math.max(0, duration > 0 ? Math.min(pos, duration) : pos);
            playStartedAt = SystemClock.uptimeMillis();
            if (state == COMPLETED) {
                state = PAUSED;
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return state == PLAYING;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (state != PLAYING) {
            return position;
        }
        long p = position + (long) ((SystemClock.uptimeMillis() - playStartedAt) * speed);
        if (duration > 0) {
            p = looping ? p % duration : Math.min(p, duration);
        }
        return p;
    }

    /**
     * This is a fixed value: 0 before the metadata is read and 100 from then on. The real player
     * reports how much of the stream has actually buffered. The buffering-update listener likewise
     * gets 100 only once, at the end of prepare.
     */
    @Override
    public int getBufferPercentage() {
        return state == IDLE || state == PREPARING || state == ERROR ? 0 : 100;
    }

    public HashMap<String, String> getMetadata() {
        return new HashMap<String, String>(metadata);
    }

    public long getVideoBitrate() {
        return videoBitrate;
    }

    public int getVideoFps() {
        return videoFps;
    }

    /** speed is (numerator << 16) | denominator, e.g. 0x00020001 = 2x */
    public void setPlaySpeed(int speed) {
        if (state == PLAYING) {
            position = getCurrentPosition();
            playStartedAt = SystemClock.uptimeMillis();
        }
        this.speed = (float) (speed >> 16) / (speed & 0xFFFF);
        if (state == PLAYING) {
            schedule();
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDisplayOrientation(int degree) {
        displayOrientation = degree;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    // Nothing is decoded or drawn here: options, aspect ratio and volume have nothing to act on.
    public void setAVOptions(AVOptions options) {
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setVolume(float left, float right) {
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        controller.setEnabled(state != IDLE && state != PREPARING && state != ERROR);
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnInfoListener(PLOnInfoListener l) {
        infoListener = l;
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        completionListener = l;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) {
        videoSizeChangedListener = l;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        errorListener = l;
    }

    // ---- the simulated player ----

    private void release() {
        handler.removeCallbacks(prepare);
        handler.removeCallbacks(tick);
        state = IDLE;
        startWhenPrepared = false;
        position = 0;
        duration = 0;
    }

    private void open() {
        state = PREPARING;
        rendered = false;
        showBuffering(true);
        handler.post(prepare);
    }

    /**
     * The whole prepare step runs as one Runnable on the main looper, including opening an http or
     * https path with MediaMetadataRetriever. The real player prepares the stream in the
     * background and only reports back through the listeners.
     */
    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            long began = SystemClock.uptimeMillis();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (path.startsWith("http://") || path.startsWith("https://")) {
                    retriever.setDataSource(path, new HashMap<String, String>());
                } else {
                    String file = path.startsWith("file://") ? path.substring(7) : path;
                    if (!new File(file).isFile()) {
                        throw new IllegalArgumentException("no such file: " + file);
                    }
                    retriever.setDataSource(file);
                }
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                videoBitrate = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                videoFps = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
                metadata.clear();
                metadata.put("duration", String.valueOf(duration));
                metadata.put("width", String.valueOf(videoWidth));
                metadata.put("height", String.valueOf(videoHeight));
                metadata.put("bitrate", String.valueOf(videoBitrate));
            } catch (RuntimeException e) {
                state = ERROR;
                showBuffering(false);
                if (errorListener != null) {
                    errorListener.onError(-2);
                }
                return;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            state = PREPARED;
            position = 0;
            info(200, 0);
            if (preparedListener != null) {
                preparedListener.onPrepared((int) (SystemClock.uptimeMillis() - began));
            }
            if (videoWidth > 0 && videoHeight > 0 && videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(videoWidth, videoHeight);
            }
            info(340, 0);
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(100);
            }
            showBuffering(false);
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if (startWhenPrepared) {
                play();
            }
        }
    };

    private void play() {
        state = PLAYING;
        startWhenPrepared = false;
        playStartedAt = SystemClock.uptimeMillis();
        if (!rendered) {
            rendered = true;
            info(3, 0);
        }
        schedule();
    }

    /** Once a second while playing: bitrate and fps info, and the end of the media. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != PLAYING) {
                return;
            }
            if (duration > 0 && !looping && getCurrentPosition() >= duration) {
                position = duration;
                state = COMPLETED;
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
                return;
            }
            info(20001, (int) videoBitrate);
            info(20002, videoFps);
            schedule();
        }
    };

    private void schedule() {
        handler.removeCallbacks(tick);
        long delay = 1000;
        if (duration > 0 && !looping) {
            long left = (long) Math.ceil((duration - getCurrentPosition()) / speed);
            delay = Math.max(0, Math.min(delay, left));
        }
        handler.postDelayed(tick, delay);
    }

    private void info(int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(what, extra);
        }
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
