/*
 * A RelativeLayout that, given a positive ratio attribute and a bounded width spec, derives one
 * dimension from the other and measures its children with both sizes exact. By default the height
 * is the inner width times ratio plus vertical padding. With measureByHeight the width is the
 * inner height times ratio plus horizontal padding. Otherwise it measures like a plain
 * RelativeLayout.
 */
package org.lorralix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melmerel.android.R;

/**
 * 按比例布局
 */

public class RatioRelativeLayout extends RelativeLayout {
	float ratio = 0f;
	boolean measureByHeight = false;

	/**
	 *  定义measureByHeight属性
	 */
	public RatioRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public RatioRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * UNSPECIFIED returns sizeNeed; AT_MOST returns sizeNeed, or the limit flagged
	 * MEASURED_STATE_TOO_SMALL when sizeNeed exceeds it; EXACTLY returns the given size.
	 */
	public static int resolveSizeWithState(int sizeNeed, int measureSpec, int childMeasuredState) {
		int result = sizeNeed;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
			case MeasureSpec.AT_MOST: {
				if (specSize < sizeNeed) {
					result = specSize | MEASURED_STATE_TOO_SMALL;
				}
				break;
			}
			case MeasureSpec.EXACTLY: {
				result = specSize;
				break;
			}
		}
		// Only the state bits of childMeasuredState are merged in.
		return result | (childMeasuredState & MEASURED_STATE_MASK);
	}

	private void readAttributes(AttributeSet attrs) {
		Context context = getContext();
		if (attrs != null && context != null) {
			// Read by index 0 and 1, so these depend on the order of the RatioLayout styleable.
			// The one-argument constructor skips this, leaving ratio 0 and normal measuring.
			TypedArray attArray = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
			if (attArray != null) {
				//读取ratio属性（width:height）
				ratio = attArray.getFloat(0, 0f);
				//读取measureByHeight属性
				measureByHeight = attArray.getBoolean(1, false);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize;
		int heightSize;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		// The gate looks only at the width mode, even when measuring by height.
		if (ratio > 0 && (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY)) {
			//cal width
			int widthRequire = 0;
			int heightRequire = 0;

			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int paddingTop = getPaddingTop();
			int paddingBottom = getPaddingBottom();
			widthRequire += paddingLeft + paddingRight;
			heightRequire += paddingTop + paddingBottom;
			// heightRequire holds only the padding, so under AT_MOST the height resolves to that
			// padding sum when it fits, and under EXACTLY to the given size.
			if (measureByHeight) {
				//heightSize and margin
				heightSize = resolveSizeWithState(heightRequire, heightMeasureSpec, 0);
				//calc width
				widthSize = (int) ((heightSize - paddingTop - paddingBottom) * ratio) + paddingLeft + paddingRight;
			} else {

				// Worked example: width 300 with 10 px side padding and ratio 0.5 gives a height
				// of 280 * 0.5 = 140 plus the vertical padding.
				widthSize = MeasureSpec.getSize(widthMeasureSpec);
				//calc height
				heightSize = (int) ((widthSize - paddingLeft - paddingRight) * ratio) + paddingTop + paddingBottom;
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
