/*
 * Builds a RecyclerView page from a fixed layout, wiring pull-to-refresh, the title text and the
 * back button in init(). The page is its own PtrHandler and BaseQuickAdapter listener; its
 * item-click and load-more callbacks are empty until a subclass overrides them, and they run only
 * once this page is set on an adapter.
 */
package org.lorralix.view.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.R;

import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrHandler;

/**
 * RecyclerView 列表页面（布局 base_recycler_view，标题栏同 BaseListView）：下拉刷新调用 refresh()，
 * 条目点击和加载更多由子类覆盖 onItemClick / onLoadMoreRequested。
 */
public class BaseRecyclerView extends BaseView implements PtrHandler, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    public RecyclerView recyclerView;
    public PtrFrameLayout ptrLayout;

    public BaseRecyclerView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public void init() {
        setContentView(R.layout.base_recycler_view);
        // Unlike BaseListView, the layout must contain each of these ids, and titlebar_back_iv
        // too, or init() fails with a NullPointerException.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ptrLayout = (PtrFrameLayout) findViewById(R.id.ptrframelayout);
        ptrLayout.setPtrHandler(this);
        // 标题用 viewParam.title，返回按钮回退
        if (viewParam != null && viewParam.title != null) {
            ((TextView) findViewById(R.id.titlebar_title_tv)).setText(viewParam.title);
        }
        findViewById(R.id.titlebar_back_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().goBack();
            }
        });
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks recyclerView rather than the content argument, so a pull starts only when the
        // list is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A completed pull reloads through refresh(), which subclasses override.
        refresh();
    }

    /**
     * Empty here, so item clicks do nothing unless a subclass overrides this.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * Empty here, so load-more requests are ignored unless overridden.
     */
    @Override
    public void onLoadMoreRequested() {
    }
}
