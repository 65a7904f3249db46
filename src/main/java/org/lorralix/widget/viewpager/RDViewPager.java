/*
 * A ViewPager with only the two standard constructors and no added behavior; it hosts pages from
 * RDPagerAdapter.
 */
package org.lorralix.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 放 BaseView 页面的 ViewPager，配合 RDPagerAdapter 使用
 */
public class RDViewPager extends ViewPager {

    public RDViewPager(Context context) {
        super(context);
    }

    public RDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
