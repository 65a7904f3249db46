package com.melmerel.android.view.main;

import com.melmerel.android.logic.loader.DataLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.lorralix.adapter.ListStateItem;

class DiscoverView$6 implements DataLoader.DlCallback {

    final DiscoverView owner;

    DiscoverView$6(DiscoverView view) {
        owner = view;
    }

    @Override
    public void onLoaded(DataLoader loader, int errcode, String errmsg,
            int method, int curPage, ArrayList result) {
        // The spinner and loading state end on every callback, matching the recommendation
        // response.
        owner.hideContentState();
        owner.refreshLayout.refreshComplete();
        if (errcode == 0) {
            ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
            if (result != null) {
                for (Iterator iterator = result.iterator(); iterator
                        .hasNext();) {
                    Object object = iterator.next();
                    // Each object is wrapped in a ListStateItem with state 0. The click handler
                    // unwraps it as a FeedBean.
                    items.add(new ListStateItem(object, 0));
                }

            }
            // Method 0 replaces the whole list; any other method appends a page.
            if (method == 0) {
                owner.articleAdapter.setNewData(items);
                if (result != null && result.size() == 0) {

                }
            } else {
                owner.articleAdapter.addData(items);
            }
            // With more pages, load-more is re-enabled. Otherwise loadMoreEnd(true) ends paging
            // and hides the end footer.
            if (loader.canLoadMore()) {
                owner.articleAdapter.setEnableLoadMore(true);
                owner.articleAdapter.loadMoreComplete();
            } else {
                owner.articleAdapter.loadMoreEnd(true);
            }
        } else {
            owner.articleAdapter.loadMoreFail();
        }
    }
}
