/*
 * A topic picker with a search box: typing a keyword fetches matching topics into the list, and a
 * header row above the list offers to create a new topic from the typed text. Text changes drive
 * the flow. A non-blank keyword calls loadTopics, whose reply reaches searchCallback only while
 * that keyword is still current; the callback refills the adapter and sets the header text.
 * Picking a listed row or creating a topic passes a TopicBean to the listener taken from the
 * ViewParam data, then closes the view. All handlers rely on fields set in init, so init must run
 * before any input arrives.
 */
package com.melmerel.android.view.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.adapter.BaseBeanAdapter;
import com.melmerel.android.dialog.LoadingDialog;
import com.melmerel.android.logic.api.API_Discover;
import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.header.TopicProductCreateHeader;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/***
 * 选择作品，如果后续不想添加到搜索结果的话需要自己添加新的作品
 */
public class ChooseTopicProductAndCreateView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View topLayout;

    private ImageView backButton;

    private TextView titleView;

    private TextView subtitleView;

    private ImageView moreButton;

    private LinearLayout tipLayout;

    /**
     * Shown only while the input holds non-blank text (see afterTextChanged); tapping it empties
     * the input.
     */
    ImageView clearButton;

    EditText searchInput;

    private RelativeLayout searchBar;

    private ListView listView;

    private PtrListLayout refreshLayout;

    private RelativeLayout emptyLayout;

    /**
     * List header row; searchTopics and showCreateOption set its text, and clicking it creates a
     * topic from the current keyword.
     */
    TopicProductCreateHeader createHeader;

    BaseBeanAdapter topicAdapter;

    ArrayList<ListStateItem> items;

    /**
     * Trimmed input text, or null once the input is empty; loadTopics compares replies against it
     * and the create flow uses it as the new title.
     */
    String keyword;

    /**
     * Taken from viewParam.data in init; selectTopic nulls it after the first delivery, so at most
     * one topic is ever reported.
     */
    ChooseTopicProductListener topicListener;
    
    public static interface ChooseTopicProductListener{
        public void onTopicChosen(TopicBean topicBean);
    }

    public ChooseTopicProductAndCreateView(Context context, ViewParam param){
        super(context, param);
    }

    private void initViews() {
        topLayout = (View) findViewById(R.id.top_layout);
        backButton = (ImageView) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title_view);
        subtitleView = (TextView) findViewById(R.id.subtitle_view);
        moreButton = (ImageView) findViewById(R.id.more_button);
        tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
        clearButton = (ImageView) findViewById(R.id.clear_search_keyword_button);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchBar = (RelativeLayout) findViewById(R.id.search_layout);
        listView = (ListView) findViewById(R.id.list_view);
        refreshLayout = (PtrListLayout) findViewById(R.id.ptr_list_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void init() {
        // The layout must be set before initViews, because findViewById resolves against it.
        setContentView(R.layout.activity_choose_released_work);
        initViews();
        getController().register(this);
        clearButton.setVisibility(View.GONE);
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.setOnFocusChangeListener(focusListener);
        searchInput.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(this);
        // If data is not a listener, topicListener stays null and selectTopic neither reports nor
        // closes.
        if (viewParam.data != null && (viewParam.data instanceof ChooseTopicProductListener)) {
            topicListener = (ChooseTopicProductListener) viewParam.data;
        }
        createHeader = new TopicProductCreateHeader(getContext());
        // The header is added before setAdapter, which older ListView versions require. It takes
        // list position 0, so adapter rows start at position 1.
        listView.addHeaderView(createHeader);
        createHeader.setOnClickListener(createClickListener);
        topicAdapter = new BaseBeanAdapter(getContext());
        topicAdapter.ownerView = this;
        listView.setAdapter(topicAdapter);
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
        refreshLayout.setPullHandler(pullHandler);
        // The pull handler's callbacks are empty and checkCanDoRefresh returns false, so the
        // layout is only a container here.
        refreshLayout.setPullEnabled(false, false);
        // Posted to the input so the keyboard request runs after init returns instead of during
        // setup.
        UiUtil.postOnView(searchInput, new Runnable() {
            @Override
            public void run() {
                showInputMethod(searchInput);
            }
        });
    }

    /** 下拉刷新、加载更多回调 */
    CodePullHandler pullHandler = new CodePullHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return false;
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {

        }

        @Override
        public void onLoadMore(LoadMoreContainer container) {

        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Trimmed, so "  dune " becomes "dune" and input of spaces only counts as empty.
            String newString = text.toString().trim();
            if (TextUtils.isEmpty(newString)) {
                keyword = null;
                // Empty input resets the list from the items field, and the header shows the
                // trimmed text, which here is "".
                refreshList();
                searchTopics();
            } else {
                keyword = newString;
                // Every non-empty edit sends a request; replies for superseded keywords are
                // dropped in loadTopics.
                loadTopics();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // 只有空白字符时清空输入
            if (StringUtil.isBlank(editable.toString())) {
                // Only text that is blank but not empty is cleared. The setText("") call re-enters
                // this watcher with length 0, so the length check ends the recursion.
                if (editable.toString().length() > 0) {
                    searchInput.setText("");
                }
            }
            clearButton.setVisibility(StringUtil.isBlank(editable.toString()) ? View.GONE : View.VISIBLE);
        }
    };

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                DLOG.debug(getViewName(), "获取焦点");
            } else {
                DLOG.debug(getViewName(), "失去焦点");
            }
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false leaves the editor action to the default handling.
            return false;
        }
    };

    @Override
    public String getViewName() {
        return ChooseTopicProductAndCreateView.class.getSimpleName();
    }

    final void loadTopics() {
        if (!StringUtil.isBlank(keyword)) {
            // The keyword is copied at send time so the reply can be compared with the input at
            // reply time. If "ab" is sent and the user has since typed "abc", the "ab" reply is
            // ignored.
            final String requestKeyword = keyword;
            API_Discover.search(keyword, 1, 0, 50, new JSONResponse() {
                @Override
                public void onResponse(JSONObject json, int errorCode, String message, boolean hasNextPage) {
                    // Only the reply for the keyword still in the input may update the list.
                    if (requestKeyword.equals(keyword)) {
                        searchCallback.onResponse(json, errorCode, message, hasNextPage);
                    }
                }
            });
        }
    }

    JSONResponse searchCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject json, int errorCode, String message, boolean hasNextPage) {
            // On any nonzero error code, the list and the header keep their previous state.
            if (errorCode == 0) {
                ArrayList<TopicBean> topicBeans = TopicBean.parseList(json.optJSONArray("list"));
                ArrayList<ListStateItem> topics = new ArrayList<ListStateItem>();
                if (topicBeans != null) {
                    for (TopicBean bean : topicBeans) {
                        // Only beans whose type is 0, 1 or 2 become list rows; the others are
                        // dropped.
                        if (bean.type == 0 || bean.type == 1 || bean.type == 2) {
                            topics.add(new ListStateItem(bean, BaseBeanAdapter.BBItemType.TOPIC.ordinal()));
                        }
                    }
                }
                topicAdapter.clearItems();
                topicAdapter.addItems(topics);
                topicAdapter.notifyDataSetInvalidated();
                try {
                    // An exact, case-sensitive match on the first row chooses showCreateOption;
                    // anything else chooses searchTopics. With keyword "Dune", a first title of
                    // "Dune" sets the header to ""; "Dune 2" or an empty result shows "Dune" in
                    // the header.
                    if (topics == null || topics.size() <= 0 || keyword == null
                            || !keyword.equals(((TopicBean) topics.get(0).data).title)) {
                        searchTopics();
                    } else {
                        // 第一个结果的标题与关键词相同时不再提供创建项
                        showCreateOption();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    public void searchTopics() {
        // Reads the input directly rather than keyword, so the header always mirrors the visible
        // text.
        String txtName = searchInput.getText().toString().trim();
        createHeader.setData(txtName, 0, null);
    }

    public void showCreateOption() {
        createHeader.setData("", 0, null);
    }

    public void refreshList() {
        topicAdapter.clearItems();
        topicAdapter.addItems(items);
        topicAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_search_keyword_button:
                searchInput.setText("");
                break;
        }
    }

    View.OnClickListener createClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Rapid repeat taps are ignored, which keeps one tap from sending several create
            // requests.
            if (!ClickUtil.isFastClick()) {
                final LoadingDialog dialog = new LoadingDialog(getContext(), RT.getString(R.string.submit_creating_new_work));
                // Not cancelable, so the dialog stays until the reply dismisses it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                API_Topic.createTopic(keyword, 0, new JSONResponse() {
                    @Override
                    public void onResponse(JSONObject result, int errorCode, String message, boolean cache) {
                        dialog.dismiss();
                        // 802 也按成功处理
                        if (errorCode == 0 || errorCode == 802) {
                            TopicBean topic = new TopicBean();
                            topic.title = keyword;
                            topic.id = result.optInt("topicid");
                            selectTopic(topic);
                        }else{
                            ToastHelper.show(errorCode == 801 ? "创建新作品失败" : message);
                        }
                    }
                });
                
            }
        }
    };

    /**
     * The listener is nulled before close, so a second call does nothing.
     */
    public void selectTopic(TopicBean topic) {
        if (topicListener != null) {
            topicListener.onTopicChosen(topic);
            topicListener = null;
            close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // adapterView.getAdapter() includes the header, so position maps straight to the
            // tapped row. The header row yields no TopicBean and is skipped.
            ListStateItem object = (ListStateItem) adapterView.getAdapter().getItem(position);
            if (object != null && object.data != null && (object.data instanceof TopicBean)) {
                selectTopic((TopicBean) object.data);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onDestroyView() {
        return super.onDestroyView();
    }
}
