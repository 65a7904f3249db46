/*
 * An auto-advancing banner made of a ViewPager, a row of indicator dots and a repeating Runnable
 * that moves to the next page. Items are kept in an RDBaseAdapter. The PagerAdapter asks the
 * TickerheaderHandle for each page view, wires up its click and keeps removed pages for reuse.
 * setData refreshes the pager, rebuilds the dots and restarts the timer. The timer runs only while
 * the view is attached and there is more than one item. Page height is derived from the width and
 * ratio.
 */
package org.lorralix.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melmerel.android.R;

import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 轮播图头部：布局里有 ViewPager（ticker_pager）和指示点容器（ticker_indicator），每隔几秒自动翻到下一页。
 * 页面 View 由 TickerheaderHandle 提供，点击交给 onHeaderClick。
 */
public class TickerHeader extends FrameLayout {

    /**
     * 提供页面和处理点击
     */
    public interface TickerheaderHandle {
        /**
         * 页面放进 ViewPager 前的最后处理，不需要时返回 view
         */
        View getPagerView(TickerPagerViewAdapter adapter, int index, View view, ViewGroup container);

        /**
         * 第 index 项的页面，convertView 不为空时可复用
         */
        View getView(RDBaseAdapter adapter, int index, View convertView, ViewGroup container);

        void onHeaderClick(Object item, View v);
    }

    private static final long TICK_INTERVAL = 4000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private TickerheaderHandle handle;
    /**
     * Width divided by height, so the default of 2 makes a page half as tall as it is wide.
     */
    private float ratio = 2f;

    private final RDBaseAdapter<Object> dataAdapter;
    private final TickerPagerViewAdapter pagerAdapter = new TickerPagerViewAdapter();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int count = pagerAdapter.getCount();
            if (count > 1) {
                // Wraps from the last page to the first. Example: with 3 pages, page 2 moves to
                // (2+1)%3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            // Re-posts itself, so a single pending callback keeps the cycle going.
            startTicking();
        }
    };

    public TickerHeader(Context context, int layoutRes) {
        super(context);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        pager = (ViewPager) findViewById(R.id.ticker_pager);
        indicator = (LinearLayout) findViewById(R.id.ticker_indicator);
        dataAdapter = new RDBaseAdapter<Object>(context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return handle.getView(this, position, convertView, parent);
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
        // Applied in the constructor, before layout, so the height is based on the screen width.
        applyPageHeight();
    }

    public void setPageChangeHandle(TickerheaderHandle handle) {
        this.handle = handle;
        // getCount is 0 until a handle is set, so the pager must be notified to build its pages.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 宽高比
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        applyPageHeight();
    }

    public int getPageHeight() {
        // getWidth is 0 before layout, so the screen width is used instead. Example: 1080 px wide
        // at ratio 2 gives a height of 540.
        int width = getWidth() > 0 ? getWidth() : PhoneUtil.getScreenWidth(getContext());
        return (int) (width / ratio);
    }

    private void applyPageHeight() {
        ViewGroup.LayoutParams lp = pager.getLayoutParams();
        lp.height = getPageHeight();
        pager.setLayoutParams(lp);
    }

    public void setData(List<?> items) {
        // Passes a copy of the caller's list, and null becomes an empty list.
        dataAdapter.updateItems(new ArrayList<Object>(items != null ? items : new ArrayList<Object>()));
        pagerAdapter.notifyDataSetChanged();
        buildIndicator();
        startTicking();
    }

    private void buildIndicator() {
        // The dot container is optional in the supplied layout. findViewById returns null when it
        // is absent, and the dots are then skipped.
        if (indicator == null) {
            return;
        }
        indicator.removeAllViews();
        int size = PhoneUtil.dip2px(6, getContext());
        int margin = PhoneUtil.dip2px(3, getContext());
        for (int i = 0; i < dataAdapter.getCount(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.ticker_indicator_dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            indicator.addView(dot, lp);
        }
        // The dots are hidden with one item or none, the same condition under which the timer does
        // not run.
        indicator.setVisibility(dataAdapter.getCount() > 1 ? VISIBLE : GONE);
        // Only the dot for the current page is set selected.
        selectIndicator(pager.getCurrentItem());
    }

    private void selectIndicator(int position) {
        if (indicator == null) {
            return;
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setSelected(i == position);
        }
    }

    private void startTicking() {
        // Removing first keeps at most one tick queued, however often this is called.
        removeCallbacks(tick);
        if (isAttachedToWindow() && dataAdapter.getCount() > 1) {
            postDelayed(tick, TICK_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the cycle while detached. onAttachedToWindow starts it again.
        removeCallbacks(tick);
    }

    /**
     * 轮播的 PagerAdapter，页面来自 TickerheaderHandle
     */
    public class TickerPagerViewAdapter extends PagerAdapter {

        /**
         * Pages taken out by destroyItem are handed back as convertView. poll returns null when
         * the list is empty.
         */
        private final LinkedList<View> recycled = new LinkedList<View>();

        @Override
        public int getCount() {
            return handle == null ? 0 : dataAdapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = handle.getView(dataAdapter, position, recycled.poll(), container);
            // getPagerView may wrap or replace the view. The view it returns is the one that gets
            // added and receives the click.
            view = handle.getPagerView(this, position, view, container);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed for each page view, and the item is looked up when the
                    // click happens.
                    handle.onHeaderClick(dataAdapter.getItem(position), v);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            recycled.add((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, so new
            // data or a new handle always shows.
            return POSITION_NONE;
        }
    }
}
