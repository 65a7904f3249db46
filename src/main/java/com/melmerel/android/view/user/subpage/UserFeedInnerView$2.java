package com.melmerel.android.view.user.subpage;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.log.DLOG;
import org.lorralix.widget.ToastHelper;

class UserFeedInnerView$2 implements BaseQuickAdapter.OnItemClickListener {
    final UserFeedInnerView view;

    UserFeedInnerView$2(UserFeedInnerView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // A flagged feed shows a "content does not exist" toast and is removed instead of opened.
        // Any failure is printed and the click is ignored.
        try {
            DLOG.debug("feeddebug", "mOnItemClickListener p=" + i);
            ArrayList<ListStateItem> stateItems = (ArrayList<ListStateItem>) this.view.adapter.getData();
            ListStateItem item = (ListStateItem) adapter.getItem(i);
            FeedBean feedBean = (FeedBean) item.data;
            // pos is taken from the adapter's own data list, so removal and the bucket view both
            // use that index.
            int pos = stateItems.indexOf(item);
            if (feedBean.flagged) {
                ToastHelper.show("内容不存在");
                this.view.adapter.remove(pos);
                this.view.adapter.notifyDataSetChanged();

            } else {
                ViewGT.openFeedBucketFromItems(this.view.getController(), stateItems, pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
