/*
 * Shows a row of grey dots and a darker dot that slides back and forth along them, with a neck
 * drawn between the moving dot and the dot it is leaving. onLayout centres the row and parks the
 * moving dot on an outer dot. onDraw draws the row, draws the neck while the moving dot still
 * overlaps frontPoint, then moves it toward backPoint by progress and invalidates. When progress
 * reaches 1, backPoint becomes frontPoint and the next dot onward becomes backPoint. At either end
 * the direction flips and the next frame waits 200 ms.
 */
package org.lorralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import org.lorralix.util.PhoneUtil;

public class LoadmorePointViscousView extends View {

	public LoadmorePointViscousView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadmorePointViscousView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadmorePointViscousView(Context context) {
		super(context);
		init();
	}

	Paint dotPaint;
	Paint bridgePaint;

	int dotRadius = 14 / 2;
	int dotColor = 0xffd8d8d8;
	int dotCount = 3;
	int dotSpacing = 8;

	int followRadius = 16 / 2;
	int bridgeColor = 0xff999999;

	/**
	 * 是否反向运行
	 */
	boolean reverse = false;

	/**
	 * 指示灯序列
	 */
	ArrayList<RoundPoint> points;
	/**
	 * 靠前的灯
	 */
	RoundPoint frontPoint;
	/**
	 * 靠后的灯
	 */
	RoundPoint backPoint;
	/**
	 * 当前追踪的指示灯
	 */
	RoundPoint followPoint;

	/**
	 * 当前追踪指示灯的位置移动到frontPoint和backPoint位置之间的进度
	 */
	float progress = 0;

	/**
	 * Added once per frame, so each hop between neighbouring dots takes 40 frames.
	 */
	float progressStep = 0.025f;

	private void init() {
		// The two radii are passed to dip2px as half their initial values (3.5 and 4), and the
		// spacing is passed as is; every later size uses these pixel results.
		dotRadius = PhoneUtil.dip2px(dotRadius / 2f, getContext());
		dotSpacing = PhoneUtil.dip2px((float) dotSpacing, getContext());
		followRadius = PhoneUtil.dip2px(followRadius / 2f, getContext());

		dotPaint = new Paint();
		dotPaint.setColor(dotColor);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setAntiAlias(true);

		bridgePaint = new Paint();
		bridgePaint.setColor(bridgeColor);
		bridgePaint.setStyle(Paint.Style.FILL);
		bridgePaint.setAntiAlias(true);

		points=new ArrayList<LoadmorePointViscousView.RoundPoint>();
		for (int i = 0; i < dotCount; i++) {
			RoundPoint point = new RoundPoint(this);
			point.setSize(dotRadius * 2, dotRadius * 2);
			points.add(point);
		}

		followPoint = new RoundPoint(this);
		followPoint.setSize(followRadius * 2, followRadius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (RoundPoint point : this.points) {
			point.draw(canvas, dotPaint);
		}
		// frontPoint and backPoint are assigned only in onLayout when there are at least two dots,
		// so with fewer dots only the row is drawn.
		if (points == null || points.size() < 2) {
			return;
		}

		//追踪灯
		if (isInEditMode()) {
			this.bridgePaint.setColor(0x33ff0000);
		}
		followPoint.draw(canvas, bridgePaint);

		//画中间看不见的东西
		Point fp = followPoint.getCenter();
		Point fpp = frontPoint.getCenter();
		Point ffp = backPoint.getCenter();

		/**
		 * true - 正在向组后一个指示灯接近
		 */
		boolean reverse = false;
		{//判定是否是即将到达终点，通过判定当前的frontPoint.index和backPoint.index
			int frontIndex = points.indexOf(frontPoint);
			int backIndex = points.indexOf(backPoint);
			// Dot x grows with index, so a frontIndex above backIndex means the moving dot is
			// heading left.
			if (frontIndex > backIndex) {
				reverse = true;//接近顺序为  从小的下标依次向大的下标
			} else {
				reverse = false;
			}
		}

		// The neck exists only while the horizontal gap between the moving dot and frontPoint is
		// at most the sum of their radii, that is, while the circles still touch.
		final int MAX_DISTANCE = dotRadius + followRadius;
		int xDistance = Math.abs(fp.x - fpp.x);

		if (xDistance <= MAX_DISTANCE) {
			//画桥
			RoundPoint bridge = new RoundPoint(this);
			bridge.setSize(dotRadius * 2, dotRadius * 2);
			int maxHalf = (int) (MAX_DISTANCE * 0.5f);
			if (xDistance <= maxHalf) {
				bridge.setCenter(fpp.x, fpp.y);
			} else {
				int d = reverse ? 1 : -1;
				// The expression reduces to fp.x + (MAX_DISTANCE - xDistance) * d. With radii 7
				// and 8 px, MAX is 15 and maxHalf is 7, so a gap of 11 puts the bridge 4 px from
				// the moving dot toward frontPoint. The bridge meets the moving dot when the gap
				// reaches 15.
				int xBridge = (int) (fp.x + (1 - (xDistance - maxHalf) * 1.0f / (MAX_DISTANCE - maxHalf)) * (MAX_DISTANCE - maxHalf) * d);//根据保留长度算出x轴坐标
				bridge.setCenter(xBridge, fpp.y);
			}
			if (isInEditMode()) {
				this.bridgePaint.setColor(0x3300ff00);
			}
			bridge.draw(canvas, bridgePaint);

			Path path = new Path();
			// Quadrilateral from the moving dot's vertical diameter to the bridge's vertical
			// diameter, which fills the waist between the two circles.
			path.moveTo(followPoint.x + followRadius, followPoint.y);
			path.lineTo(followPoint.x + followRadius, followPoint.y + followPoint.height);
			path.lineTo(bridge.x + dotRadius, bridge.y + bridge.height);
			path.lineTo(bridge.x + dotRadius, bridge.y);
			path.close();
			if (isInEditMode()) {
				this.bridgePaint.setColor(0x330000ff);
			}
			canvas.drawPath(path, bridgePaint);
		}

		if (!isInEditMode()) {
			boolean reInit = false;
			// Reaching 1 hands off to the next pair, and the moving dot resets to the new
			// frontPoint.
			progress += progressStep;
			if (progress >= 1) {
				progress = 0;
				frontPoint = backPoint;
				if (reverse) {
					int backIndex = points.indexOf(backPoint);
					if (backIndex == 0) {
						reInit = true;
					}
					// At index 0 the next target bounces to index 1, and reInit marks the end
					// pause; the other branch mirrors this at the last index.
					backIndex = backIndex == 0 ? backIndex + 1 : backIndex - 1;
					backPoint = points.get(backIndex);
				} else {
					int backIndex = points.indexOf(backPoint);
					if (backIndex == points.size() - 1) {
						reInit = true;
					}
					backIndex = backIndex == points.size() - 1 ? backIndex - 1 : backIndex + 1;
					backPoint = points.get(backIndex);
				}
			}

			Point f = frontPoint.getCenter();
			Point b = backPoint.getCenter();

			//追踪果独自移动
			int yTrace = fp.y;

			// Linear interpolation from frontPoint to backPoint on x; y keeps the moving dot's
			// previous height.
			int xTrace = (int) (f.x - (f.x - b.x) * progress);
			followPoint.setCenter(xTrace, yTrace);

			if (reInit) {
				// The 200 ms delay is the pause at each end before the reversed sweep starts.
				this.postInvalidateDelayed(200);
			} else {
				invalidate();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Layout work runs only when the bounds change; each such change resets progress and
		// restarts the sweep from an end.
		if (!changed) {
			return;
		}

		//画点点点
		int xStart = (right - left - (dotRadius * 2 * dotCount + dotSpacing * (dotCount - 1))) / 2;
		int y = (bottom - top) / 2 - dotRadius;

		for (int i = 0; i < points.size(); i++) {
			RoundPoint point = this.points.get(i);
			// Worked example: dot width 14, spacing 8, three dots make 58 px; in a 100 px view
			// xStart is 21, so the dots sit at 21, 43 and 65.
			point.setPosition(i * point.width + xStart + dotSpacing * i, y);
		}

		//设置frontPoint
		{
			if (points.size() < 2) {
				return;
			}

			progress = 0;
			if (isInEditMode()) {
				try {
					// In the layout editor a numeric tag previews that progress; a missing or
					// unparsable tag leaves 0.
					progress = Float.valueOf((String) this.getTag());
				} catch (Exception e) {
				}
			}
			// The reverse field only picks the starting end here; at false the moving dot starts
			// on the last dot and heads toward the one before it.
			if (reverse) {
				//反向
				frontPoint = points.get(0);
				backPoint = points.get(1);//最外两个点
			} else {
				//正向
				frontPoint = points.get(points.size() - 1);
				backPoint = points.get(points.size() - 2);//最外两个点
			}
			Point f = frontPoint.getCenter();
			Point b = backPoint.getCenter();

			int x = (int) (f.x - (f.x - b.x) * progress);
			followPoint.setCenter(x, f.y);
		}
	}

	/**
	 * Circle kept as a top-left corner plus size; getCenter and setCenter convert between that
	 * corner and the centre.
	 */
	static class RoundPoint {

		int x;
		int y;
		int width;
		int height;

		final LoadmorePointViscousView view;

		RoundPoint(LoadmorePointViscousView view) {
			this.view = view;
		}

		public Point getCenter() {
			return new Point(x + width / 2, y + height / 2);
		}

		public void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * Radius is half the width; any drawing exception is swallowed, so that circle is just
		 * skipped.
		 */
		public void draw(Canvas canvas, Paint paint) {
			try {
				Point c = getCenter();
				canvas.drawCircle(c.x, c.y, width / 2, paint);
			} catch (Exception e) {
			}
		}

		public void setCenter(int x, int y) {
			this.x = x - this.width / 2;
			this.y = y - this.height / 2;
		}

		public void setSize(int width, int height) {
			this.width = height;
			this.height = height;
		}
	}
}
