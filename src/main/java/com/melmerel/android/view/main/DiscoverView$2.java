package com.melmerel.android.view.main;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.log.DLOG;
import org.lorralix.widget.ToastHelper;

class DiscoverView$2 implements BaseQuickAdapter.OnItemClickListener {

    final DiscoverView owner;

    DiscoverView$2(DiscoverView view) {
        owner = view;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int p) {
        try {
            DLOG.debug("devtrace", (new StringBuilder()).append("mOnItemClickListener p=")
                    .append(p).toString());
            ArrayList<ListStateItem> items = (ArrayList<ListStateItem>) owner.articleAdapter.getData();
            ListStateItem sitem = (ListStateItem) adapter.getItem(p);
            FeedBean feed = (FeedBean) sitem.data;
            // The feed's position in the loader's own list, found with indexOf, is what the feed
            // bucket is opened at.
            int realIndex = owner.dataLoader.getItems().indexOf(feed);
            // A flagged feed is never opened; a toast is shown and the item is removed from the
            // list.
            if (feed.flagged) {
                ToastHelper.show("\u5185\u5BB9\u4E0D\u5B58\u5728");
                owner.articleAdapter.remove(p);
                owner.articleAdapter.notifyDataSetChanged();
            } else {
                ViewGT.openFeedBucketAt(owner.getController(),
                        owner.dataLoader, realIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
