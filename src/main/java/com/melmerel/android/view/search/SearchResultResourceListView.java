/*
 * Shows one tab of search results (articles, topics or users) as a pull-to-refresh list that pages
 * through results for the keyword held by the owning SearchResultPageView. refresh() resets to the
 * first page and sends a search request, and onLoadMore() requests the page at pageIndex. Both
 * pass replies through callbackFor(), which drops replies for any keyword but the current one, and
 * then through responseCallback, which fills the adapter and advances pageIndex. onShow() runs the
 * search again only when the keyword has changed, and clear() forgets the keyword so the next show
 * does.
 */
package com.melmerel.android.view.search;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melmerel.android.adapter.BaseBeanAdapter;
import com.melmerel.android.adapter.BaseBeanAdapter.BBItemType;
import com.melmerel.android.logic.api.API_Discover;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.JsonParser;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.search.SearchResultPageView.SearchResultPageType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class SearchResultResourceListView extends BaseListView implements AdapterView.OnItemClickListener {
    BaseBeanAdapter adapter;
    /**
     * Tab type, taken in init() from the ordinal in viewParam.index; it picks the numeric search
     * type sent to API_Discover (ARTICLE 0, TOPIC 1, USER 2) and the bean class used to parse
     * replies.
     */
    SearchResultPageType pageType;
    SearchResultPageView pageView;
    /**
     * Index of the next page to request, where 0 marks the reply in flight as a refresh; refresh()
     * and clear() reset it, and responseCallback increments it only when more pages remain.
     */
    int pageIndex = 0;
    int pageSize = 20;
    boolean loading = false;
    /**
     * Keyword of the last refresh; replies are matched against it, and onShow() compares it with
     * the page's current keyword.
     */
    String keyword = "";

    public SearchResultResourceListView(Context context, ViewParam viewParam) {
        super(context, viewParam);
    }

    /**
     * Read live from the owning page view, so it can differ from the keyword field until refresh()
     * copies it.
     */
    private String getKeyword() {
        return pageView.getKeyword();
    }

    @Override
    protected void showContentState(ContentStateType type, int code, String message) {
        super.showContentState(type, code, message);
    }

    @Override
    public void onContentStateClick(ContentStateType type, View v) {
        super.onContentStateClick(type, v);
        // Loading and Empty states are not retried; a click on any other state, such as an error,
        // runs the search again.
        if (type == ContentStateType.Loading || type == ContentStateType.Empty) {

        } else {
            refresh();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Fetches the page at pageIndex, which responseCallback already advanced after the
        // previous page. The filter key is read fresh, so if the page keyword changed since the
        // last refresh the reply no longer matches the keyword field and is dropped.
        switch (pageType) {
            case ARTICLE:
                API_Discover.search(getKeyword(), 0, pageIndex, pageSize, callbackFor(getKeyword()));
                break;

            case TOPIC:
                API_Discover.search(getKeyword(), 1, pageIndex, pageSize, callbackFor(getKeyword()));
                break;

            case USER:
                API_Discover.search(getKeyword(), 2, pageIndex, pageSize, callbackFor(getKeyword()));
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        refresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Pull-down is allowed only when the list itself is scrolled to the top, whatever content
        // view is passed in.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, header);
    }

    @Override
    public void refresh() {
        // A state already on screen, such as an error, is swapped for the loading state so the
        // retry is visible.
        if (isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        keyword = getKeyword();
        // A blank keyword sends no request: the list shows the empty state and the adapter's
        // keyword is cleared.
        if (StringUtil.isBlank(keyword)) {
            showContentState(ContentStateType.Empty, 0, null);
            adapter.setKeyword(null);
            super.refresh();
            return;
        }
        adapter.setKeyword(keyword);
        // Page 0 makes responseCallback treat the reply as a refresh and replace the list rather
        // than append to it.
        pageIndex = 0;
        loading = true;
        switch (pageType) {
            case ARTICLE:
                API_Discover.search(keyword, 0, pageIndex, pageSize, callbackFor(keyword));
                break;

            case TOPIC:
                API_Discover.search(keyword, 1, pageIndex, pageSize, callbackFor(keyword));
                break;

            case USER:
                API_Discover.search(keyword, 2, pageIndex, pageSize, callbackFor(keyword));
                break;

            default:
                break;
        }
        super.refresh();
    }


    @Override
    public void onShow() {
        super.onShow();
        // The request is skipped when this tab already holds results for the page's current
        // keyword, so switching back to a tab searched with the same word keeps its list.
        if (!StringUtil.isBlank(keyword) && keyword.equals(getKeyword())) {
            DLOG.debug("searchlist", " onshow  in " + pageType);
        } else {
            DLOG.debug("searchlist", " onshow  in " + pageType + " refresh");
            refresh();
        }
    }

    @Override
    public String getViewName() {
        return SearchResultResourceListView.class.getSimpleName();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * Empties the list at once and blanks the keyword, so the next onShow() refreshes.
     */
    public void clear() {
        pageIndex = 0;
        keyword = "";
        adapter.clearItems();
        adapter.notifyDataSetInvalidated();
        DLOG.debug("searchlist", " clear  in " + pageType + "  shonw=" + isShowing());
    }

    @Override
    public void init() {
        super.init();
        adapter = new BaseBeanAdapter(getContext());
        adapter.ownerView = this;

        titleBar.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);

        // Load-more starts disabled; responseCallback reports through loadMoreFinish whether more
        // pages remain.
        ptrLayout.setLoadMoreEnabled(false);
        listView.setAdapter(adapter);

        // viewParam.index must be a valid ordinal of SearchResultPageType and viewParam.data the
        // owning SearchResultPageView, or init() throws.
        pageType = SearchResultPageType.values()[viewParam.index];
        pageView = (SearchResultPageView) viewParam.data;

        // 监听bean点击事件
        listView.setOnItemClickListener(new OnItemClickProxy(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // nothing to do
    }

    /**
     * A reply is applied only if key equals the keyword field or the field is blank; for example a
     * reply for "cat" that arrives after a refresh for "dog" is thrown away.
     */
    private JSONResponse callbackFor(final String key) {
        return new JSONResponse() {
            @Override
            public void onResponse(JSONObject response, int errCode, String errMsg, boolean fromCache) {
                if (StringUtil.isBlank(keyword) || keyword.equals(key)) {
                    responseCallback.onResponse(response, errCode, errMsg, fromCache);
                }
            }
        };
    }

    /**
     * Shared handler for every search reply of this tab. pageIndex is read when the reply arrives,
     * and the reply counts as a refresh when it is 0.
     */
    JSONResponse responseCallback = new JSONResponse() {

        @Override
        public void onResponse(JSONObject response, int errCode, String errMsg, boolean fromCache) {
            loading = false;

            boolean isRefresh = pageIndex == 0;
            // Both indicators are stopped and any state overlay hidden before the reply is
            // examined, so each branch below only shows the state it needs.
            ptrLayout.refreshComplete();

            ptrLayout.loadMoreFinish(false, false);

            hideContentState();

            if (StringUtil.isBlank(keyword)) {
                DLOG.debug("searchlist", " callback_hot  in " + pageType + " null");
                showContentState(ContentStateType.Empty, 0, null);
            } else if (response != null && errCode == 0) {
                try {
                    JSONArray array = null;
                    Class<?> clz = null;
                    // Every type reads the same list field; only the bean class used for parsing
                    // differs.
                    switch (pageType) {
                        case ARTICLE:
                            array = response.optJSONArray("list");
                            clz = FeedBean.class;
                            break;

                        case TOPIC:
                            array = response.optJSONArray("list");
                            clz = TopicBean.class;
                            break;

                        case USER:
                            array = response.optJSONArray("list");
                            clz = UserBean.class;
                            break;
                    }
                    // total is the overall match count, and 0 when the reply has no such field.
                    long total = response.optLong("total");
                    ArrayList beanList = JsonParser.parseList(clz, array);
                    ArrayList<ListStateItem> returns = null;
                    // Each parsed bean is wrapped with the adapter row type that matches its
                    // class; returns stays null when nothing was parsed.
                    if (beanList != null && beanList.size() > 0) {
                        returns = new ArrayList<ListStateItem>();
                        int type = 0;
                        if (clz == FeedBean.class) {
                            type = BBItemType.FEED_IN_SEARCH.ordinal();
                        } else if (clz == TopicBean.class) {
                            type = BBItemType.TOPIC.ordinal();
                        } else if (clz == UserBean.class) {
                            type = BBItemType.USER.ordinal();
                        }
                        for (Object bean : beanList) {
                            returns.add(new ListStateItem(bean, type));
                        }
                    }
                    if (isRefresh) {
                        adapter.clearItems();
                        if (returns != null && returns.size() > 0) {
                            adapter.addItems(returns);
                        }

                        // An empty first page shows the empty state and returns before pageIndex
                        // is touched.
                        if (adapter.getCount() <= 0) {
                            showContentState(ContentStateType.Empty, 0, null);
                            ptrLayout.loadMoreFinish(false, false);
                            return;
                        }
                        adapter.notifyDataSetInvalidated();
                        // Scrolling to the top is posted so it runs after the list has taken in
                        // the new data.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(0, 0);
                            }
                        });
                    } else {
                        adapter.addItems(returns);
                        adapter.notifyDataSetChanged();
                    }

                    // Worked example with pageSize 20 and total 45: after the first page pageIndex
                    // is 0, so 20 < 45 and 0 < 45 make canLoadMore true and pageIndex becomes 1
                    // for the next request. With total 15 the first test fails and paging stops.
                    boolean canLoadMore = pageSize < total && pageIndex * pageSize < total;
                    // Cached replies and empty pages never allow further loading.
                    if (fromCache) {
                        canLoadMore = false;
                    }
                    if (returns == null || returns.size() == 0) {
                        canLoadMore = false;
                    }

                    ptrLayout.loadMoreFinish(false, canLoadMore);
                    if (canLoadMore) {
                        pageIndex++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure on refresh shows the empty state only if nothing is listed;
                    // on load-more it only stops paging.
                    if (isRefresh) {
                        if (adapter.getCount() == 0) {
                            showContentState(ContentStateType.Empty, 0, null);
                            ptrLayout.loadMoreFinish(false, false);
                        }
                    } else {
                        ptrLayout.loadMoreFinish(false, false);
                    }
                }
            } else {
                if (isRefresh) {
                    ContentStateType type = ContentStateType.LoadErr;
                    // Error code -2 shows the network-error state and any other failure the
                    // load-error state; a click on either retries through onContentStateClick.
                    if (errCode == -2) {
                        type = ContentStateType.NetErr;
                    }

                    showContentState(type, 0, null);
                } else {
                    // A failed load-more keeps the rows already shown and only stops the
                    // indicator.
                    ptrLayout.loadMoreFinish(false, false);
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Sends the search keyword as event 8200, which SearchView records in its history,
            // before opening the item's detail. Rows without data are ignored and any exception is
            // only printed.
            ListStateItem t = (ListStateItem) parent.getAdapter().getItem(position);
            if (t != null && t.data != null) {
                String key = pageView.getKeyword();
                if (!StringUtil.isBlank(key)) {
                    // keyword search event
                    EventManager.getInstance().sendEvent(8200, 0, 0, key);
                }
                ViewGT.openDetailForItem(getController(), t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
