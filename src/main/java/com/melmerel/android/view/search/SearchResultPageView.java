/*
 * Hosts three search result pages in a pager with a tab strip above it. Each page is a
 * SearchResultResourceListView created by RDPagerAdapter and given this view as its data, so pages
 * can read the keyword through getKeyword. Tab checks move the pager; page selection updates
 * currentIndex, the tab and the adapter, which keeps the strip and the pager in step. init builds
 * the adapter, so onShow, onHide, doSearch and refreshResultLists all need it to have run first.
 */
package com.melmerel.android.view.search;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.melmerel.android.R;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.tabhost.horbtn.HorBtnTabHost;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDViewPager;

public class SearchResultPageView extends BaseView {

    HorBtnTabHost tabHost;

    RDViewPager viewPager;

    RDPagerAdapter pagerAdapter;

    /**
     * Index of the shown page, from 0 to 2. Page changes and doSearch update it, and setupPages
     * uses it as the first tab.
     */
    int currentIndex = 0;

    public SearchResultPageView(Context context, ViewParam viewParam) {
        super(context, viewParam);
    }

    /**
     * One page per entry, and the array order fixes each page's index. Each title also names that
     * page's ViewParam.
     */
    String[] tabTitles = new String[]{"文章", "话题", "用户"};

    /**
     * Starts empty; pages read it through getKeyword.
     */
    String keyword = "";

    @Override
    public void onShow() {
        // pagerAdapter is created in init, so show and hide must come after it.
        super.onShow();
        pagerAdapter.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Forwarded so the adapter can pass visibility changes on to its pages.
        pagerAdapter.onHide();
    }

    /**
     * page must be 0 to 2. This needs init to have run, since the tab listener uses viewPager.
     */
    public void doSearch(String keyword, int page) {
        DLOG.debug("pageview", " dosearch:" + keyword);
        this.keyword = keyword;
        this.currentIndex = page;
        // Calls the tab listener directly with byUser false, so only the pager moves here. The tab
        // strip then follows through onPageSelected.
        tabCheckListener.onCheckedChanged(page, false);
    }

    public String getKeyword() {
        DLOG.debug("pageview", " getKeyword:" + keyword);
        return keyword;
    }

    public static enum SearchResultPageType {

        ARTICLE,
        TOPIC,
        USER,
    }

    @Override
    public void init() {
        setContentView(R.layout.fragment_search_result);
        bindViews();
        setupPages();
    }

    /** 绑定控件 */
    private void bindViews() {
        tabHost = (HorBtnTabHost) findViewById(R.id.hor_btn_tab_host);
        viewPager = (RDViewPager) findViewById(R.id.view_pager);
    }

    /** 初始化 Tab 分页 */
    private void setupPages() {
        // Preselects the tab before the pager exists; the call at the end of setupPages moves the
        // pager to match.
        tabHost.select(currentIndex);
        // 分页主界面
        ArrayList<RDPagerAdapter.PagerParam> piItems = new ArrayList<RDPagerAdapter.PagerParam>();
        int i = 0;
        for (String title : tabTitles) {
            ViewParam vp = new ViewParam(title);
            vp.index = i++;
            // Each page gets this view as data, which is how it reaches getKeyword.
            vp.data = SearchResultPageView.this;
            piItems.add(new RDPagerAdapter.PagerParam(SearchResultResourceListView.class, vp));
        }
        pagerAdapter = new RDPagerAdapter(piItems, true);

        // Listeners are attached before setAdapter, so the first page selection already reaches
        // both the tab strip and the adapter.
        tabHost.setOnCheckedChangeListener(tabCheckListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        tabCheckListener.onCheckedChanged(currentIndex, false);
    }

    /** 标签选择监听 */
    HorBtnTabHost.OnCheckedChangeListener tabCheckListener = new HorBtnTabHost.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int checkedIdx, boolean byUser) {
            viewPager.setCurrentItem(checkedIdx, false);
        }
    };

    /** 页面变化监听 */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // Stores the page so a later setupPages or doSearch starts from it.
            currentIndex = page;
            tabHost.select(page);
            pagerAdapter.onPageSelected(page);
        }
    };

    public void refreshResultLists() {
        try {
            // Pages the adapter has not built yet return null and are skipped. Any exception is
            // printed and stops clearing the pages that follow.
            int pageCount = pagerAdapter.getCount();
            for (int i = 0; i < pageCount; i++) {
                BaseView view = pagerAdapter.getPageView(i);
                if (view == null) {
                    continue;
                }
                if (view instanceof SearchResultResourceListView) {
                    ((SearchResultResourceListView) view).clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getViewName() {
        // Returns null, so getTag also returns null for this view.
        return null;
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public boolean onDestroyView() {
        return super.onDestroyView();
    }
}
