/*
 * Draws a bitmap through a 16 by 16 mesh and recomputes the vertices from progress on every draw,
 * so the image narrows toward a slot and slides into it. setupEffect stores the target rect and
 * the slot's start and end points, and resets progress to 0. playEffect then animates progress
 * from its current value to 1 to suck the image in, or to 0 to restore it, and tells the listener
 * when it finishes.
 */
package org.lorralix.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 吸入特效：把一张截图（画在 drawTarget）收窄、吸进 start..end 之间的一条缝里；playEffect(false) 反向还原
 */
public class SuckEffectView extends View {

    /**
     * 缝所在的边
     */
    public enum MP_Gravity {
        Bottom
    }

    public interface SuckListener {
        void onSuckFinish();

        void onRestoreFinish();
    }

    private static final int MESH = 16;
    private static final int DURATION = 500;

    /** 截图；置空后不再绘制 */
    public Bitmap bitmap;

    private final Rect target = new Rect();
    private final Point start = new Point();
    private final Point end = new Point();
    /**
     * One x and one y for each of 17 × 17 grid points, which is 578 floats, as drawBitmapMesh
     * needs for 16 × 16 cells.
     */
    private final float[] verts = new float[(MESH + 1) * (MESH + 1) * 2];
    /**
     * 0 draws the bitmap undistorted in target, and 1 draws it fully collapsed into the slot.
     */
    private float progress;
    private SuckListener suckListener;
    private ValueAnimator animator;

    public SuckEffectView(Context context) {
        super(context);
    }

    public SuckEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupEffect(Bitmap bitmap, Rect drawTarget, MP_Gravity gravity, Point startPos, Point endPos) {
        this.bitmap = bitmap;
        target.set(drawTarget);
        start.set(startPos.x, startPos.y);
        end.set(endPos.x, endPos.y);
        progress = 0;
        invalidate();
    }

    public void setSuckListener(SuckListener listener) {
        suckListener = listener;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * @param suck true 吸入，false 还原
     */
    public void playEffect(final boolean suck) {
        if (animator != null) {
            // Listeners are removed before cancel, because cancel would otherwise let the old run
            // report a finish.
            animator.removeAllListeners();
            animator.cancel();
        }
        // The animation starts from the current progress, so reversing halfway continues from the
        // current shape instead of jumping.
        animator = ValueAnimator.ofFloat(progress, suck ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (suckListener == null) {
                    return;
                }
                if (suck) {
                    suckListener.onSuckFinish();
                } else {
                    suckListener.onRestoreFinish();
                }
            }
        });
        animator.start();
    }

    /**
     * 前 30% 两侧向缝收窄（离缝越近越窄），之后整体滑进缝里
     */
    private void computeMesh() {
        // Example: progress 0.15 gives squeeze 0.5 and slide 0. Progress 0.65 gives squeeze 1 and
        // slide 0.5.
        float squeeze = Math.min(1f, progress / 0.3f);
        float slide = Math.max(0f, (progress - 0.3f) / 0.7f);
        float top = target.top;
        float slotY = start.y;
        // span is the distance from the target's top down to the slot row at start.y. It is kept
        // at least 1 so the division below never divides by zero.
        float span = Math.max(1f, slotY - top);
        int i = 0;
        for (int r = 0; r <= MESH; r++) {
            float y = target.top + target.height() * r / (float) MESH;
            // Rows shift down by slide times span and pile up at the slot, so at progress 1 every
            // row lies on slotY.
            y = Math.min(slotY, y + slide * span);
            float near = (y - top) / span;
            // k follows a half cosine from 0 at the top to squeeze at the slot. Example: near 0.5
            // gives k equal to 0.5 × squeeze.
            float k = squeeze * (float) (1 - Math.cos(Math.PI * near)) / 2;
            // Each row's edges move toward start.x and end.x by k, so with full squeeze the slot
            // row spans exactly from start.x to end.x.
            float left = target.left + (start.x - target.left) * k;
            float right = target.right + (end.x - target.right) * k;
            for (int c = 0; c <= MESH; c++) {
                verts[i++] = left + (right - left) * c / MESH;
                verts[i++] = y;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setupEffect, or once the bitmap has been cleared or recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        computeMesh();
        canvas.drawBitmapMesh(bitmap, MESH, MESH, verts, 0, null, 0, null);
    }
}
