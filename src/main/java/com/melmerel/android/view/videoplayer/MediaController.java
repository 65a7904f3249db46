package com.melmerel.android.view.videoplayer;

/**
 * Listener types of the video controller (VideoController_A) and its host (VideoHeader).
 */
public class MediaController {

    /** The controls became visible. */
    public interface OnShownListener {
        void onShown();
    }

    /** The controls were hidden. */
    public interface OnHiddenListener {
        void onHidden();
    }

    /** Play speed choices. */
    public interface OnClickSpeedAdjustListener {
        void onNormalSpeed();

        void onDoubleSpeed();

        void onHalfSpeed();
    }

    /** The full-page button was toggled; fullPage is the new state. */
    public interface OnFullpageChangeListener {
        void onFullpageChanged(boolean fullPage);
    }
}
