/*
 * Lets the user pick tags from a header above a list and shows the topics that match the
 * selection. A refresh fetches the tag list with API_Tag.getTagList, and tagResponseHandler puts
 * every tag into the header unselected and empties the results. Each change of selection calls
 * filterByTags, which starts an API_Discover.search unless one is already running.
 * topicResponseHandler completes that search. If the selection changed in the meantime, it drops
 * the reply and searches again for the newest selection, so this class runs one search at a time
 * and the list ends up matching the last choice.
 */
package com.melmerel.android.view.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melmerel.android.R;
import com.melmerel.android.adapter.BaseBeanAdapter;
import com.melmerel.android.logic.api.API_Discover;
import com.melmerel.android.logic.api.API_Tag;
import com.melmerel.android.logic.bean.JsonParser;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.header.TagChooseHeader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;

/**
 * Acts as its own pull handler. checkCanDoRefresh returns false, so a pull gesture never starts a
 * refresh, and data arrives only through refresh() and tag selection.
 */
public class ScreenTopicByTagView extends BaseListView implements View.OnClickListener, AdapterView.OnItemClickListener {
    RelativeLayout searchBar;

    BaseBeanAdapter adapter;

    TagChooseHeader tagHeader;
    /**
     * Holds the header tags from the last successful tag reply. Each new reply replaces the list
     * as a whole rather than merging into it.
     */
    ArrayList<TagObj> selectedTags;


    int pageIndex = 0;
    int pageSize = 20;

    JSONResponse tagResponseHandler = new JSONResponse() {
        @Override
        public void onResponse(JSONObject jo, int err, String msg, boolean isCache) {
            if (err == 0) {
                ArrayList<TagBean> tags = TagBean.parseList(jo.optJSONArray("tags"));
                ArrayList<TagObj> tagObjs = new ArrayList<>();
                // A reply with no tags shows the Empty state and leaves the header unchanged.
                if (tags != null && tags.size() > 0) {
                    for (TagBean tagBean : tags) {
                        TagObj tagObj = new TagObj(0, tagBean.title, false, tagBean);
                        tagObjs.add(tagObj);
                    }
                    selectedTags = tagObjs;
                    tagHeader.setData(selectedTags, 0, null);

                    hideContentState();

                    // The results are cleared because the new header starts with nothing selected,
                    // so the old matches no longer fit it.
                    adapter.clearItems();
                    adapter.notifyDataSetInvalidated();

                } else {
                    showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                }
            } else {
                showContentState(err == -2 ? ContentStateLayout.ContentStateType.NetErr : ContentStateLayout.ContentStateType.LoadErr, 0, null);
            }
        }
    };


    TagCells.OnItemSelectListener tagSelectListener = new TagCells.OnItemSelectListener() {
        @Override
        public void onItemSelect(TagCells tagCells, View v, int position, TagObj tag) {
            // The whole current selection is passed, not just the tapped tag, so deselecting is
            // handled the same way as selecting.
            ArrayList<TagObj> selectedTags = tagCells.getSelectedTags();
            filterByTags(selectedTags);
        }
    };

    public ScreenTopicByTagView(Context context, ViewParam param) {
        super(context, param);
        adapter = new BaseBeanAdapter(getContext());
    }

    public void filterByTags(ArrayList<TagObj> tagObjs) {
        // Each tag text is followed by a comma, so ['a', 'b'] gives 'a,b,'. An empty or null list
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (tagObjs != null) {
            for (TagObj tagObj : tagObjs) {
                sb.append(tagObj.text).append(",");
            }
        }
        String tagIds = sb.toString();
        // With nothing selected, tagIds is cleared so that any reply still in flight is dropped,
        // and the list is emptied at once.
        if (TextUtils.isEmpty(tagIds)) {
            this.tagIds = tagIds;
            adapter.clearItems();
            adapter.notifyDataSetInvalidated();
        } else {
            // While a search is in flight, the newest selection is kept and searched when the
            // current response arrives.
            this.tagIds = tagIds;
            // loading blocks a second request. requestedTagIds records what this request asked
            // for, so the reply can be checked against tagIds.
            if (!loading) {
                loading = true;
                pageIndex = 0;
                requestedTagIds = tagIds;
                API_Discover.search(tagIds, 1, pageIndex, pageSize, topicResponseHandler);
            }
        }
    }


    @Override
    protected void showContentState(ContentStateLayout.ContentStateType stateType, int errNo, String note) {
        String tag = note;
        // Does nothing when the state layout is absent. An Empty state without a note gets the
        // loading_empty string instead.
        if (contentStateLayout != null) {
            if (StringUtil.isEmpty(note)
                    && stateType == ContentStateLayout.ContentStateType.Empty) {
                tag = RT.getString(R.string.loading_empty);
            }
            contentStateLayout.showState(stateType, errNo, tag);
        }
    }

    @Override
    public void onContentStateClick(ContentStateLayout.ContentStateType stateType, View v) {
        super.onContentStateClick(stateType, v);
        // Tapping an error state retries through refresh(). Tapping Loading or Empty does nothing
        // beyond the base handling.
        if (stateType != ContentStateLayout.ContentStateType.Loading
                && stateType != ContentStateLayout.ContentStateType.Empty)
            refresh();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        refresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
        return false;
    }


    @Override
    public void refresh() {
        if (!isDataLoaded() || isContentStateShown()) {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }
        // Only the tag list is reloaded here. Topic results come later, from the user's selection.
        API_Tag.getTagList(tagResponseHandler, !isDataLoaded());

        super.refresh();
    }

    @Override
    public String getViewName() {
        return "ScreenTopicByTagView";
    }

    @Override
    public Object getTag() {
        return getViewName();
    }


    @Override
    public void init() {
        setContentView(R.layout.create_tagview);
        initListView();

        searchBar = (RelativeLayout) findViewById(R.id.my_serach_bar);
        searchBar.setOnClickListener(this);

        ptrLayout.setPullHandler((CodePullHandler) this);

        tagHeader = new TagChooseHeader(getContext());
        tagHeader.setOnItemSelectListener(tagSelectListener);
        // The tag header is added before setAdapter, which older ListView versions require for
        // header views. It also shifts list positions by one.
        listView.addHeaderView(tagHeader);

        adapter.ownerView = this;
        listView.setAdapter(adapter);

        // Load-more stays off, so scrolling never requests later pages.
        ptrLayout.setLoadMoreEnabled(false);
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));

    }


    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so search is not opened twice.
        if (ClickUtil.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.my_serach_bar:
                ViewGT.openSearch(getController(), null);
                break;
        }
    }

    /**
     * Allows only one search at a time. It is cleared as soon as any search reply arrives.
     */
    boolean loading = false;
    /**
     * The latest selection from filterByTags. It can run ahead of requestedTagIds while a search
     * is in flight.
     */
    String tagIds;
    String requestedTagIds;
    JSONResponse topicResponseHandler = new JSONResponse() {
        @Override
        public void onResponse(JSONObject jo, int err, String msg, boolean isCache) {
            // loading is cleared first so that the resend below, or the next filterByTags call,
            // can start a new search.
            loading = false;
            boolean isFirstPage = pageIndex == 0;
            ptrLayout.refreshComplete();
            ptrLayout.loadMoreFinish(false, false);

            hideContentState();

            // If the selection was emptied while the search ran, the reply is ignored and the list
            // stays empty.
            if (StringUtil.isEmpty(tagIds)) {
                adapter.clearItems();
                adapter.notifyDataSetInvalidated();
                return;
            }

            // If the selection changed while this search ran, the stale reply is discarded and the
            // newest selection is searched from page 0, with loading set again.
            if (!tagIds.equals(requestedTagIds)) {
                loading = true;
                pageIndex = 0;
                requestedTagIds = tagIds;
                API_Discover.search(tagIds, 1, pageIndex, pageSize, topicResponseHandler);
                return;
            }

            if (jo != null && err == 0) {
                try { // 解析 数据格式
                    JSONArray lists = jo.optJSONArray("list");
                    long total = jo.optLong("total");
                    ArrayList topics = JsonParser.parseArray(TopicBean.class, lists);

                    ArrayList<ListStateItem> newRefreshData = null;
                    if (topics != null && topics.size() > 0)
                    {
                        ArrayList<ListStateItem> newData = new ArrayList<ListStateItem>();

                        int topicItemType = BaseBeanAdapter.BBItemType.TOPIC.ordinal();
                        newRefreshData = new ArrayList<ListStateItem>();
                        for (Object obj : topics) {
                            newRefreshData.add(new ListStateItem(obj, topicItemType));
                        }
                    }

                    if (isFirstPage) { // 第一页
                        adapter.clearItems();

                        adapter.addItems(newRefreshData);
                        adapter.notifyDataSetInvalidated();

                        // The scroll back to the top is posted so that it runs after the list has
                        // laid out the new data.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(0, 0);
                            }
                        });

                    } else { // load
                        adapter.addItems(newRefreshData);
                        adapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isFirstPage && adapter.getCount() == 0)
                    {
                    }
                }

            } else {
                // A failed search empties the list and shows NetErr for err -2, otherwise LoadErr.
                adapter.clearItems();
                adapter.notifyDataSetInvalidated();
                showContentState(err == -2 ? ContentStateLayout.ContentStateType.NetErr : ContentStateLayout.ContentStateType.LoadErr, 0, null);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // parent.getAdapter() is the header-wrapping adapter, so position counts the header
            // row. The header row yields no ListStateItem and returns early.
            ListStateItem item = (ListStateItem) parent.getAdapter().getItem(position);
            if (item == null || item.data == null)
                return;
            ViewGT.openDetailForItem(getController(), item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
