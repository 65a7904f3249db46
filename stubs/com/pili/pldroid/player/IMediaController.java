// Stand-in for the PLDroidPlayer 2.1.x video player API (com.pili.pldroid.player), a native
// player that Maven Central does not serve; only the members the app uses.
package com.pili.pldroid.player;

import android.view.View;

/** A playback controller that the video view drives. */
public interface IMediaController {

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();
    }

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View view);
}
