package com.melmerel.android.view.main;

import com.chad.library.adapter.base.BaseQuickAdapter;

class DiscoverView$3 implements BaseQuickAdapter.RequestLoadMoreListener {

    final DiscoverView owner;

    DiscoverView$3(DiscoverView view) {
        owner = view;
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more before refresh has created the loader is ignored.
        if (owner.dataLoader != null) {
            owner.dataLoader.loadMore();
        }
    }
}
