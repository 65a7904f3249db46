/*
 * Draws a smoothed line chart of ChartPoint values with an optional gradient fill, axes, optional
 * grid lines, axis labels and a title. setPoints derives the value range, the Y axis labels and
 * the left padding, then requests a redraw. onDraw lays out an inner rectangle from the measured
 * size and paddings, computes one column centre per point and one row centre per Y segment, and
 * draws curve, axes, labels and title in that order so later layers paint over earlier ones. All
 * steps share one Paint and set their own colour, style and shader first.
 */
package com.melmerel.android.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.util.StringUtil;

public class MtnCurveChartView extends View {

	// 颜色配置
	public int axisColor = 0xFF333333;         // 坐标轴颜色
	public int labelColor = 0xFF999999;        // 标签文字颜色
	public int curveColor = 0xFF8B0EC7;        // 曲线颜色
	public int areaColor = 0x338B0EC7;         // 图表面积颜色
	public int[] curveGradientColors = new int[]{0xFF8B0EC7, 0xFF530695};     // 曲线渐变颜色（上到下）
	public int[] areaGradientColors = new int[]{0x338B0EC7, 0x33530695};      // 面积渐变颜色


	// 尺寸配置
	public int axisLineWidth = 1;             // 坐标轴线宽（dp）
	public int labelTextSize = 10;              // 标签文字大小（dp）
	public int curveLineWidth = 2;            // 曲线宽度（dp）
	public int paddingLeft = 30;               // 左侧留白（dp）
	public int paddingBottom = 10;            // 底部留白（dp）
	public int paddingTop = 4;               // 顶部留白（dp）

	// 图表配置
	public int ySegmentCount = 5;              // Y轴分段数
	public boolean showHorizontalGrid = false;      // 显示水平网格线
	public boolean showVerticalGrid = false;        // 显示垂直网格线
	boolean extendToEdges = true;           // 曲线撑满边缘
	public boolean fillArea = true;                 // 是否填充曲线下方区域

	// 曲线样式
	public float curveSmoothness = 1.0f;        // 曲线平滑度

	public String title = "MTN收益";
	public int titleTextSize = 10;              // 标题文字大小（dp）
	public int titleColor = 0xFFDDDDDD;        // 标题文字颜色

	int viewWidth;
	int viewHeight;
	// 数据相关
	float maxValue = 0;
	float minValue = 0;
	Paint paint;
	List<ChartPoint> points;
	List<String> axisLabels;
	List<Float> axisValues;
	/**
	 * Lower bound for maxValue in the next setPoints call. It applies only when greater than
	 * Float.MIN_VALUE, the smallest positive float, so the default, zero and negatives leave the
	 * bound at 0.
	 */
	private float minimumMax = Float.MIN_VALUE;

	public MtnCurveChartView(Context context) {
		super(context);
		init();
	}

	public MtnCurveChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public MtnCurveChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	/**
	 * Splits the inner width into one equal slot per point and returns each slot's centre on the
	 * bottom edge. For example, width 700 with 7 points gives slots of 100 and x = left+50,
	 * left+150 … left+650.
	 */
	private ArrayList<PointF> computeXPositions(RectF innerRect) {
		int pointCount = points.size();
		float width = innerRect.right - innerRect.left;
		float xScale = width / pointCount;
		ArrayList<PointF> xPositions = new ArrayList<>();
		for (int i = 0; i < pointCount; i++) {
			float x = innerRect.left + xScale * (i + 0.5f);
			PointF posX = new PointF(x, innerRect.bottom);
			xPositions.add(posX);
		}
		return xPositions;
	}

	private void drawTitle(Canvas canvas, RectF innerRect) {

		paint.setTextSize(titleTextSize);
		paint.setColor(titleColor);
		paint.setStyle(Paint.Style.FILL);

		// 1. 计算文字左下角坐标
		float titleX = innerRect.left + titleTextSize / 2;
		float titleY = innerRect.top + titleTextSize * 0.8f;

		// 2. 绘制文字
		canvas.drawText(title, titleX, titleY, paint);

	}

	/**
	 * Splits the inner height into ySegmentCount rows and returns each row centre on the left
	 * edge, with index 0 at the bottom. For example, height 100 with 5 rows gives bottom-10,
	 * bottom-30 … bottom-90.
	 */
	private ArrayList<PointF> computeYPositions(RectF innerRect) {
		int count = ySegmentCount;
		float height = innerRect.bottom - innerRect.top;
		float yOffset = height / count;
		ArrayList<PointF> yPositions = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			float y = innerRect.bottom - yOffset * (i + 0.5f);
			PointF pointY = new PointF(innerRect.left, y);
			yPositions.add(pointY);
		}
		return yPositions;
	}

	/**
	 * Grid lines pass through the same row and column centres used by the curve and labels. They
	 * are drawn at half alpha, and full alpha is restored afterwards because the shared Paint is
	 * reused.
	 */
	private void drawAxes(Canvas canvas, RectF innerRect, ArrayList<PointF> xPositions, ArrayList<PointF> yPositions) {
		// 设置Paint属性
		paint.setColor(axisColor);
		paint.setStrokeWidth(axisLineWidth);
		paint.setStyle(Paint.Style.STROKE);

		// 创建坐标轴点
		PointF origin = new PointF(innerRect.left, innerRect.bottom);
		PointF yAxisTop = new PointF(innerRect.left, innerRect.top);
		PointF xAxisRight = new PointF(innerRect.right, innerRect.bottom);

		// 绘制坐标轴
		canvas.drawLine(origin.x, origin.y, yAxisTop.x, yAxisTop.y, paint);
		canvas.drawLine(origin.x, origin.y, xAxisRight.x, xAxisRight.y, paint);

		// 绘制网格线
		int baseAlpha = 127; // 50%透明度
		paint.setAlpha(baseAlpha);

		if (showHorizontalGrid) {
			for (PointF point : yPositions) {
				canvas.drawLine(origin.x, point.y, innerRect.right, point.y, paint);
			}
		}

		if (showVerticalGrid) {
			for (PointF point : xPositions) {
				canvas.drawLine(point.x, origin.y, point.x, innerRect.top, paint);
			}
		}

		// 恢复原始透明度
		paint.setAlpha(255);
	}

	/**
	 * X labels are centred under their column, with the baseline one text size below the axis. Y
	 * labels are right-aligned 0.2 text sizes left of the axis, and label i sits on row i. This
	 * needs no more axisLabels than yPositions, which holds while ySegmentCount is unchanged since
	 * the last setPoints.
	 */
	private void drawLabels(Canvas canvas, RectF innerRect, ArrayList<PointF> xPositions, ArrayList<PointF> yPositions) {
		// 设置文字颜色和大小
		paint.setColor(labelColor);
		paint.setTextSize(labelTextSize);
		paint.setStyle(Paint.Style.FILL);

		// 绘制X轴标签
		for (int i = 0; i < points.size(); i++) {

			ChartPoint pointModel = points.get(i);
			String text = pointModel.label;
			// 计算文字宽度并居中
			float textWidth = paint.measureText(text);
			PointF point = xPositions.get(i);
			float x = point.x - textWidth / 2;
			float y = point.y + labelTextSize;
			canvas.drawText(text, x, y, paint);
		}

		// 绘制Y轴标签（靠右对齐）
		for (int i = 0; i < axisLabels.size(); i++) {
			String text = axisLabels.get(i);
			float textWidth = paint.measureText(text);
			PointF point = yPositions.get(i);
			float x = point.x - textWidth - labelTextSize * 0.2f;
			float y = point.y + labelTextSize / 2 - labelTextSize * 0.15f;
			canvas.drawText(text, x, y, paint);
		}
	}

	/**
	 * Multiplies by the display density and truncates. For example, 2 dp at density 2.75 gives
	 * 5.5, which returns 5.
	 */
	public int dpToPx(float dp, Context context) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				context.getResources().getDisplayMetrics()
		);
	}

	/**
	 * The Paint and the pixel sizes must exist before setPoints, which measures label width with
	 * them. The view then starts with seven fixed sample points until a caller supplies its own.
	 */
	public void init() {
		initPaint();
		convertDimensions();
		// 测试
		List<ChartPoint> points = new ArrayList<>();
		points.add(new ChartPoint("09-01", 7.0));
		points.add(new ChartPoint("09-02", 3.0));
		points.add(new ChartPoint("09-03", 5.0));
		points.add(new ChartPoint("09-04", 3.0));
		points.add(new ChartPoint("09-05", 8.0));
		points.add(new ChartPoint("09-06", 2.0));
		points.add(new ChartPoint("09-07", 7.0));
		setPoints(points);
	}

	public void setMinimumMax(float minimum) {
		minimumMax = minimum;
	}

	/**
	 * Maps values onto the Y row centres, so minValue lands on the bottom row centre and maxValue
	 * on the top one. Points are joined into one path of cubic segments, which is filled and then
	 * stroked.
	 */
	public void drawCurve(Canvas canvas, RectF innerRect, ArrayList<PointF> xPositions, ArrayList<PointF> yPositions) {

		float minX = yPositions.get(0).x;
		float minY = yPositions.get(0).y;
		float heightTotal = yPositions.get(yPositions.size() - 1).y - yPositions.get(0).y;
		float yOffset = heightTotal / ySegmentCount;
		float valueInterval = maxValue - minValue;
		// Happens only when maxValue and minValue are both 0. Using 1 avoids a division by zero
		// and keeps every point on the bottom row.
		if (valueInterval == 0) {
			valueInterval = 1;
		}

		heightTotal = Math.abs(heightTotal);
		PointF firstPoint = null;
		PointF lastPoint = null;
		Path curvePath = new Path();
		for (int i = 0; i < xPositions.size(); i++) {
			PointF point = xPositions.get(i);
			ChartPoint pointModel = points.get(i);
			// For example, with row centres spanning 80 px and range 0..8, value 8 gives minY-80
			// (the top row) and value 2 gives minY-20.
			float y = minY - (pointModel.value - minValue) * heightTotal / valueInterval;

			if (i != xPositions.size() - 1) {
				PointF nextPoint = xPositions.get(i + 1);
				ChartPoint nextPointModel = points.get(i + 1);
				float nextY = minY - (nextPointModel.value - minValue) * heightTotal / valueInterval;

				// 计算控制点
				float controlX1 = point.x + (nextPoint.x - point.x) * 0.5f * curveSmoothness;
				float controlY1 = y;
				float controlX2 = nextPoint.x - (nextPoint.x - point.x) * 0.5f * curveSmoothness;
				float controlY2 = nextY;

				// 如果是第一个点，移动到起点
				if (i == 0) {
					firstPoint = new PointF(point.x, y);
					if (extendToEdges) {
						//撑满可视范围
						firstPoint = new PointF(minX, y);
						curvePath.moveTo(minX, y);
						curvePath.lineTo(point.x, y);

					} else {
						curvePath.moveTo(point.x, y);
					}
				}

				// 添加贝塞尔曲线
				curvePath.cubicTo(
						controlX1, controlY1,
						controlX2, controlY2,
						nextPoint.x, nextY
				);
			}else {
				lastPoint = new PointF(point.x, y);
				if (i == 0) {
					firstPoint = extendToEdges ? new PointF(minX, y) : lastPoint;
					curvePath.moveTo(firstPoint.x, y);
					curvePath.lineTo(point.x, y);
				}
				// Both control points share the last point's height, so this segment runs flat to
				// the right edge. lastPoint moves there so the fill reaches the edge too.
				if (extendToEdges) {
					//撑满可视范围
					float maxX = innerRect.right;

					float extendY = minY - (pointModel.value - minValue) * heightTotal / valueInterval;

					float controlX1 = point.x + (maxX - point.x) * 0.5f * curveSmoothness;
					float controlY1 = y;
					float controlX2 = maxX - (maxX - point.x) * 0.5f * curveSmoothness;
					float controlY2 = extendY;

					curvePath.cubicTo(
							controlX1, controlY1,
							controlX2, controlY2,
							maxX, extendY
					);

					lastPoint = new PointF(maxX, extendY);
				}
			}
		}

		PointF start = new PointF(innerRect.left, innerRect.top);
		PointF end = new PointF(innerRect.left, innerRect.bottom);
		// 绘制填充区域
		if (fillArea && lastPoint != null) {
			Path areaPath = new Path(curvePath);
			areaPath.lineTo(lastPoint.x, innerRect.bottom);
			areaPath.lineTo(firstPoint.x, innerRect.bottom);
			areaPath.close();

			paint.setColor(0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL);

			LinearGradient areaGradient = new LinearGradient(
					start.x, start.y, end.x, end.y,
					areaGradientColors[0], areaGradientColors[1], Shader.TileMode.CLAMP
			);
			paint.setShader(areaGradient);

			canvas.drawPath(areaPath, paint);
			// Cleared so the following stroke does not inherit the fill gradient.
			paint.setShader(null);
		}

		// 绘制曲线
		paint.setColor(curveColor);
		paint.setStrokeWidth(curveLineWidth);
		paint.setStyle(Paint.Style.STROKE);

		LinearGradient curveGradient = new LinearGradient(
				start.x, start.y, end.x, end.y,
				curveGradientColors[0], curveGradientColors[1], Shader.TileMode.CLAMP
		);
		paint.setShader(curveGradient);

		canvas.drawPath(curvePath, paint);
		paint.setShader(null);

	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A null or empty list keeps the previous range, labels and padding, and postInvalidate still
	 * requests a redraw.
	 */
	public void setPoints(List<ChartPoint> points) {
		this.points = points;
		if (this.points != null && this.points.size() > 0) {
			// Starting both at 0 keeps zero in the range. Values 2..8 give 0..8, and values -3..5
			// give -3..5.
			float max = 0;
			float min = 0;
			if (minimumMax > Float.MIN_VALUE) {
				max = minimumMax;
			}
			for (ChartPoint point : this.points) {
				max = Math.max(max, point.value);
				min = Math.min(min, point.value);
			}
			maxValue = max;
			minValue = min;

			// Uses ySegmentCount - 1 steps so the first label is minValue and the last is
			// maxValue. For example, 0..8 with 5 segments gives 0, 2, 4, 6, 8.
			float interval = (maxValue - minValue) / (ySegmentCount - 1);
			axisValues = new ArrayList<>();
			axisLabels = new ArrayList<>();
			float maxAxisLabelLength = 0;
			// 最长的Y轴标签，用于计算左侧留白
			String longestAxisLabel = "";
			for (int i = 0; i < ySegmentCount; i++) {
				float value = minValue + (i * interval);
				axisValues.add(value);
				String axisLabel = StringUtil.formatDecimal(value, 1);
				axisLabels.add(axisLabel);
				float axisLabelLength = Math.max(maxAxisLabelLength, axisLabel.length());
				if (axisLabelLength != maxAxisLabelLength) {
					longestAxisLabel = axisLabel;
				}
				maxAxisLabelLength = axisLabelLength;
			}
			paint.setTextSize(labelTextSize);
			// Replaces the converted dp default with the widest label's pixel width plus one text
			// size, so Y labels fit left of the axis.
			paddingLeft = (int) (paint.measureText(longestAxisLabel) + labelTextSize);
		}
		// 刷新视图
		postInvalidate();
	}

	public void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * Must run only once, because each call multiplies the current values by the density again.
	 * paddingBottom gets an extra factor of 1.5, so 10 dp at density 3 becomes 45 px.
	 */
	public void convertDimensions() {
		// 将所有dp单位转换为px
		axisLineWidth = dpToPx(axisLineWidth, getContext());
		labelTextSize = dpToPx(labelTextSize, getContext());
		curveLineWidth = dpToPx(curveLineWidth, getContext());
		paddingLeft = dpToPx(paddingLeft, getContext());
		paddingBottom = (int) (dpToPx(paddingBottom, getContext()) * 1.5f);
		paddingTop = dpToPx(paddingTop, getContext());
		titleTextSize = dpToPx(titleTextSize, getContext());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points == null) {
			return;
		}

		RectF innerRect = new RectF(paddingLeft, paddingTop + 0, viewWidth, viewHeight - paddingBottom);
		ArrayList<PointF> xPositions = computeXPositions(innerRect);
		ArrayList<PointF> yPositions = computeYPositions(innerRect);

		// Drawn first so the axes, labels and title paint over the curve.
		drawCurve(canvas, innerRect, xPositions, yPositions);

		drawAxes(canvas, innerRect, xPositions, yPositions);

		drawLabels(canvas, innerRect, xPositions, yPositions);

		drawTitle(canvas, innerRect);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
	}
}
