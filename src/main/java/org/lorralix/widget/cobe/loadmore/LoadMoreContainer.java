package org.lorralix.widget.cobe.loadmore;

/**
 * 加载更多的容器，传给 onLoadMore
 */
public interface LoadMoreContainer {

    /**
     * 本页加载结束
     * @param emptyResult 结果为空
     * @param hasMore 还有下一页
     */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
