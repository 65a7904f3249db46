/*
 * Draws a circular progress ring driven by the drawable level, where 10000 is one full turn. On
 * each draw it paints a full track circle, then a gradient arc that ends at twelve o'clock and
 * grows counterclockwise, then a dot at each end of the arc. onLevelChange stores the level and
 * invalidates, which triggers the next draw. All steps share one Paint, so each step resets the
 * style, width and shader it relies on.
 */
package com.melmerel.android.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.DrawableUtils;

public class MtnTimeProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int trackColor;
    private int progressColor;
    private int strokeWidth;
    private int level;
    private int dotSize;
    private boolean started;

    public MtnTimeProgressDrawable() {
        paint.setAntiAlias(true);
        trackColor = 0xff7140d4;
        progressColor = 0xfffd882d;
        level = 0;
        started = false;
        setStrokeWidth(6);
    }

    /**
     * 在进度点绘制一个小圆点
     *
     * @param mCanvas
     * @param angle   进度角度
     * @param radius  环半径
     * @param centerX 环中心点坐标
     * @param centerY 环中心点坐标
     */
    private void drawDot(Canvas mCanvas, float angle, int radius, int centerX, int centerY) {
        // This reads the level field, not the angle, so at level 0 and at full or exact multiples
        // of 10000 neither dot is drawn.
        if (level % 10000 == 0) {
            return;
        }
        // For example, an angle of -180 with a radius of 37 gives a point 37 px left of the
        // centre.
        int progressPointX = (int) (centerX + radius * Math.cos(angle * Math.PI / 180));
        int progressPointY = (int) (centerY + radius * Math.sin(angle * Math.PI / 180));
        // The dot's diameter is strokeWidth, so it matches the arc's thickness; an odd width is
        // rounded down by the integer halving.
        RectF dot = new RectF(progressPointX - strokeWidth / 2, progressPointY - strokeWidth / 2, progressPointX + strokeWidth / 2, progressPointY + strokeWidth / 2);
        paint.setStyle(Paint.Style.FILL);
        mCanvas.drawOval(dot, paint);
    }

    private void drawProgress(Canvas mCanvas, int degree, RectF oval, int radius, int centerX, int centerY) {
        int mColorTop = 0xffffc749;
        int mColorBottom = 0xfffd882d;
        int[] colors = new int[]{mColorTop, mColorBottom};
        LinearGradient shader = new LinearGradient(0, oval.top, 0, oval.bottom, colors, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // For example, level 2500 gives roundDegree 90 and start -180, so the arc sweeps clockwise
        // from nine o'clock up to twelve, covering the upper-left quarter.
        float roundDegree = 360 * degree / 10000f;
        float start = -90 - roundDegree;
        mCanvas.drawArc(oval, start, roundDegree, false, paint);
        // Both dots are drawn while the gradient shader is still set, so they take the gradient's
        // colour at their height.
        drawDot(mCanvas, start, radius, centerX, centerY);
        drawDot(mCanvas, -90, radius, centerX, centerY);
        // The shader is cleared so the track in the next draw uses the plain trackColor.
        paint.setShader(null);
    }

    private void drawTrack(Canvas mCanvas, RectF mOval) {
        paint.setColor(trackColor);
        // The track uses dotSize and replaces the strokeWidth that draw set just before it, so it
        // is thinner than the progress arc.
        paint.setStrokeWidth(dotSize);
        paint.setStyle(Paint.Style.STROKE);
        mCanvas.drawArc(mOval, -90, 360, false, paint);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // For example, the default width of 6 gives a dotSize of 4.
        dotSize = (int) ((float) strokeWidth / 3f * 2);
    }

    @Override
    public void draw(Canvas canvas) {
        if (started && level == 0) {
            return;
        }

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect bounds = getBounds();
        // Subtracting half the stroke keeps the stroke inside the bounds; for example, 100x80
        // bounds with a stroke of 6 give 40 - 3 = 37.
        int radius = Math.min(bounds.width(), bounds.height()) / 2 - strokeWidth / 2;
        int centerX = bounds.left + bounds.width() / 2;
        int centerY = bounds.top + bounds.height() / 2;
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setStrokeWidth(strokeWidth);
        drawTrack(canvas, oval);
        drawProgress(canvas, level, oval, radius, centerX, centerY);

    }

    @Override
    public int getOpacity() {
        // This uses the paint's current colour, which is trackColor once a draw has run.
        return DrawableUtils.getOpacityFromColor(paint.getColor());
    }

    @Override
    public boolean onLevelChange(int level) {
        this.level = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

}
