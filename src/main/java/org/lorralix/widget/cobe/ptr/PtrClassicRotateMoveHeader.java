/*
 * Turns the frame's callbacks into rotation of one inflated view. While the user drags, the angle
 * follows the pull distance; while refreshing, an endless linear spin takes over. Reset and
 * completion cancel the spin and return the view to zero.
 */
package org.lorralix.widget.cobe.ptr;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.melmerel.android.R;

/**
 * 刷新头：图标随下拉距离旋转，刷新中持续旋转
 */
public class PtrClassicRotateMoveHeader extends FrameLayout implements PtrUIHandler {

    private final View rotateView;
    /**
     * Non-null only between refresh begin and complete or reset; onUIPositionChange leaves the
     * angle alone while it runs.
     */
    private ObjectAnimator spin;

    public PtrClassicRotateMoveHeader(Context context) {
        super(context);
        inflate(context, R.layout.cube_ptr_classic_rotate_move_header, this);
        rotateView = findViewById(R.id.ptr_classic_rotate_view);
    }

    private void stopSpin() {
        if (spin != null) {
            spin.cancel();
            spin = null;
        }
        rotateView.setRotation(0);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        stopSpin();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        stopSpin();
        spin = ObjectAnimator.ofFloat(rotateView, View.ROTATION, 0f, 360f);
        spin.setDuration(800);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        stopSpin();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, int status, int offset, int refreshOffset) {
        if (spin == null && refreshOffset > 0) {
            // Example: offset 30 with refreshOffset 60 gives 180 degrees, and one full turn is
            // reached at the refresh distance.
            rotateView.setRotation(360f * offset / refreshOffset);
        }
    }
}
