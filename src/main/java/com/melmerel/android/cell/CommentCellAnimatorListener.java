/*
 * Listens to the like animator: at the start it centres both icons' scale pivots and shows both
 * icons so the cross-fade is visible, and at the end it leaves visible only the icon for the new
 * state.
 */
package com.melmerel.android.cell;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

class CommentCellAnimatorListener implements Animator.AnimatorListener {

    final boolean like;
    final CommentCell cell;

    CommentCellAnimatorListener(CommentCell cell, boolean like) {
        this.cell = cell;
        this.like = like;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Takes the pivot from the off icon's layout params, so the centring holds only when width
        // and height are fixed pixel sizes, and the on icon must share that size.
        ViewGroup.LayoutParams lp = cell.likeIconOff.getLayoutParams();

        int imgWidth = lp.width;
        int imgHeight = lp.height;

        cell.likeIconOn.setPivotX(imgWidth * 0.5f);
        cell.likeIconOn.setPivotY(imgHeight * 0.5f);
        cell.likeIconOff.setPivotX(imgWidth * 0.5f);
        cell.likeIconOff.setPivotY(imgHeight * 0.5f);
        cell.likeIconOff.setVisibility(View.VISIBLE);
        cell.likeIconOn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This also runs when a running animation is cancelled, because cancel ends the animator;
        // the like flag is fixed when the listener is created.
        if (like) {
            cell.likeIconOff.setVisibility(View.GONE);
            cell.likeIconOn.setVisibility(View.VISIBLE);
        } else {
            cell.likeIconOff.setVisibility(View.VISIBLE);
            cell.likeIconOn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
