package com.melmerel.android.view.user.subpage;

import android.view.View;

import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrHandler;

/**
 * Pull-to-refresh handler. A release calls refresh, which resets page to 0 and reloads the
 * first page.
 */
class UserFeedInnerView$1 implements PtrHandler {
    final UserFeedInnerView view;

    UserFeedInnerView$1(UserFeedInnerView view) {
        this.view = view;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        view.refresh();
    }
}
