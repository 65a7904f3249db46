/*
 * Draws an indeterminate circular progress indicator in the colour given as the view's background.
 * Each frame, onDraw runs drawExpand until done: it grows a translucent disc from the centre, then
 * opens a transparent hole in it until only a thin rim remains. Once the rim reaches its final
 * width, ringStep becomes positive and drawSpinner also draws a rotating arc that lengthens and
 * shrinks. onDraw always invalidates, so drawing never stops, and setVisibility rewinds the expand
 * phase when the view becomes visible again.
 */
package org.lorralix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

public class ProgressBarCircular extends RelativeLayout {

    /**
     * The drawing colour; setBackgroundColor stores into it, so android:background sets the
     * spinner colour.
     */
    int color = Color.parseColor("#1E88E5");
    float circleRadius = 0f;// 扩散时的圆的半径
    float ringRadius = 0f;// 连续转圈时圆环的半径
    int ringStep = 0;// 扩散时圆环的厚度
    boolean done = false;
    int sweepAngle = 1;// 圆环的长度
    int startAngle = 0;// 圆环的开始角度
    float rotation = 0; // 圆环的旋转角度
    int baseAngle = 0; // 圆环的基准旋转角度

    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void drawExpand(Canvas canvas) {
        float ringFlag = 1f;//扩散画圆的步进长度
        // The step is a fortieth of the width, at least 1 px: a 200 px view steps 5 px, so the
        // disc fills its 100 px radius in 20 frames.
        if (getWidth() / 2f / 20f >= 1f) {
            ringFlag = getWidth() / 2f / 20f;
        }
        //半径小于View宽度时，扩大
        if (circleRadius < getWidth() / 2) {
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(getTranslucentColor());
            //扩散的半径+动量
            if (circleRadius >= getWidth() / 2)
                circleRadius = getWidth() / 2f;
            else circleRadius += ringFlag;
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, mPaint);
        } else {//半径大于View宽度时，连续绘制圈圈
            // The offscreen bitmap lets the CLEAR paint punch only the disc drawn into it, not the
            // content already on the view's canvas.
            Bitmap mutableBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888); //声明一个空的Bitmap
            Canvas overlayCanvas = new Canvas(mutableBitmap); //建立一个空的画布
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(getTranslucentColor());
            overlayCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, mPaint); //画一个圆形
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(android.R.color.transparent));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (ringStep >= 50) {//连续绘制圈圈，半径的取值逆向，半径变小并出现中空
                if (ringRadius >= getWidth() / 2) {
                    ringRadius = getWidth() / 2f;
                } else ringRadius += ringFlag;
            } else {
                // While ringStep is under 50 the hole stops near the edge and sits at half width
                // minus 3dp, leaving a 3dp rim. If 4dp is 8 px in a 200 px view, the hole grows
                // 90, 95, then holds at 94.
                if (ringRadius >= (getWidth() / 2 - dpToPx(4f, getResources()))) {
                    ringRadius = getWidth() / 2f - dpToPx(3f, getResources());
                } else ringRadius += ringFlag;
            }
            overlayCanvas.drawCircle(getWidth() / 2, getHeight() / 2, ringRadius, paint);
            canvas.drawBitmap(mutableBitmap, 0, 0, new Paint());
            // Counts frames spent at the rim; once it reaches 50 the hole may grow to the full
            // half width, which ends the expand phase.
            if (ringRadius >= (getWidth() / 2 - dpToPx(4f, getResources())))
                ringStep++;//半径增大到一定程度时才出现中空
            if (ringRadius >= getWidth() / 2) done = true;//扩散结束
            if (mutableBitmap != null) {
                mutableBitmap.recycle();
            }
        }
    }

    private void drawSpinner(Canvas canvas) {
        // The arc grows 6 degrees per frame from 1 to 295. Then its start advances 6 and its sweep
        // shrinks 6 per frame, so its end stays fixed while the tail catches up.
        if (startAngle == baseAngle) sweepAngle += 6;
        if (sweepAngle >= (360 - 70) || startAngle > baseAngle) {
            startAngle += 6;
            sweepAngle -= 6;
        }
        // After 49 shrinking steps the start is base + 294 and the sweep is 1. The arc restarts
        // from there, so each cycle moves the base by 294 degrees.
        if (startAngle > baseAngle + 360 - 70) {
            baseAngle = startAngle;
            startAngle = baseAngle;
            sweepAngle = 1;
        }
        // Rotation is cumulative, 4 degrees per frame, on top of the arc's own motion.
        rotation += 4;
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);//绕画布中心轴旋转的角度
        Bitmap mutableBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888); //声明一个空的Bitmap
        Canvas overlayCanvas = new Canvas(mutableBitmap); //建立一个空的画布
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        overlayCanvas.drawArc(new RectF(0, 0, getWidth(), getHeight()), startAngle, sweepAngle, true, mPaint);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(android.R.color.transparent));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A filled pie minus a circle 3dp smaller than the view leaves an arc 3dp thick.
        overlayCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - dpToPx(3f, getResources()), paint);
        canvas.drawBitmap(mutableBitmap, 0, 0, new Paint());
        if (mutableBitmap != null) {
            mutableBitmap.recycle();
        }
    }

    /**
     * Same RGB with alpha 128, about half opacity.
     */
    protected int getTranslucentColor() {
        int red = (color >> 16) & 0x0ff;
        int green = (color >> 8) & 0x0ff;
        int blue = (color >> 0) & 0x0ff;
        return Color.argb(128, red, green, blue);
    }

    public int dpToPx(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }

    protected void readAttributes(AttributeSet attrs) {
        setMinimumHeight(dpToPx(32f, getResources()));
        setMinimumWidth(dpToPx(32f, getResources()));

        /* Check if background is a color. */
        int bgColor = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        if (bgColor != -1) {
            setBackgroundColor(getResources().getColor(bgColor));
        } else {
            String bgValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
            if (bgValue != null) {
                setBackgroundColor(Color.parseColor(bgValue));
            } else {
                setBackgroundColor(getResources().getColor(2131361815));
            }
        }
        // This 3dp minimum height replaces the 32dp one set above.
        setMinimumHeight(dpToPx(3f, getResources()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (!done) drawExpand(canvas);
            if (ringStep > 0) drawSpinner(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // The real background is always transparent; the given colour only tints what onDraw
        // paints.
        super.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        this.color = color;
    }

    @Override
    public void setVisibility(int visibility) {
        //第二次显示，清空所有数据源
        if (visibility == View.VISIBLE && getVisibility() != View.VISIBLE) {
            circleRadius = 0f;// 扩散时的圆的半径
            ringRadius = 0f;// 连续转圈时圆环的半径
            ringStep = 0;// 扩散时圆环的厚度
            done = false;
        }
        super.setVisibility(visibility);
    }
}
