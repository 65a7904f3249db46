/*
 * A ScrollView that reports each scroll-offset change to at most one listener, after the base
 * class has handled it. setScrollViewListener replaces any earlier listener, and null stops the
 * reports.
 */
package org.lorralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

//      滚动监听
public class ObservableScrollView extends ScrollView {
    private ScrollViewListener scrollListener = null;

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * Receives the new and previous scroll offsets in pixels; y - oldy is positive when the
     * content scrolls down.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
