package com.melmerel.android.view.main;

import android.view.View;

import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrHandler;

class DiscoverView$1 implements PtrHandler {

    final DiscoverView owner;

    DiscoverView$1(DiscoverView view) {
        owner = view;
    }

    /**
     * Pull-to-refresh is allowed only when the list cannot scroll further up.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrframelayout, View view,
            View view1) {
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrframelayout, view, view1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrframelayout) {
        // Pull-to-refresh reuses refresh(), which reloads recommendations and the first feed page. Both
        // responses call refreshComplete.
        owner.refresh();
    }
}
