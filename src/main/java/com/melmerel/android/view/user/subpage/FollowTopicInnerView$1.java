package com.melmerel.android.view.user.subpage;

import com.melmerel.android.adapter.BaseBeanAdapter;
import com.melmerel.android.logic.bean.TopicBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;

/**
 * Handles both refresh and load-more responses for FollowTopicInnerView. Page 0 means the response
 * replaces the list; any other page appends to it.
 */
class FollowTopicInnerView$1 implements JSONResponse {
    final FollowTopicInnerView view;

    FollowTopicInnerView$1(FollowTopicInnerView view) {
        this.view = view;
    }

    @Override
    public void onResponse(JSONObject jsonObject, int code,
                           String errMsg, boolean fromCache) {
        view.hideContentState();
        view.ptrLayout.refreshComplete();
        view.ptrLayout.loadMoreFinish(false, false);
        if (jsonObject != null && code == 0) {
            // total is the count across all pages and is used only to decide whether more can
            // load.
            long total = jsonObject.optLong("total");
            ArrayList<TopicBean> topicBeans = TopicBean
                    .parseList(jsonObject
                            .optJSONArray("topics"));
            ArrayList<ListStateItem> datas = new ArrayList<ListStateItem>();
            if (topicBeans != null) {
                for (TopicBean t : topicBeans) {
                    datas.add(new ListStateItem(t,
                            BaseBeanAdapter.BBItemType.TOPIC
                                    .ordinal()));
                }
            }
            if (view.page == 0) {
                view.adapter.clearItems();
                view.adapter.addItems(datas);
                view.adapter.notifyDataSetInvalidated();
                if (datas == null || datas.size() == 0) {
                    view.showContentState(ContentStateType.Empty,
                            0, null);
                }
            } else {
                view.adapter.addItems(datas);
                view.adapter.notifyDataSetChanged();
            }
            boolean canLoadMore = false;
            // Cached responses never enable load-more. With pageSize 20 and total 30, the page 0
            // response enables it and moves page to 1. With a total of 20 or less it stays off.
            if (view.pageSize < total
                    && view.page * view.pageSize < total
                    && !fromCache) {
                canLoadMore = true;
            }

            view.ptrLayout.loadMoreFinish(false, canLoadMore);
            if (canLoadMore) {
                view.page++;
            }

        } else {
            // Errors keep items already shown. The error state appears only when the first page
            // failed and the list is empty. Code -2 shows the network error, anything else the
            // load error.
            if (view.page == 0 && view.adapter.getCount() == 0) {
                ContentStateType stateType = ContentStateType.LoadErr;
                if (code == -2) {
                    stateType = ContentStateLayout.ContentStateType.NetErr;
                }
                view.showContentState(stateType, 0, null);
            }
        }
    }
}
