package com.melmerel.android.view.user.subpage;

import com.melmerel.android.logic.bean.FeedBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;

/**
 * Handles refresh and load-more responses. Page 0 replaces the adapter data; any other page
 * appends to it.
 */
class UserFeedInnerView$4 implements JSONResponse {
    final UserFeedInnerView view;

    UserFeedInnerView$4(UserFeedInnerView view) {
        this.view = view;
    }

    @Override
    public void onResponse(JSONObject jsonObject, int code,
                           String errMsg, boolean fromCache) {
        view.hideContentState();
        view.refreshLayout.refreshComplete();
        if (jsonObject != null && code == 0) {
            int total = jsonObject.optInt("total");
            ArrayList<FeedBean> feedBeans = FeedBean
                    .parseList(jsonObject
                            .optJSONArray("feeds"));
            ArrayList<ListStateItem> datas = new ArrayList<ListStateItem>();
            if (feedBeans != null) {
                for (FeedBean t : feedBeans) {
                    datas.add(new ListStateItem(t, 0));
                }
            }
            if (view.page == 0) {
                view.adapter.setNewData(datas);
                if (datas == null || datas.size() == 0) {
                    view.contentStateLayout.showState(ContentStateType.Empty, 0, null);
                }
            } else {
                view.adapter.addData(datas);
            }
            boolean canLoadMore = false;
            // Cached responses never enable load-more. With pageSize 20 and total 30, the page 0
            // response keeps load-more on and moves page to 1.
            if (view.pageSize < total
                    && view.page * view.pageSize < total
                    && !fromCache) {
                canLoadMore = true;
            }

            if (canLoadMore) {
                view.adapter.setEnableLoadMore(canLoadMore);
                view.adapter.loadMoreComplete();
            } else {
                // Otherwise load-more ends, and true keeps the end-of-list footer hidden.
                view.adapter.loadMoreEnd(true);
            }
            if (canLoadMore) {
                view.page++;
            }

        } else {
            // Errors keep items already shown. Only an empty first page shows an error state and
            // turns load-more off, and code -2 selects the network error.
            if (view.page == 0 && view.adapter.getData().size() == 0) {
                ContentStateType stateType = ContentStateType.LoadErr;
                if (code == -2) {
                    stateType = ContentStateLayout.ContentStateType.NetErr;
                }
                view.contentStateLayout.showState(stateType, 0, null);
                view.adapter.setEnableLoadMore(false);
            } else {
                view.adapter.loadMoreFail();
            }
        }
    }
}
