/*
 * A ScrollView whose single child can be pulled past its top or bottom edge. onTouchEvent starts a
 * drag when a move goes beyond an edge and adds half of each finger delta to offset. It then
 * either lays the child out shifted from its saved normal bounds or hands offset to a
 * ScrollDragListener. On release it reports the velocity and animates offset back to zero. Moving
 * back through zero ends the drag and gives scrolling back to the ScrollView. The touch handling
 * and the return animation share normal, offset and backAnimator.
 */
package org.lorralix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可越界拖动的 ScrollView：滚到顶部再下拉、滚到底部再上拉时，内容跟随手指移动（阻尼一半），松手弹回。
 * 设置了 ScrollDragListener 时由监听者移动页面。
 */
public class BounceScrollView extends ScrollView {

    /**
     * 越界拖动
     */
    public interface ScrollDragListener {
        /**
         * @param orientation 本次移动方向：1 手指向上，-1 手指向下，0 未移动
         * @param offset 越界距离，正为越过底部（向上拖），负为越过顶部（向下拖）
         * @param bound 内容的正常位置
         */
        void onDragMove(int orientation, int offset, Rect bound);

        /**
         * @param orientation 松手前最后一次移动的方向
         * @param velocity 松手速度(px/s)，正为向上
         */
        void onDragRelease(int orientation, float velocity);
    }

    private static final int DURATION_BACK = 200;

    private ScrollDragListener dragListener;
    private boolean dragEnabled = true;

    /**
     * The child's bounds, captured when a drag starts. Every move lays the child out relative to
     * these bounds.
     */
    private final Rect normal = new Rect();
    private boolean dragging;
    private float lastY;
    /**
     * Overscroll in px after damping. Positive means past the bottom and negative means past the
     * top.
     */
    private int offset;
    private int lastOrientation;
    private VelocityTracker velocityTracker;
    private ValueAnimator backAnimator;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollDragListener(ScrollDragListener listener) {
        dragListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    private View inner() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean atTop() {
        return getScrollY() <= 0;
    }

    private boolean atBottom() {
        View inner = inner();
        // The view is at the bottom once scrollY reaches the child's measured height minus the
        // viewport height.
        return getScrollY() >= inner.getMeasuredHeight() - getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Records the down position even when a child view consumes the down event. If the
            // scroll view takes over the gesture later, the first move seen in onTouchEvent then
            // still gets a sensible delta.
            lastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View inner = inner();
        // A drag that is already under way runs to its end even if dragging is disabled in the
        // middle of the gesture.
        if (inner == null || (!dragEnabled && !dragging)) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves up. Example: lastY 300 and a new y of 280
                // give dy 20.
                int dy = (int) (lastY - ev.getY());
                lastY = ev.getY();
                // A drag starts when the finger moves down at the top or up at the bottom.
                if (!dragging && dragEnabled && ((dy < 0 && atTop()) || (dy > 0 && atBottom()))) {
                    boolean backing = backAnimator != null && backAnimator.isRunning();
                    stopBack();
                    dragging = true;
                    // If the return animation was still running, the drag continues from its
                    // current offset and keeps the old normal bounds.
                    if (!backing) {
                        offset = 0;
                        normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
                    }
                }
                if (dragging) {
                    int start = offset;
                    // Damping halves each delta, so dy 20 adds 10 px. Integer division drops the
                    // remainder, so a dy of ±1 adds nothing.
                    offset += dy / 2;
                    // Example: offset -6 (pulled down past the top) plus dy 16 gives +2. The sign
                    // flipped, so the child snaps back to normal. Landing exactly on 0 also ends
                    // the drag.
                    if (start != 0 && Integer.signum(offset) != Integer.signum(start)) {
                        // 拖回了正常位置，交还给 ScrollView 滚动
                        offset = 0;
                        moveTo(0, 0);
                        dragging = false;
                        return true;
                    }
                    int orientation = Integer.signum(dy);
                    if (orientation != 0) {
                        lastOrientation = orientation;
                    }
                    moveTo(orientation, offset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // computeCurrentVelocity(1000) gives px/s, positive for downward finger
                    // motion. Negating it makes upward positive, as the listener expects.
                    float velocity = -velocityTracker.getYVelocity();
                    dragging = false;
                    if (dragListener != null) {
                        dragListener.onDragRelease(lastOrientation, velocity);
                    }
                    animateBack();
                    // The tracker is released at the end of every gesture and obtained again on
                    // the next handled event.
                    recycleTracker();
                    return true;
                }
                recycleTracker();
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void moveTo(int orientation, int to) {
        if (dragListener != null) {
            dragListener.onDragMove(orientation, to, normal);
        } else {
            // Shifts the child up by `to`, so a positive offset moves it above its normal top.
            inner().layout(normal.left, normal.top - to, normal.right, normal.bottom - to);
        }
    }

    private void animateBack() {
        stopBack();
        // There is nothing to animate when the finger is released exactly at the normal position.
        if (offset == 0) {
            return;
        }
        backAnimator = ValueAnimator.ofInt(offset, 0);
        backAnimator.setDuration(DURATION_BACK);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame also writes offset, so a drag that starts during the animation
                // continues from where the child currently is.
                offset = (Integer) animation.getAnimatedValue();
                moveTo(0, offset);
            }
        });
        backAnimator.start();
    }

    private void stopBack() {
        if (backAnimator != null) {
            backAnimator.cancel();
            backAnimator = null;
        }
    }
}
