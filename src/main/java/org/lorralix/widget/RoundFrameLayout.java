/*
 * A FrameLayout that clips its children's drawing to a rounded rectangle. The radius is read once
 * from corner_radius_all, defaulting to 8dp, and the clip path is rebuilt whenever the size
 * changes. The layout's own background is drawn before dispatchDraw, so it is not clipped.
 */
package org.lorralix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melmerel.android.R;

/**
 * 圆角 FrameLayout：子 View 按圆角裁剪（圆角半径 corner_radius_all，默认 8dp）
 */
public class RoundFrameLayout extends FrameLayout {

    private final float radius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedLayout);
        radius = a.getDimension(R.styleable.RoundedLayout_corner_radius_all,
                8 * getResources().getDisplayMetrics().density);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path covers the view's local coordinates from 0,0, which match the canvas origin in
        // dispatchDraw.
        bounds.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and then restoring to this count keeps the clip from affecting anything drawn
        // after the children.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
