/*
 * Runs the search screen: a text input with clear and cancel buttons, a suggestion list headed by
 * search history, a hot-topic title and recommended topics, and a container that hosts a
 * SearchResultPageView. Pressing the keyboard's search key, tapping a history tag or tapping a
 * suggested topic puts text into the input and calls search(), which builds a fresh result page
 * for the trimmed keyword. Clearing the input hides the result page again. Result lists report
 * searched keywords through event 8200, which this view adds to the history header; the listener
 * is registered in init() and removed on detach.
 */
package com.melmerel.android.view.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.adapter.HotSearchRecommendAdapter;
import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.header.SearchHistoryHeader;
import com.melmerel.android.view.header.SearchRecommendTopicHeader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.net.Network;
import org.lorralix.net.Network.NetworkMode;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewManager;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

public class SearchView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout panel;
    private LinearLayout bodyLayout;
    private View container;
    ImageView clearButton;
    EditText searchInput;
    TextView titleView;
    private RelativeLayout searchBox;
    private TextView cancelButton;
    SearchHistoryHeader historyHeader;
    SearchRecommendTopicHeader topicHeader;
    private ListView suggestionList;
    private RelativeLayout resultContainer;
    HotSearchRecommendAdapter recommendAdapter;
    SearchResultPageView resultPage;

    /**
     * Fills the recommended-topic header from the reply's topics array; a failed reply still sets
     * the header, with an empty list.
     */
    JSONResponse topicResponse = new JSONResponse() {

        @Override
        public void onResponse(JSONObject response, int errCode, String errMsg, boolean fromCache) {

            ArrayList<ListStateItem> returns = new ArrayList<ListStateItem>();

            if (errCode == 0) {
                JSONArray array = response.optJSONArray("topics");
                ArrayList<TopicBean> beanList = TopicBean.parseList(array);
                if (beanList != null) {
                    for (final TopicBean bean : beanList) {
                        final ListStateItem item = new ListStateItem(bean, 0);
                        returns.add(item);
                    }
                }
            } else {
                // nothing to do
            }

            topicHeader.setData(returns, 0, null);

        }
    };

    /**
     * Replaces the hot-topic rows, and the title header is shown only when at least one topic came
     * back. A failed reply leaves both the list and the title as they were.
     */
    JSONResponse hotTopicResponse = new JSONResponse() {

        @Override
        public void onResponse(JSONObject response, int errCode, String errMsg, boolean fromCache) {

            if (errCode == 0) {
                ArrayList<ListStateItem> returns = new ArrayList<ListStateItem>();

                JSONArray array = response.optJSONArray("topics");
                ArrayList<TopicBean> beanList = TopicBean.parseList(array);
                if (beanList != null) {
                    for (final TopicBean bean : beanList) {
                        final ListStateItem item = new ListStateItem(bean, 0);
                        returns.add(item);
                    }
                }

                recommendAdapter.clearItems();
                recommendAdapter.addItems(returns);
                recommendAdapter.notifyDataSetInvalidated();

                titleView.setVisibility(returns.size() > 0 ? View.VISIBLE : View.GONE);
            } else {
                // nothing to do
            }
        }
    };

    public SearchView(Context context, ViewParam viewParam) {
        super(context, viewParam);
    }

    /**
     * Carries the tab index of the previous result page, if any, into the new one: a user on tab
     * index 2 who searches again starts on tab index 2, while the first search starts at 0.
     */
    private void showResultPage(String searchKey) {
        int type = 0;
        if (resultPage != null) {
            type = resultPage.currentIndex;
        }
        // A new page is created for every search and the container is emptied so it hosts only
        // that page; -1 for both sizes is MATCH_PARENT.
        resultPage = (SearchResultPageView) ViewManager.createView(SearchResultPageView.class, null, getContext());

        resultContainer.removeAllViews();
        resultContainer.addView(resultPage, -1, -1);
        // refresh() runs before doSearch(), and onShow() runs only after the page and container
        // are made visible.
        resultPage.refresh();
        resultPage.doSearch(searchKey, type);
        resultContainer.setVisibility(View.VISIBLE);
        resultPage.setVisibility(View.VISIBLE);
        resultPage.onShow();
    }

    private void bindViews() {
        container = this.findViewById(R.id.body_container);
        clearButton = (ImageView) this.findViewById(R.id.clear_text);
        searchInput = (EditText) this.findViewById(R.id.searchkey_input);
        searchBox = (RelativeLayout) this.findViewById(R.id.search_box_layout);
        cancelButton = (TextView) this.findViewById(R.id.cancel_search_btn);
        bodyLayout = (LinearLayout) this.findViewById(R.id.body_content);
        suggestionList = (ListView) this.findViewById(R.id.search_suggest_list);
        resultContainer = (RelativeLayout) this.findViewById(R.id.result_page_container);
        panel = (RelativeLayout) this.findViewById(R.id.rel_mainview);
    }

    /**
     * Runs a first search when the view was opened with a keyword as viewParam.data; a value that
     * is not a string makes the cast throw, and the exception is ignored.
     */
    private void fillKeywordFromData() {
        try {
            String tag = (String) viewParam.data;
            if (!StringUtil.isBlank(tag)) {
                tag = StringUtil.trim(tag);
                searchInput.setText(tag);
                search();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void showContentState(ContentStateType type, int errCode, String errMsg) {
        // A blank message for the empty state is replaced with the search-specific empty tip;
        // nothing is shown if the state layout does not exist.
        if (contentStateLayout != null) {
            if (StringUtil.isBlank(errMsg) && type == ContentStateType.Empty) {
                errMsg = RT.getString(R.string.tip_searchview_suggest_empty);
            }
            contentStateLayout.showState(type, errCode, errMsg);
        }
    }

    @Override
    public void onContentStateClick(ContentStateType type, View v) {
        super.onContentStateClick(type, v);
        // A network-error click retries only when the network reports itself available; a
        // load-error click always retries.
        if (type == ContentStateType.NetErr && Network.getNetworkMode() == NetworkMode.NET_WORK_OK) {
            search();
        } else if (type == ContentStateType.LoadErr) {
            search();
        }
    }

    final void search() {
        // Blank input is ignored; otherwise the keyboard is hidden and the trimmed text is
        // searched.
        String key = (this.searchInput.getText()).toString();
        if (!StringUtil.isBlank(key)) {
            hideSoftInput();
            showResultPage(StringUtil.trim(key));
        }
    }

    /**
     * The page is hidden, told to refresh its lists and detached, but resultPage still points to
     * it so the next showResultPage() can reuse its tab index.
     */
    final void hideResultPage() {
        try {
            resultContainer.setVisibility(View.GONE);
            if (resultPage != null) {
                resultPage.setVisibility(View.GONE);
                resultPage.onHide();
                resultPage.refreshResultLists();
                resultContainer.removeView(resultPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        // Both topic lists are requested on each refresh, with a flag that is true until the
        // view's data is marked loaded. The keyword from viewParam is applied after
        // super.refresh().
        API_Topic.getRecommendTopics(topicResponse, !isDataLoaded());
        API_Topic.getHotSearchTopics(hotTopicResponse, !isDataLoaded());
        super.refresh();
        fillKeywordFromData();
    }

    @Override
    public String getViewName() {
        return SearchView.class.getSimpleName();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes a visible result page and returns false; the default back handling
        // runs only when no result page is visible.
        if (resultPage != null && resultPage.getVisibility() == View.VISIBLE) {
            hideResultPage();
        } else {
            return super.onBackPressed();
        }
        return false;
    }

    EventListener eventListener = new EventListener() {

        @Override
        public void onEvent(final int id, final int arg1, final int arg2, final Object data) {
            switch (id) {
                // keyword search event
                case 8200:
                    // Adds the keyword sent with event 8200 to the history header and redraws it;
                    // a payload that is not a string is caught and printed.
                    try {
                        String key = (String) data;
                        if (!StringUtil.isBlank(key)) {
                            historyHeader.addHistory(key);
                            historyHeader.refresh();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // History is shown while the input has focus and hidden when it loses focus.
            if (hasFocus) {
                DLOG.debug("SearchView", "获取焦点");
                historyHeader.updateVisibility();
            } else {
                DLOG.debug("SearchView", "失去焦点");
                historyHeader.hideContainer();
            }
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns false for every action, so the editor's default handling still runs after a
            // search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
            }
            return false;
        }
    };


    TagOnClickListener tagClickListener = new TagOnClickListener() {

        @Override
        public void onTagClick(TagObj tagObj, TextView textView, int position) {
            // Rapid repeated taps are ignored before the tag text is searched.
            if (ClickUtil.isFastClick()) {
                return;
            }
            try {
                String tag = tagObj.text;
                if (!StringUtil.isBlank(tag)) {
                    searchInput.setText(tag);
                    search();
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void init() {
        setContentView(R.layout.view_searchview);

        bindViews();

        getController().register(SearchView.this);

        // The clear button starts hidden; the text watcher shows it once the input holds text that
        // is not blank.
        clearButton.setVisibility(View.GONE);

        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.setOnFocusChangeListener(focusListener);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input made only of whitespace is reset to empty. That setText runs this watcher
                // again with an empty string, which hides the clear button, the result page and
                // any state overlay.
                if (StringUtil.isBlank(s.toString()) && s.toString().length() > 0) {
                    searchInput.setText("");
                }
                clearButton.setVisibility(StringUtil.isBlank(s.toString()) ? View.GONE : View.VISIBLE);

                if (StringUtil.isBlank(s.toString())) {
                    hideResultPage();
                    hideContentState();
                }
            }
        });

        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Header rows appear in the order history, hot-topic title, recommended topics, followed
        // by the adapter's hot-search rows; history starts hidden until the input gets focus.
        historyHeader = new SearchHistoryHeader(getContext());
        suggestionList.addHeaderView(historyHeader);
        historyHeader.hideContainer();
        historyHeader.setOnTagClickListener(tagClickListener);

        titleView = new TextView(getContext());
        titleView.setBackgroundResource(2131361819);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(R.string.tip_hotsearch_topic_suggest);
        // The title has 15dp left and 10dp bottom padding inside a 55dp-high container, with its
        // text at the bottom left.
        titleView.setPadding(PhoneUtil.dip2px(15, getContext()), 0, 0, PhoneUtil.dip2px(10, getContext()));
        titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        final RelativeLayout titleContainer = new RelativeLayout(getContext());
        titleContainer.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(55, getContext()));
        suggestionList.addHeaderView(titleContainer);

        topicHeader = new SearchRecommendTopicHeader(getContext());
        suggestionList.addHeaderView(topicHeader);
        recommendAdapter = new HotSearchRecommendAdapter(getContext());
        suggestionList.setAdapter(recommendAdapter);

        suggestionList.setOnItemClickListener(this);

        // Receives keyword events sent by result lists until onDetachedFromWindow removes the
        // listener.
        EventManager.getInstance().addEventListener(8200, eventListener);

    }

    @Override
    public void onClick(View v) {
        // Clear empties the input, and through the text watcher that also hides the results;
        // cancel closes the whole view.
        switch (v.getId()) {
            case R.id.clear_text:
                searchInput.setText("");
                break;

            case R.id.cancel_search_btn:
                close();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.getInstance().removeEventListener(8200, eventListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            // Header rows give a null item from the list's wrapping adapter and are skipped; a
            // topic row puts its title into the input and searches it. Any exception, such as an
            // item that is not a topic, is ignored.
            ListStateItem t = (ListStateItem) parent.getAdapter().getItem(pos);
            if (t != null && t.data != null) {
                String data = ((TopicBean) t.data).title;
                if (!StringUtil.isBlank(data)) {
                    searchInput.setText(data);
                    search();
                }
            }
        } catch (Exception e) {
        }
    }
}
