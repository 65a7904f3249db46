/*
 * Backs a ViewPager with BaseView pages. Each position gets one FrameLayout holder, created once
 * and reused. The BaseView is created inside it on first selection, or already on instantiate when
 * lazyLoad is false, and it survives destroyItem. ViewPager's setPrimaryItem leads to
 * onPageSelected, which hides the previous page, shows the new one and refreshes it if its data is
 * not loaded. onShow and onHide pass the host's visibility on to the current page.
 */
package org.lorralix.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewManager;
import org.lorralix.view.manager.ViewParam;

import java.util.List;

/**
 * BaseView 页面的 PagerAdapter。页面显示时（成为当前页）才创建，随后 onShow()，未加载过则 refresh()；
 * 离开的页面 onHide()。
 */
public class RDPagerAdapter extends PagerAdapter {

    /**
     * 一页：页面类和它的参数
     */
    public static class PagerParam {
        public Class<? extends BaseView> viewClass;
        public ViewParam param;

        public PagerParam(Class<? extends BaseView> viewClass, ViewParam param) {
            this.viewClass = viewClass;
            this.param = param;
        }
    }

    /**
     * The arrays are sized from this list once in the constructor, so its length is fixed for the
     * adapter's life.
     */
    private final List<PagerParam> pages;
    /** false 时 ViewPager 预加载的相邻页也立即创建 */
    private final boolean lazyLoad;
    private final FrameLayout[] holders;
    private final BaseView[] views;
    /**
     * -1 until the first page is selected.
     */
    private int shownPage = -1;

    public RDPagerAdapter(List<PagerParam> pages, boolean lazyLoad) {
        this.pages = pages;
        this.lazyLoad = lazyLoad;
        holders = new FrameLayout[pages.size()];
        views = new BaseView[pages.size()];
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * 已创建的页面，未创建返回 null
     */
    public BaseView getPageView(int index) {
        return index >= 0 && index < views.length ? views[index] : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The holder is reused, so a page created earlier comes back with its state when the item
        // is instantiated again.
        if (holders[position] == null) {
            holders[position] = new FrameLayout(container.getContext());
        }
        container.addView(holders[position]);
        if (!lazyLoad) {
            createPage(position);
        }
        // The holder itself is the key object; isViewFromObject compares by identity.
        return holders[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 页面留在 holder 里，再次显示时复用
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager can call this many times for the same position; the shownPage check in
        // onPageSelected makes repeats do nothing.
        onPageSelected(position);
    }

    private BaseView createPage(int index) {
        // Created at most once per index, using the holder's context, and filling the holder.
        if (views[index] == null) {
            PagerParam p = pages.get(index);
            views[index] = ViewManager.createView(p.viewClass, p.param, holders[index].getContext());
            holders[index].addView(views[index], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return views[index];
    }

    /**
     * 切到第 index 页：创建（如需要）、显示并加载
     */
    public void onPageSelected(int index) {
        // Repeats, out-of-range indexes and positions ViewPager has not instantiated yet are
        // ignored. Example: onPageSelected(2) before page 2 has a holder changes nothing, and
        // shownPage keeps its value.
        if (index == shownPage || index < 0 || index >= holders.length || holders[index] == null) {
            return;
        }
        if (shownPage >= 0 && views[shownPage] != null) {
            // The previous page is hidden before the new one is shown.
            views[shownPage].onHide();
        }
        shownPage = index;
        BaseView page = createPage(index);
        page.onShow();
        // Only the first showing, or one where the page still reports no data, triggers refresh;
        // later selections only call onShow.
        if (!page.isDataLoaded()) {
            page.refresh();
        }
    }

    /**
     * 宿主页面显示：当前页 onShow()
     */
    public void onShow() {
        if (shownPage >= 0 && views[shownPage] != null) {
            views[shownPage].onShow();
        }
    }

    /**
     * 宿主页面隐藏：当前页 onHide()
     */
    public void onHide() {
        if (shownPage >= 0 && views[shownPage] != null) {
            views[shownPage].onHide();
        }
    }
}
