/*
 * Shows a paged list of the users followed by the user passed in as view data, and a tap opens the
 * tapped user's profile. init wires the adapter and click proxy. refresh (also reached by
 * pull-down) fetches page 0, and onLoadMore fetches the current page. A single ResponseCallback
 * handles both kinds of reply: it replaces or appends rows depending on page, shows Empty, LoadErr
 * or NetErr states, and increments page only when a fresh, successful reply shows more users
 * remain.
 */
package com.melmerel.android.view.user.subpage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melmerel.android.adapter.BaseBeanAdapter;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class FollowUserInnerView extends BaseListView implements
        AdapterView.OnItemClickListener {
    /**
     * Each user is wrapped in a ListStateItem with the USER view type. ownerView is assigned in
     * init.
     */
    BaseBeanAdapter adapter = new BaseBeanAdapter(getContext());
    UserBean user;
    int page = 0;
    int pageSize = 20;

    public FollowUserInnerView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public void init() {
        super.init();
        titleView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        // refresh and load-more both read user.userId, so this cast must happen before any
        // request.
        user = (UserBean) viewParam.data;
        adapter.ownerView = this;
        listView.setAdapter(adapter);
        // Load-more begins switched off. Each later reply passes its own canLoadMore flag to
        // loadMoreFinish.
        ptrLayout.setLoadMoreEnabled(false);
        listView.setOnItemClickListener(new OnItemClickProxy(this));
    }

    @Override
    protected void showContentState(ContentStateType type, int errorCode, String msg) {
        // With no contentStateLayout nothing is shown at all. An Empty state without a message falls back
        // to a default string resource.
        if (contentStateLayout != null) {
            // The default text replaces an empty message only for the Empty state. Other states
            // keep the message given to them.
            if (StringUtil.isEmpty(msg)
                    && type == ContentStateType.Empty) {
                msg = RT.getString(2131165205);
            }
            contentStateLayout.showState(type, errorCode,
                    msg);
        }
    }

    @Override
    public void onContentStateClick(ContentStateType type, View view) {
        super.onContentStateClick(type, view);
        // reload unless the state is still loading or the list is just empty
        if (type != ContentStateType.Loading && type != ContentStateType.Empty) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // A loading state appears on the first load or when an empty or error state is showing. A
        // refresh over existing rows leaves them visible.
        if (!isDataLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        page = 0;

        // page is set to 0 first so that the callback clears the list before adding this reply.
        // The last argument is true only while no data has been loaded yet.
        API_User.getFollowUsers(user.userId, page, pageSize, responseCallback, isDataLoaded() ? false
                : true);
        super.refresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down depends only on whether listView is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page the previous successful reply advanced to.
        API_User.getFollowUsers(user.userId, page, pageSize, responseCallback, false);
    }

    /**
     * Shared by refresh and load-more, which the callback distinguishes only through page.
     */
    JSONResponse responseCallback = new ResponseCallback(this);

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ListStateItem item = (ListStateItem) adapterView
                .getAdapter().getItem(i);
        // Rows whose data is not a UserBean, and null rows, are ignored.
        if (item != null && item.data != null
                && item.data instanceof UserBean) {
            UserBean user = (UserBean) item.data;
            ViewGT.openUserInfo(getController(), user);
        }
    }

    @Override
    public String getViewName() {
        return "FollowUserInnerView";
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    static class ResponseCallback implements JSONResponse {
        final FollowUserInnerView view;

        ResponseCallback(FollowUserInnerView view) {
            this.view = view;
        }

        @Override
        public void onResponse(JSONObject jsonObject, int code,
                               String errMsg, boolean fromCache) {
            // The state view and both indicators are reset first, whatever the outcome.
            view.hideContentState();
            view.ptrLayout.refreshComplete();
            view.ptrLayout.loadMoreFinish(false, false);
            if (jsonObject != null && code == 0) {
                // A missing total reads as 0, which blocks load-more.
                int total = jsonObject.optInt("total");
                ArrayList<UserBean> users = UserBean.parseList(jsonObject
                        .optJSONArray("users"));
                ArrayList<ListStateItem> datas = new ArrayList<ListStateItem>();
                if (users != null) {
                    for (UserBean t : users) {
                        datas.add(new ListStateItem(t, BaseBeanAdapter.BBItemType.USER
                                .ordinal()));
                    }
                }
                // On page 0 the rows are replaced and an empty result shows the Empty state. Any
                // other page only appends.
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
                // With pageSize 20 and total 30: the page 0 reply passes (20<30, 0<30) and page
                // becomes 1. The page 1 reply passes (20<30) and page becomes 2. The page 2 reply
                // fails because 40 is not below 30. Cached replies never enable load-more.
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
                // A failure replaces the list with an error state only on the first page with no
                // rows, using NetErr for code -2 and LoadErr otherwise. Otherwise rows stay and
                // page is not advanced.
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
}
