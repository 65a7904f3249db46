/*
 * Keeps all of PtrListLayout's pull-to-refresh and load-more behaviour for a grid, changing only
 * how the load-more footer is attached: as a full-width footer row of GridViewWithHeaderAndFooter.
 */
package org.lorralix.widget.cobe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 下拉刷新 + 加载更多的网格容器，内容是 GridViewWithHeaderAndFooter
 */
public class PtrGridLayout extends PtrListLayout {

    public PtrGridLayout(Context context) {
        super(context);
    }

    public PtrGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void addFooterView(AbsListView list, View footer) {
        // Any other list type gets no footer attached.
        if (list instanceof GridViewWithHeaderAndFooter) {
            ((GridViewWithHeaderAndFooter) list).addFooterView(footer);
        }
    }
}
