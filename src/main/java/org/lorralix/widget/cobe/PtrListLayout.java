/*
 * Binds to its content list once, after inflation or when a pull handler is set, attaching a
 * footer and taking over the list's scroll listener. Scrolling to the end calls tryLoadMore.
 * tryLoadMore calls the handler's onLoadMore only when more pages exist, no load is running and no
 * refresh is in progress. The handler reports back through loadMoreFinish, which updates hasMore
 * and the footer text.
 */
package org.lorralix.widget.cobe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrClassicFrameLayout;

/**
 * 下拉刷新 + 加载更多的列表容器，内容（布局里唯一的子 View）是一个 ListView。
 * 滚到底部且还有下一页时调用 CodePullHandler.onLoadMore，直到 loadMoreFinish 说明结果。
 */
public class PtrListLayout extends PtrClassicFrameLayout implements LoadMoreContainer, AbsListView.OnScrollListener {

    private CodePullHandler pullHandler;
    private AbsListView listView;
    private View footerView;
    private TextView footerText;

    /** 还有下一页（加载更多可用）；第一页的 loadMoreFinish 之前不加载 */
    private boolean hasMore;
    /**
     * True from the onLoadMore call until loadMoreFinish, so repeated scroll events at the bottom
     * cannot start a second load.
     */
    private boolean loadingMore;

    public PtrListLayout(Context context) {
        super(context);
    }

    public PtrListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindListView();
    }

    /**
     * 找到内容列表，加上加载更多的 footer
     */
    private void bindListView() {
        // Runs at most once, since later calls return once listView is set; content that is not an
        // AbsListView is left unbound.
        if (listView != null || !(getContentView() instanceof AbsListView)) {
            return;
        }
        listView = (AbsListView) getContentView();
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.cube_views_load_more_default_footer, listView, false);
        footerText = (TextView) footerView.findViewById(R.id.cube_views_load_more_default_footer_text_view);
        // Subclasses override this hook for list types other than ListView.
        addFooterView(listView, footerView);
        listView.setOnScrollListener(this);
        updateFooter(false);
    }

    protected void addFooterView(AbsListView list, View footer) {
        // Added as a non-selectable footer row; other list types get nothing here.
        if (list instanceof ListView) {
            ((ListView) list).addFooterView(footer, null, false);
        }
    }

    public void setPullHandler(CodePullHandler handler) {
        pullHandler = handler;
        // Binding again here covers a container built in code, where onFinishInflate does not run.
        setPtrHandler(handler);
        bindListView();
    }

    /**
     * @param pull 下拉刷新
     * @param loadMore 加载更多
     */
    public void setPullEnabled(boolean pull, boolean loadMore) {
        // PtrFrameLayout's touch handling reads pullEnabled to block a pull-down from rest.
        pullEnabled = pull;
        setLoadMoreEnabled(loadMore);
    }

    /**
     * 打开或关闭加载更多；下一次 loadMoreFinish 按结果重新设置
     */
    public void setLoadMoreEnabled(boolean enabled) {
        hasMore = enabled;
        updateFooter(false);
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        // The no-more text shows only when the list ended on a non-empty page: (false, false)
        // shows it, while (true, false) or any call with hasMore true hides the footer.
        updateFooter(!hasMore && !emptyResult);
    }

    @Override
    public void release() {
        // Drops the handler and detaches as scroll listener, so scrolling after release cannot
        // start a load.
        super.release();
        pullHandler = null;
        if (listView != null) {
            listView.setOnScrollListener(null);
        }
    }

    private void updateFooter(boolean noMore) {
        if (footerText == null) {
            return;
        }
        // A running load takes priority over the no-more text.
        if (loadingMore) {
            footerText.setText(R.string.cube_views_load_more_loading);
            footerText.setVisibility(VISIBLE);
        } else if (noMore) {
            footerText.setText(R.string.cube_views_load_more_loaded_no_more);
            footerText.setVisibility(VISIBLE);
        } else {
            footerText.setVisibility(GONE);
        }
    }

    private void tryLoadMore() {
        // The isRefreshing check keeps a load from overlapping a pull-down refresh.
        if (loadingMore || !hasMore || pullHandler == null || isRefreshing()) {
            return;
        }
        // loadingMore is set before the handler runs, so a loadMoreFinish called from inside
        // onLoadMore clears it in the right order.
        loadingMore = true;
        updateFooter(false);
        pullHandler.onLoadMore(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 最后一项（footer）露出来了
        if (visibleItemCount > 0 && totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount > 1 skips a list that holds only one item. For example, first 5 plus
            // 5 visible reaching a total of 10 triggers a load.
            tryLoadMore();
        }
    }
}
