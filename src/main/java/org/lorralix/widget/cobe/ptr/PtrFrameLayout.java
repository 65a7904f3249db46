/*
 * Moves the header and content together by one offset in pixels, driven by damped finger moves or
 * by a ValueAnimator. Status goes INIT to PREPARE when the offset leaves zero, then PREPARE to
 * LOADING on release past getOffsetToRefresh() or through autoRefresh. refreshComplete() moves
 * LOADING to COMPLETE, and status returns to INIT once the offset is back at zero with no finger
 * down. Every offset change and status step is reported to the registered PtrUIHandlers. The
 * PtrHandler decides whether a pull may start and is told when a refresh begins.
 */
package org.lorralix.widget.cobe.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 下拉刷新容器：一个可选的刷新头和一个内容 View，下拉时两者一起下移。
 * 松手时下拉距离达到刷新头高度则开始刷新，直到 refreshComplete() 收回。
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status values in the order one refresh cycle passes through them.
     */
    public static final int PTR_STATUS_INIT = 1;
    public static final int PTR_STATUS_PREPARE = 2;
    public static final int PTR_STATUS_LOADING = 3;
    public static final int PTR_STATUS_COMPLETE = 4;

    /** 下拉阻尼：手指移动距离 / 内容移动距离 */
    private static final float RESISTANCE = 1.7f;
    /**
     * Duration in ms of every animated offset change, including autoRefresh and settling at the
     * refresh spot.
     */
    private static final int DURATION_TO_CLOSE = 200;

    /**
     * Kept at child index 0 and laid out just above the content's top edge.
     */
    protected View headerView;
    /**
     * Cached content child, found again when it is null or no longer a child of this view.
     */
    private View contentView;
    private PtrHandler ptrHandler;
    private final ArrayList<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();

    private int status = PTR_STATUS_INIT;
    /**
     * Current pull distance in px, never below 0; both the child offsets and onLayout apply it.
     */
    private int offset;
    /**
     * When true, the header stays at the refresh distance during LOADING; when false it animates
     * back to 0.
     */
    private boolean keepHeaderWhenRefresh = true;
    /**
     * Blocks only a new pull from rest; content that is already pulled can still be pushed back.
     */
    protected boolean pullEnabled = true;

    /**
     * True while a finger is down; a completed refresh keeps the header where it is until release.
     */
    private boolean underTouch;
    /**
     * Set once this gesture has moved the offset; children have then been cancelled and the up
     * event is consumed.
     */
    private boolean movedByTouch;
    /**
     * Y of the previous event, used to take a per-event delta.
     */
    private float lastY;
    private ValueAnimator scroller;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置刷新头，放在最底层
     */
    protected void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        // Index 0 draws the header under the content.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 内容：第一个不是刷新头的子 View
     */
    public View getContentView() {
        // Rescans when the cached view has been removed.
        if (contentView == null || contentView.getParent() != this) {
            contentView = null;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerView) {
                    contentView = getChildAt(i);
                    break;
                }
            }
        }
        return contentView;
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        // Null and duplicate handlers are ignored, so a handler is called once per event.
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public int getStatus() {
        return status;
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    /**
     * 松手即刷新的距离，也是刷新时刷新头停留的位置
     */
    public int getOffsetToRefresh() {
        int h = headerView != null ? headerView.getMeasuredHeight() : 0;
        // With no header, or before it is measured, falls back to 60dp, which is 180px at density
        // 3.
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    /**
     * 不经下拉直接开始刷新
     */
    public void autoRefresh() {
        // Works only from idle; it is ignored while pulled, refreshing or completing.
        if (status != PTR_STATUS_INIT) {
            return;
        }
        beginRefresh();
        // beginRefresh runs first, so the animation's position callbacks report LOADING and
        // setOffset does not switch to PREPARE.
        scrollToOffset(keepHeaderWhenRefresh ? getOffsetToRefresh() : 0);
    }

    /**
     * 刷新结束，收回刷新头
     */
    public void refreshComplete() {
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        // UI handlers are told before the header starts moving back.
        status = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshComplete(this);
        }
        // At zero no offset change will come to trigger the reset, so it happens now. While a
        // finger is down nothing moves yet; onRelease then scrolls to 0, since the status is no
        // longer LOADING.
        if (offset == 0) {
            resetStatus();
        } else if (!underTouch) {
            scrollToOffset(0);
        }
    }

    /**
     * 停止动画并放开所有处理器
     */
    public void release() {
        // Cancels any animation and drops the refresh handler and every UI handler.
        stopScroll();
        ptrHandler = null;
        uiHandlers.clear();
    }

    private void beginRefresh() {
        status = PTR_STATUS_LOADING;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void resetStatus() {
        status = PTR_STATUS_INIT;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIReset(this);
        }
    }

    private void setOffset(int to) {
        // Clamped at 0 so the content is never pushed above its resting place.
        to = Math.max(0, to);
        int delta = to - offset;
        if (delta == 0) {
            return;
        }
        // Only INIT becomes PREPARE; during LOADING or COMPLETE the status is kept.
        if (offset == 0 && status == PTR_STATUS_INIT) {
            status = PTR_STATUS_PREPARE;
        }
        offset = to;
        if (headerView != null) {
            // offsetTopAndBottom moves the children without a layout pass, and onLayout adds the
            // same offset so a relayout keeps them in place.
            headerView.offsetTopAndBottom(delta);
        }
        View content = getContentView();
        if (content != null) {
            content.offsetTopAndBottom(delta);
        }
        invalidate();
        for (PtrUIHandler h : uiHandlers) {
            h.onUIPositionChange(this, underTouch, status, offset, getOffsetToRefresh());
        }
        // Reaching zero with no finger down ends the cycle, which is how the closing animation
        // resets the status.
        if (offset == 0 && !underTouch && (status == PTR_STATUS_PREPARE || status == PTR_STATUS_COMPLETE)) {
            resetStatus();
        }
    }

    private void onRelease() {
        int refreshOffset = getOffsetToRefresh();
        // Example: with a 150px header, a release at 160 starts LOADING and animates to 150. A
        // release at 100 stays PREPARE, animates to 0, and setOffset resets the status on reaching
        // zero.
        if (status == PTR_STATUS_PREPARE && offset >= refreshOffset) {
            beginRefresh();
        }
        if (status == PTR_STATUS_LOADING && keepHeaderWhenRefresh) {
            // min stops the header from resting past the refresh spot, while a shorter pull made
            // during loading stays where it is.
            scrollToOffset(Math.min(offset, refreshOffset));
        } else {
            scrollToOffset(0);
        }
        // Covers a release at zero, where no animation runs and setOffset never resets.
        if (offset == 0 && (status == PTR_STATUS_PREPARE || status == PTR_STATUS_COMPLETE)) {
            resetStatus();
        }
    }

    private void scrollToOffset(int to) {
        // Cancels any running animation first so two animators never fight over the offset;
        // nothing starts when already at the target.
        stopScroll();
        if (to == offset) {
            return;
        }
        scroller = ValueAnimator.ofInt(offset, to);
        scroller.setDuration(DURATION_TO_CLOSE);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setOffset, so UI handlers and the status reset see
                // animated moves the same way as drags.
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        scroller.start();
    }

    private void stopScroll() {
        if (scroller != null) {
            scroller.cancel();
            scroller = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getContentView();
        if (!isEnabled() || content == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is passed to the children and always consumed, so this view gets
                // the rest of the gesture; a running animation stops so the finger takes over.
                underTouch = true;
                movedByTouch = false;
                lastY = e.getY();
                stopScroll();
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - lastY;
                lastY = e.getY();
                boolean moveDown = dy > 0;
                // A downward move from rest goes to the children unless pull is enabled, a handler
                // exists and it allows the pull.
                if (moveDown && offset == 0 && (!pullEnabled || ptrHandler == null
                        || !ptrHandler.checkCanDoRefresh(this, content, headerView))) {
                    return super.dispatchTouchEvent(e);
                }
                // Upward moves while pulled also come here, so the header is pushed back before
                // the content itself scrolls.
                if (moveDown || offset > 0) {
                    if (!movedByTouch) {
                        // 开始拖动，取消子 View 已收到的按下
                        movedByTouch = true;
                        // One synthetic cancel makes the children drop the press they got from the
                        // down event.
                        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_CANCEL, e.getX(), e.getY(), 0);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Example: a 17px finger move gives round(17 / 1.7) = 10px of offset.
                    setOffset(offset + Math.round(dy / RESISTANCE));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                underTouch = false;
                // onRelease also runs after a drag that ended at zero, so the status resets. The
                // up event is consumed only after a drag, so a plain tap still reaches the
                // children.
                if (offset > 0 || movedByTouch) {
                    onRelease();
                    if (movedByTouch) {
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                // Unspecified height lets the header take its natural height, which
                // getOffsetToRefresh uses as the refresh distance.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // The offset is included so a relayout keeps the pulled position.
        int top = getPaddingTop() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == headerView) {
                // The header's bottom meets the content's top; at offset 0 it lies above the
                // visible area.
                child.layout(left, top - h, left + w, top);
            } else {
                child.layout(left, top, left + w, top + h);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer drives setOffset once the view is detached.
        stopScroll();
    }
}
