/*
 * Turns each animated value v into icon transforms: the on icon scales and fades in with v, while
 * the off icon fades to 1 minus v and grows to 1 plus v. For example, at v = 0.5 the on icon is at
 * half size and alpha, and the off icon is at alpha 0.5 and scale 1.5.
 */
package com.melmerel.android.cell;

import android.animation.ValueAnimator;

class CommentCellAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final CommentCell cell;

    CommentCellAnimatorUpdateListener(CommentCell cell) {
        this.cell = cell;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // 放大缩小并淡入淡出
        float value = (Float) animation.getAnimatedValue();
        cell.likeIconOn.setScaleX(value);
        cell.likeIconOn.setScaleY(value);
        cell.likeIconOn.setAlpha(value);

        cell.likeIconOff.setAlpha(1-value);
        cell.likeIconOff.setScaleX(1 + value);
        cell.likeIconOff.setScaleY(1 + value);
    }

}
