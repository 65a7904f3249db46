/*
 * Builds a list page from a layout holding a ListView, a pull-to-refresh PtrListLayout and an
 * optional title bar, acting as that layout's pull handler. A pull starts only when the ListView
 * can't scroll further up, and a completed pull calls refresh(). Subclasses with their own layout
 * call setContentView and then initListView, since init() binds only the default layout.
 */
package org.lorralix.view.manager;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * 列表页面：标题栏、可下拉刷新和加载更多的 ListView、内容状态层。
 * 默认布局 base_list_view；子类也可以用自己的布局（含 listview / ptrlistlayout / titlebar）再调用 initListView()。
 * 下拉刷新调用 refresh()，加载更多由子类覆盖 onLoadMore。
 */
public class BaseListView extends BaseView implements CodePullHandler {

    public ListView listView;
    public PtrListLayout ptrLayout;

    public View titleBar;
    public TextView titleView;
    public View titleShadow;
    public View bottomView;

    public BaseListView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public void init() {
        setContentView(R.layout.base_list_view);
        initListView();
    }

    /** 从当前布局找到列表、刷新容器和标题栏 */
    public void initListView() {
        // Lookups give null for ids absent from the current layout; the pull handler is attached
        // only when the refresh container exists.
        listView = (ListView) findViewById(R.id.listview);
        ptrLayout = (PtrListLayout) findViewById(R.id.ptrlistlayout);
        bottomView = findViewById(R.id.list_bottom_view);
        if (ptrLayout != null) {
            ptrLayout.setPullHandler(this);
        }
        initTitleBar();
    }

    /** 标题用 viewParam.title，返回按钮回退 */
    protected void initTitleBar() {
        // Every title bar part is optional: a missing view stays null and is skipped.
        titleBar = findViewById(R.id.titlebar);
        titleView = (TextView) findViewById(R.id.titlebar_title_tv);
        titleShadow = findViewById(R.id.titlebar_shadow);
        // With no ViewParam or no title, the title text keeps whatever the layout sets.
        if (titleView != null && viewParam != null && viewParam.title != null) {
            titleView.setText(viewParam.title);
        }
        View back = findViewById(R.id.titlebar_back_iv);
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back goes through the controller, so overlays and the page stack are handled
                    // as with the hardware Back key.
                    getController().goBack();
                }
            });
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks listView rather than the content argument, so the pull starts only when the list
        // is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A completed pull reloads through refresh(), which subclasses override to fetch data.
        refresh();
    }

    /**
     * Empty by default, so loading more does nothing until a subclass overrides it.
     */
    @Override
    public void onLoadMore(LoadMoreContainer container) {
    }
}
