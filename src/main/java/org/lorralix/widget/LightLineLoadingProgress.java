/*
 * Draws a bar in the chosen colour that fades to transparent at both ends and sweeps left to right
 * across the view, over and over. onLayout derives the bar width and its total travel from the
 * view width. setColor builds the gradient arrays. onDraw places the bar from progress, advances
 * progress and invalidates itself, so it redraws every frame while it is drawn. setColor must run
 * before the first draw because onDraw reads its arrays; the constructor calls it.
 */
package org.lorralix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.melmerel.android.R;

/**
 * LightLineLoadingProgress
 */
public class LightLineLoadingProgress extends View {

    /**
     * 进度进行的百分比 0~1
     */
    float progress = 0;
    /**
     * 移动进度的渐变色
     */
    int color = 0xFFFFFFFF;
    /**
     * 移动进度的宽度占View的百分比
     */
    float widthProgressPercent = 0.3f;
    /**
     * 指示灯亮暗渐变的颜色数组,用于setShader
     */
    int[] gradientColors;
    /**
     * 指示灯亮暗渐变的颜色数组对应的比例数组,长度必须和颜色数组一致,里面的数字必须严格以升序排列,且范围在[0,1]
     */
    float[] gradientPositions;
    int width, height;
    /**
     * 移动进度的宽度
     */
    int widthProgress;
    /**
     * 移动的总距离
     */
    int totalMoveDistance;
    private Paint paint;

    public LightLineLoadingProgress(Context context) {
        this(context, null);
    }

    public LightLineLoadingProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel here, so the attribute defaults always replace the field
     * initializers; a missing width attribute gives 0.5, not the field's 0.3.
     */
    public LightLineLoadingProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //region ReadXMl
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LightLineLoadingProgress);
        //移动进度的颜色
        color = ta.getColor(0, 0xFFFFFFFF);
        // 移动进度的宽度占View的百分比
        widthProgressPercent = ta.getFloat(1, 0.5f);
        //当前的进度,进行到百分之多少
        progress = ta.getFloat(2, 0);

        // The attributes are read by index 0, 1 and 2, so they depend on the order of entries in
        // the LightLineLoadingProgress styleable.
        ta.recycle();
        //endregion
        if (widthProgressPercent < 0 || widthProgressPercent > 1) {
            widthProgressPercent = 0.5f;
        }
        initPaint();
        setColor(color);
    }

    private void startAnimation() {
    }

    private void stopAnimation() {
    }

    public void initPaint() {
        paint = new Paint();//构建画笔
        paint.setAntiAlias(true);//抗锯齿
    }

    public void setColor(int color) {
        this.color = color;
        int t = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));//0代表透明
        // Transparent, solid, transparent at positions 0, 0.5 and 1 makes the bar brightest at its
        // centre.
        gradientColors = new int[]{t, this.color, t};
        gradientPositions = new float[]{0, 0.5f, 1};
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Worked example: width 200 and percent 0.5 give widthProgress 100 and totalMoveDistance
        // 300. Progress 0 gives -100..0, fully off the left edge, and progress 1 gives 200..300,
        // fully off the right edge.
        int animStart = (int) (totalMoveDistance * progress - widthProgress);
        int animEnd = animStart + widthProgress;
        //使用LinearGradient - 让线性着色器在给定线段上创建渐变
        LinearGradient lg = new LinearGradient(animStart, 0, animEnd, 0,
                gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        paint.setShader(lg);
        canvas.drawRect(animStart, 0, animEnd, height, paint);
        // A step of 0.01 per frame makes one sweep about 100 frames, after which the bar restarts
        // off the left edge.
        if (progress >= 1) {
            progress = 0;
        } else {
            progress = progress + 0.01f;
        }
        // Invalidating from inside onDraw schedules the next frame, which is what keeps the bar
        // moving.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.width = r - l;
        this.height = b - t;
        this.widthProgress = (int) (width * widthProgressPercent);
        // The travel is the width plus one bar width, so the bar can start wholly hidden on the
        // left and end wholly hidden on the right.
        this.totalMoveDistance = width + widthProgress;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }
}
