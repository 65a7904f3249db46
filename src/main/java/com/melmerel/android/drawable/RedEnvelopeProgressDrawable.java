/*
 * Draws a circular countdown-style ring from the drawable level, where 10000 is one full turn.
 * Each draw paints a faint full-circle track, then an arc with a horizontal gradient that starts
 * at twelve o'clock and sweeps clockwise by the level's share of 360 degrees. It then adds round
 * dots at the arc's moving end and at its start. onLevelChange logs the new level, stores it and
 * invalidates to trigger the next draw.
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

import org.lorralix.log.DLOG;

public class RedEnvelopeProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int trackColor;
    private int progressColor;
    private int strokeWidth;
    private int level;
    private int dotSize;
    private boolean started;

    public RedEnvelopeProgressDrawable() {
        paint.setAntiAlias(true);
        trackColor = 0x4CFFFFFF;
        progressColor = 0xffff4909;
        level = 0;
        started = false;
        setStrokeWidth(4);
    }

    private void drawProgress(Canvas mCanvas, int degree,int progressColor, RectF oval) {
        // After this the paint colour stays opaque white until the next track draw, and getOpacity
        // reads that colour.
        paint.setColor(0xFFFFFFFF);
        int mColorTop = 0xFFFFAC16;
        int mColorBottom = 0xFFFF261A;
        int[] colors = {mColorTop, mColorBottom};
        // The gradient runs left to right across the ring's bounding box and is clamped beyond its
        // edges.
        LinearGradient mLinearGradient = new LinearGradient(oval.left, 0, oval.right, 0, colors, null, Shader.TileMode.CLAMP);
        paint.setShader(mLinearGradient);
        paint.setStyle(Paint.Style.STROKE);
        // The multiplication 360 * degree is done in int before the float division; for example,
        // level 2500 gives a 90-degree sweep ending at three o'clock.
        mCanvas.drawArc(oval, -90, 360 * degree / 10000f, false, paint);
    }

    private void drawTrack(Canvas mCanvas, RectF mOval) {
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);
        mCanvas.drawArc(mOval, -90, 360, false, paint);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Here the dots are exactly as wide as the stroke.
        dotSize = strokeWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        if (started && level == 0) {
            return;
        }

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect bounds = getBounds();
        // The extra 3 px inset pulls the ring further from the edges; for example, 60x60 bounds
        // with a stroke of 4 give 30 - 2 - 3 = 25.
        int radius = Math.min(bounds.width(), bounds.height()) / 2 - strokeWidth / 2-3;
        int centerX = bounds.left + bounds.width() / 2;
        int centerY = bounds.top + bounds.height() / 2;
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setStrokeWidth(strokeWidth);
        drawTrack(canvas, oval);
        drawProgress(canvas, level, progressColor, oval);
        {//绘制圆点
            if (level % 10000 != 0) {
                // This gives the angle of the arc's moving end; level 2500 gives 0 degrees, so the
                // dot sits at (centerX + radius, centerY).
                float angle=360 * level / 10000f-90;
                int progressPointX = (int) (centerX + radius * Math.cos(angle * Math.PI / 180));
                int progressPointY = (int) (centerY + radius * Math.sin(angle * Math.PI / 180));
                RectF dot = new RectF(progressPointX - dotSize / 2, progressPointY - dotSize / 2, progressPointX + dotSize / 2, progressPointY + dotSize / 2);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawOval(dot, paint);
            }
        }



        int startAngle = -90;
        {//绘制圆点
            // The dot at the start is also skipped at level 0 and at full turns, just like the
            // moving dot.
            if (level % 10000 != 0) {
                int startX = (int) (centerX + radius * Math.cos(startAngle * Math.PI / 180));
                int startY = (int) (centerY + radius * Math.sin(startAngle * Math.PI / 180));
                RectF dot = new RectF(startX - dotSize / 2, startY - dotSize / 2, startX + dotSize / 2, startY + dotSize / 2);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawOval(dot, paint);
            }
        }

        // The shader is cleared only after both dots, so the dots take the gradient colour and the
        // next track draw uses its plain colour.
        paint.setShader(null);
    }

    @Override
    public int getOpacity() {
        return DrawableUtils.getOpacityFromColor(paint.getColor());
    }

    @Override
    public boolean onLevelChange(int level) {
        DLOG.info("onLevelChange",hashCode()+"  level="+level);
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
