package org.lorralix.widget.cobe;

import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrHandler;

/**
 * 下拉刷新 + 加载更多的处理器
 */
public interface CodePullHandler extends PtrHandler {

    /**
     * 滚到底部，请求下一页；结束后调用 container.loadMoreFinish(..)
     */
    void onLoadMore(LoadMoreContainer container);
}
