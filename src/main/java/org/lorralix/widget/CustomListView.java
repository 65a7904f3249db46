/*
 * A ListView that ignores its parent's height limit and measures with a very large AT_MOST height,
 * so it sizes itself to its rows instead of scrolling inside a scrolling parent. The width spec
 * passes through unchanged.
 */
package org.lorralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可以在ScrollView内部使用的ListView
 */
public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context) {
        super(context);
    }

    /**
     * Integer.MAX_VALUE >> 2,进行右移2位，是防止在MeasureSpec.makeMeasureSpec计算时溢出
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in the lower 30
        // bits; MAX_VALUE >> 2 is 0x1FFFFFFF, which does.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
