package com.melmerel.android.view.user.subpage;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.logic.api.API_Feed;

class UserFeedInnerView$3 implements BaseQuickAdapter.RequestLoadMoreListener {
    final UserFeedInnerView view;

    UserFeedInnerView$3(UserFeedInnerView view) {
        this.view = view;
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests view.page as it stands, because the response handler has already advanced it
        // past the last loaded page.
        API_Feed.fetchMyFeeds(this.view.user.userId, "feed", this.view.page, this.view.pageSize, this.view.responseCallback, false);
    }
}
