/*
 * Builds an on-screen playback control strip, with a play/pause button, a fullscreen button, a
 * seek bar and elapsed/total time labels, inflated into this layout, and drives the player passed
 * to setMediaPlayer. A Handler carries two messages: a delayed hide, and a progress tick that
 * reschedules itself about once a second while the controls are showing and the player is playing.
 * showControls makes the panel visible, starts a tick and rearms the hide timer, while hide stops
 * the ticks and hides the panel. Dragging the seek bar turns its per-mille progress into
 * milliseconds and seeks the player. togglePlayback, updatePlayButton and the tick call the player
 * without a null check, so setMediaPlayer has to come first.
 */
package com.melmerel.android.view.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmerel.android.R;
import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

public class VideoController_A extends RelativeLayout implements IMediaController
{
    /**
     * Set only through setMediaPlayer; click, key and tick paths use it directly.
     */
    IMediaController.MediaPlayerControl player;
    private boolean initialized;
    public View controlBar;
    private RelativeLayout controlPanel;
    private ImageView playButton;
    public ImageView fullPageButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * True between the start and end of a seek bar drag; updateProgress and the progress tick
     * stand still while it is set.
     */
    boolean seeking;
    /**
     * Last duration in milliseconds seen by updateProgress; seek bar positions are scaled against
     * it.
     */
    long duration;
    AudioManager audioManager;
    MediaController.OnClickSpeedAdjustListener speedAdjustListener;

    /**
     * When true, seeks are issued during the drag and the music stream is muted; when false, one
     * seek is made on release.
     */
    boolean seekWhileDragging = true;
    private boolean seekBarDisabled = false;
    /**
     * The latest delayed seek posted during a drag, kept so the next progress change can cancel
     * it.
     */
    Runnable pendingSeek;

    private Context appContext;

    private MediaController.OnShownListener shownListener;
    private MediaController.OnHiddenListener hiddenListener;

    private View root;

    private static int defaultTimeout = 2000;
    /**
     * Starts true, so the first hide really hides the panel and fires the hidden listener.
     */
    boolean showing = true;

    /**
     * Swallows the first showControls call only, whatever its source; the flag is then cleared for
     * good.
     */
    private boolean ignoreNextShow = true;

    //
    // Initialization
    //
    public VideoController_A(Context context)
    {
        super(context);
        init(context);
    }

    public VideoController_A(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public VideoController_A(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds; minutes are not wrapped into hours.
     * For example 125500 gives 125 s, shown as "02:05", and 3725000 gives "62:05".
     */
    public static String formatTime(long time){
        int totalSec = (int) (time / 1000);
        int sec = totalSec % 60;
        int min = (totalSec / 60);
        return String.format(Locale.US, "%02d:%02d", min, sec).toString();
    }

    private void init(Context context)
    {
        root = this;
        //Inflate layout for video handles(controller parts)
        LayoutInflater.from(getContext()).inflate(R.layout.videoplayer_controller,
                this);
        findViews();

        // In a layout editor preview, views are found but no listeners, audio service or seek bar
        // setup are attached.
        if (isInEditMode())
        {
            return;
        }

        initialized = true;
        this.appContext = context.getApplicationContext(); // used to get AudioManager
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);


        //Set onClick Actions of all buttons
        if (playButton != null)
        {
            playButton.requestFocus();
            playButton.setOnClickListener(playClickListener);
        }

        if(fullPageButton != null)
            fullPageButton.setOnClickListener(fullPageClickListener);

        if (seekBar != null)
        {
            if (seekBar instanceof SeekBar)
            {
                SeekBar seeker = (SeekBar) seekBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
                seeker.setThumbOffset(1);
            }
            // The bar runs 0 to 1000, so progress is in thousandths of the duration; the seek and
            // progress maths below rely on this scale.
            seekBar.setMax(1000);
            // seekBarDisabled overrides any later setEnabled(true) on the bar.
            seekBar.setEnabled(!seekBarDisabled);
        }

        if (controlPanel != null) {
            controlPanel.setOnClickListener(panelClickListener);
        }
    }

    final void setTimeText(String cTimeText, String tTimeText)
    {
        // Both labels must exist; if either is missing, neither is written.
        if (currentTimeView == null || totalTimeView == null)
        {
            return;
        }
        currentTimeView.setText(cTimeText);
        totalTimeView.setText(tTimeText);
    }

    /**
     * Finds the controller's child views.
     */
    private void findViews()
    {
        controlBar = findViewById(R.id.videoController_controlBar);
        playButton = (ImageView) findViewById(R.id.videoController_play);
        seekBar = (SeekBar) findViewById(R.id.videoController_seekBar);
        currentTimeView = (TextView) findViewById(R.id.videoController_currentTime);
        totalTimeView = (TextView) findViewById(R.id.videoController_totalTime);
        fullPageButton = (ImageView) findViewById(R.id.videoController_fullscreen);
        controlPanel = (RelativeLayout) findViewById(R.id.videoController_00);

    }

    //
    // Play button callbacks
    //

    final void togglePlayback()
    {
        if (player.isPlaying())
        {
            player.pause();
        }
        else
        {
            player.start();
        }

        updatePlayButton();
    }

    boolean fullPage = false;
    MediaController.OnFullpageChangeListener fullPageListener;
    /**
     * Shows the pause icon while playing and the play icon otherwise; it does nothing when the
     * play button is missing from the layout.
     */
    final void updatePlayButton()
    {
        if (root == null || playButton == null) return;

        if (player.isPlaying())
        {
            playButton.setImageResource(R.drawable.pause_after_normal_1);
        }
        else
        {
            playButton.setImageResource(R.drawable.play_after_normal_1);
        }
    }

    /**
     * Only ever disables the play button; it never re-enables it. An IncompatibleClassChangeError
     * from canPause is swallowed, leaving the button as it was.
     */
    private void updatePauseState()
    {
        try
        {
            if (playButton != null && player != null && !player.canPause())
            {
                playButton.setEnabled(false);
            }
        }
        catch (IncompatibleClassChangeError ignored)
        {
        }
    }

    /**
     * Any speed listener is put back to normal speed before toggling. Integer.MAX_VALUE keeps the
     * controls up for as long as a timer can be set.
     */
    private OnClickListener playClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (speedAdjustListener != null)
            {
                speedAdjustListener.onNormalSpeed();
            }
            togglePlayback();
            showControls(Integer.MAX_VALUE);
        }
    };

    private OnClickListener fullPageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fullPageListener != null)
            {
                // The flag toggles only when a listener is set, so without one repeated clicks
                // leave it unchanged.
                fullPage = !fullPage;
                fullPageListener.onFullpageChanged(fullPage);
            }
        }
    };


    private static final int MESSAGE_HIDE = 1;
    private static final int MESSAGE_SHOW_PROGRESS = 2;

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MESSAGE_HIDE:
                    hide();
                    break;

                // Aligns the next tick with the next whole second of playback. For a position of
                // 12345 ms the delay is 1000 - 345 = 655 ms. When paused, no new tick is queued,
                // but the icon is still refreshed.
                case MESSAGE_SHOW_PROGRESS:
                    long splay = updateProgress();
                    if (!seeking && showing)
                    {
                        if (player.isPlaying())
                        {
                            msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                            sendMessageDelayed(msg, 1000 - (splay % 1000));
                        }
                        updatePlayButton();
                    }
                    break;
            }
        }
    };

    //
    // Seekbar callbacks
    //

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
        {
            if (!fromuser)
            {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Maps per-mille progress to milliseconds. With a duration of 200000 ms and progress
            // 250, the position is 50000 ms. The product is formed in long arithmetic.
            final long position = duration * progress / 1000L;

            String time = formatTime(position);

            if (seekWhileDragging)
            {
                // Debounces the drag: each change cancels the previous pending seek, so the player
                // only seeks after the thumb has rested for 200 ms.
                handler.removeCallbacks(pendingSeek);
                pendingSeek = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        player.seekTo(position);
                    }
                };
                handler.postDelayed(pendingSeek, 200);
            }

            // The labels follow the thumb even when no seek has been sent yet.
            setTimeText(time, formatTime(duration));
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar)
        {
            seeking = true;
            showControls(Integer.MAX_VALUE);
            // Stops progress ticks so they do not move the thumb back under the finger.
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);

            // Mute the music stream while seeking during the drag
            if (seekWhileDragging) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar)
        {
            if (!seekWhileDragging)
            {
                // Without drag seeking, one seek to the release point is made here using the same
                // per-mille scale.
                player.seekTo(duration * bar.getProgress() / 1000L);
            }
            showControls(Integer.MAX_VALUE);
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);

            // Unmute the music stream
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            // Cleared before the delayed tick is queued, so that tick runs a real update and
            // restarts the tick loop.
            seeking = false;
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
        }
    };

    View.OnClickListener panelClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // A tap on the panel only hides it; the pending hide message is dropped because
                // the panel is already hidden. A tap does not bring the controls back.
                case R.id.videoController_00:
                {
                    if (isShowing()) {
                        hide();
                        handler.removeMessages(MESSAGE_HIDE);
                    }

                    break;
                }

            }
        }
    };

    /**
     * Updates the seekbar position and the time labels from the player.
     *
     * @return Returns the current playback position, or 0 if nothing was updated
     */
    final long updateProgress()
    {
        // Don't update without a player or while seeking.
        if (player == null || seeking)
        {
            return 0L;
        }

        long position = player.getCurrentPosition();
        long duration = player.getDuration();

        // Clamps the position so the bar and labels never pass the end.
        if (position > duration)
        {
            position = duration;
        }

        if (seekBar != null)
        {
            // A zero or unknown duration leaves the thumb where it is. For a 30000 ms position of
            // a 120000 ms duration, the progress is 250.
            if (duration > 0)
            {
                long posPercentage = 1000L * position / duration;
                seekBar.setProgress((int) posPercentage);
            }

            int bufferPosition = player.getBufferPercentage();
            // Buffer percentage is scaled to the 0–1000 bar, so 40% gives 400.
            long secPosPercentage = bufferPosition * 10L;
            seekBar.setSecondaryProgress((int) secPosPercentage);
        }

        // Saved for the seek listener, which converts drag progress with this value.
        this.duration = duration;

        setTimeText(formatTime(position), formatTime(this.duration));

        return position;
    }

    public void exitFullPage()
    {
        // Forced to true so the click handler toggles it to false and reports leaving full page;
        // this happens only when a full page listener is set.
        fullPage = true;
        fullPageClickListener.onClick(fullPageButton);
    }

    public void showControls(int timeout)
    {
        // The first call is dropped, so the first request to show after construction leaves the
        // controls as they are.
        if (ignoreNextShow)
        {
            ignoreNextShow = false;
            return;
        }

        if (!showing)
        {
            if (playButton != null)
            {
                playButton.requestFocus();
            }

            updatePauseState();

            controlPanel.setVisibility(View.VISIBLE);

            showing = true;

            if (shownListener != null)
            {
                shownListener.onShown();
            }
        }

        updatePlayButton();

        // Runs one tick now; that tick keeps rescheduling itself while the controls are showing
        // and the player is playing.
        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);

        // A timeout of 0 leaves any earlier hide timer in place rather than cancelling it.
        if (timeout != 0)
        {
            handler.removeMessages(MESSAGE_HIDE);
            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_HIDE), timeout);
        }
    }

    public void setSpeedAdjustListener(MediaController.OnClickSpeedAdjustListener listener)
    {
        speedAdjustListener = listener;
    }

    public void setFullPageListener(MediaController.OnFullpageChangeListener listener)
    {
        fullPageListener = listener;
    }

    public void setHiddenListener(MediaController.OnHiddenListener l)
    {
        hiddenListener = l;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();

        // Play/pause keys act only on the first press, not on repeats or key-up, so holding a key
        // toggles once.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE))
        {
            togglePlayback();
            showControls(Integer.MAX_VALUE);

            if (playButton != null)
            {
                playButton.requestFocus();
            }

            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
        {
            if (player.isPlaying())
            {
                player.pause();
                updatePlayButton();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
        {
            hide();
            return true;
        }
        else
        {
            // Any other key shows the controls and is then dispatched as usual.
            showControls(Integer.MAX_VALUE);
            return super.dispatchKeyEvent(event);
        }
    }

    //
    // Public API
    //

    @Override
    public void hide()
    {
        // Acts only on a visible-to-hidden change, so the hidden listener fires once per hide.
        if (showing)
        {
            try
            {
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                controlPanel.setVisibility(View.INVISIBLE);
            }
            catch (IllegalArgumentException ignored)
            {
            }
            // The state is cleared even if hiding the panel threw the exception caught above.
            showing = false;

            if (hiddenListener != null)
            {
                hiddenListener.onHidden();
            }
        }
    }

    @Override
    public boolean isShowing()
    {
        return showing;
    }

    @Override
    public void setAnchorView(View view)
    {
        // Empty on Purpose.
        // This view doesn't support an anchor view.
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (playButton != null)
        {
            playButton.setEnabled(enabled);
        }

        // The seek bar stays disabled when seekBarDisabled is set, whatever is passed here.
        if (seekBar != null && !seekBarDisabled)
        {
            seekBar.setEnabled(enabled);
        }

        // Runs after the button is enabled, so a player that cannot pause turns it back off.
        updatePauseState();
        super.setEnabled(enabled);
    }

    @Override
    public void setMediaPlayer(IMediaController.MediaPlayerControl player)
    {
        // Replaces the player and redraws the icon for its state; the argument must not be null.
        this.player = player;
        updatePlayButton();
    }

    @Override
    public void show()
    {
        // Passes the class-wide 2000 ms default on to show(int).
        show(defaultTimeout);
    }

    @Override
    public void show(int timeout)
    {
    }

}
