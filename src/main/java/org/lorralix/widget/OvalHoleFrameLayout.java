/*
 * A FrameLayout that draws its background and children, then erases an ellipse so that whatever
 * lies behind the view shows through. setHole stores the hole's size, offset and shape flag and
 * requests a redraw. draw renders everything into an offscreen layer, paints the hole path over it
 * with a DST_OUT paint, and restores the layer to composite the result. A width and height of zero
 * cut no hole.
 */
package org.lorralix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OvalHoleFrameLayout extends FrameLayout {

	Paint holePaint = new Paint();

	int holeWidth = 0;
	int holeHeight = 0;
	int holeX = 0;
	int holeY = 0;

	boolean oval = true;

	public OvalHoleFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public OvalHoleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public void setHole(int w, int h, int x, int y, boolean oval) {
		holeWidth = w;
		holeHeight = h;
		holeX = x;
		holeY = y;
		this.oval = oval;
		invalidate();
	}

	public void init(Context context, AttributeSet attrs, int defStyle) {
		if (getBackground() == null) {
			// A ViewGroup with no background is flagged to skip drawing, which bypasses this draw
			// override; a transparent background clears that flag.
			setBackgroundColor(0x00000000);
		}

		holePaint.setColor(Color.WHITE);// 填充颜色设置为不透明
		holePaint.setDither(true);// 防抖动
		holePaint.setAntiAlias(true);// 抗锯齿
		// DST_OUT keeps the destination only where the source is transparent, so this opaque paint
		// erases what it covers, whatever its colour.
		holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		if (isInEditMode()) {
			this.setHole(20 * 24, 40 * 19, 0, 0, true);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void draw(Canvas canvas) {
		// Only both sizes being zero skips the hole; a zero in just one still goes through the
		// layer path.
		if (holeWidth == 0 && holeHeight == 0) {
			super.draw(canvas);
			return;
		}
		long beginTime = System.currentTimeMillis();

		// canvas的抗锯齿
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Normally set by onLayout; the canvas size is a fallback if draw runs before layout.
		if (viewWidth == 0) {
			viewWidth = canvas.getWidth();
		}
		if (viewHeight == 0) {
			viewHeight = canvas.getHeight();
		}
		// 下面这行是实现橡皮擦功能的关键
		RectF rf = new RectF(0f, 0f, viewWidth, viewHeight);
		// The offscreen layer confines the erase to this view's own pixels; restore() composites
		// the layer back.
		canvas.saveLayerAlpha(rf, 255, 999);
		Path path = new Path();
		RectF holeRectF = new RectF(holeX, holeY, holeX + holeWidth, holeY + holeHeight);

		if (oval) {
			path.setFillType(Path.FillType.EVEN_ODD);
			// One oval under EVEN_ODD fills the same area as a plain oval.
			path.addOval(holeRectF, Path.Direction.CW);
		} else {
			// 可以画个圆角的洞
			{
				// Inverse even-odd over the full rect plus the rounded rect fills only the hole
				// within the view. DST_OUT then erases the hole and keeps the surroundings, and
				// corner radii of half the width and height turn it into an ellipse.
				path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

				// 圆角路径
				path.addRect(rf, Path.Direction.CW);

				// Half the width and height as corner radii: a 100 by 60 hole gets radii 50 and
				// 30, so the rounded rect becomes an ellipse.
				float fx = (holeRectF.right - holeRectF.left) / 2;
				float fy = (holeRectF.bottom - holeRectF.top) / 2;
				path.addRoundRect(// 圆角路径
						holeRectF, // 开方的范围
						new float[] { fx, fy, fx, fy, fx, fy, fx, fy }, // 四个圆角的范围
						Path.Direction.CW);
			}
		}
		// Children must be drawn before the hole path; in the other order there would be nothing
		// under the path to erase.
		super.draw(canvas);

		canvas.drawPath(path, holePaint);

		canvas.restore();

		// Layout-editor preview only: outlines the path and the oval in green and prints the rect.
		if (isInEditMode()) {
			Paint paint = new Paint();
			paint.setColor(0xff00ff00);// 填充颜色设置为绿色
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);// 画线帽子的样式
			paint.setAntiAlias(true);// 抗锯齿
			paint.setStrokeWidth(2);
			canvas.drawPath(path, paint);

			Path pathOval = new Path();
			pathOval.addOval(holeRectF, Path.Direction.CW);
			canvas.drawPath(pathOval, paint);

			canvas.drawText("oval=" + holeRectF.toString(), 0f, 100f, paint);
		}

		long endTime = System.currentTimeMillis();
	}

	int viewWidth = 0;
	int viewHeight = 0;

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getWidth();
		viewHeight = getHeight();
	}
}
