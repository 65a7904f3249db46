/*
 * Shows a topic picker with a search box. When shown, it loads a topic list into a cached field.
 * Typing a non-blank keyword replaces the visible rows with search results, and clearing the box
 * brings back the cached list. A header row above the list echoes the trimmed input and, when
 * tapped, creates a topic from the keyword. Tapping a row and a successful create both end in
 * selectTopic, which hands the topic once to the listener passed in the view parameters and closes
 * the view. The response handlers rely on the adapter and header built in init.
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
import com.melmerel.android.adapter.BaseBeanAdapter.BBItemType;
import com.melmerel.android.dialog.LoadingDialog;
import com.melmerel.android.logic.api.API_Discover;
import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.header.TopicCreateHeader;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class ChooseTopicAndCreateView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View titleBar;
	private RelativeLayout searchPanel;
	private RelativeLayout emptyLayout;
	private ListView listView;
	ImageView clearButton;
	EditText searchInput;
	private TextView createButton;
	private LinearLayout hintLayout;
	private PtrListLayout pullLayout;
	BaseBeanAdapter adapter;

	@Override
	public String getViewName() {
		return "ChooseTopicAndCreateView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	public ChooseTopicAndCreateView(Context context, ViewParam param) {
		super(context, param);
	}

	/**
	 * List header that mirrors the current input and starts topic creation when tapped.
	 */
	TopicCreateHeader header;
	/**
	 * Topic list from the latest successful loadTopics reply; it stays null until one arrives and
	 * is shown again whenever the search box is cleared.
	 */
	ArrayList<ListStateItem> items;

	private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		clearButton = (ImageView) findViewById(R.id.clear_button);
		searchInput = (EditText) findViewById(R.id.et_search);
		searchPanel = (RelativeLayout) findViewById(R.id.et_search_layout);
		createButton = (TextView) findViewById(R.id.tv_search);
		hintLayout = (LinearLayout) findViewById(R.id.contact_header_layout);
		listView = (ListView) findViewById(R.id.listview_xlistview);
		pullLayout = (PtrListLayout) findViewById(R.id.listview);
		emptyLayout = (RelativeLayout) findViewById(R.id.iv_empty);
	}

	@Override
	public void init() {
		setContentView(R.layout.view_search);
		initViews();
		getController().register(this);
		clearButton.setVisibility(View.GONE);
		this.searchInput.setOnEditorActionListener(this.editorActionListener);
		this.searchInput.setOnFocusChangeListener(this.focusListener);
		this.searchInput.addTextChangedListener(this.searchWatcher);
		clearButton.setOnClickListener(this);
		createButton.setOnClickListener(this);

		// Only a ChooseTopicListener in the view parameters is kept; without one, choosing a topic
		// does nothing and the view stays open.
		if (super.viewParam.data != null && super.viewParam.data instanceof ChooseTopicListener)
			listener = (ChooseTopicListener) super.viewParam.data;

		header = new TopicCreateHeader(getContext());
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		listView.addHeaderView(header);
		header.setOnClickListener(headerClickListener);

		adapter = new BaseBeanAdapter(getContext());
		adapter.ownerView = this;
		listView.setAdapter(adapter);
		// Because of the header, the adapter seen in onItemClick wraps this one, so positions
		// there include the header row.
		listView.setOnItemClickListener(new OnItemClickProxy(this));
		pullLayout.setPullHandler(pullHandler);
		// Both pull directions are off, and pullHandler also refuses to start a refresh.
		pullLayout.setPullEnabled(false, false);

		refresh();
	}

	@Override
	public void onShow() {
		// The second argument is true only while no data has been loaded yet.
		API_Topic.loadTopics(topicsResponse, !isDataLoaded());
		super.onShow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_button:
			// Clearing the text fires searchWatcher, which drops the keyword and restores the
			// cached list.
			searchInput.setText("");
			break;
		case R.id.tv_search:
			// This button closes the view without choosing a topic.
			close();
			break;
		}
	}

	public interface ChooseTopicListener {
		public void onTopicChosen(TopicBean topic);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Rows without a TopicBean payload are skipped, and any exception from the lookup or
			// cast is ignored.
			ListStateItem item = (ListStateItem) parent.getAdapter().getItem(position);
			if (item != null && item.data != null && item.data instanceof TopicBean) {
				selectTopic((TopicBean) item.data);
			}
		} catch (Exception e) {
		}
	}

	ChooseTopicListener listener;

	public void selectTopic(TopicBean topic) {
		// The listener is cleared after its first call, so a second tap or a late create reply
		// cannot deliver another topic.
		if (listener != null) {
			listener.onTopicChosen(topic);
			listener = null;
			this.close();
		}
	}

	TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Input is trimmed, so "  ab " searches for "ab" and whitespace-only input counts as
			// empty.
			String key = s.toString().trim();
			if (TextUtils.isEmpty(key)) {
				keyword = null;
				// Empty input shows the cached topic list again.
				refreshList();
			} else {
				keyword = key;
				searchTopics();
			}
			// The header is updated on every change, including when the box is cleared.
			refreshHeader();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// input made only of whitespace is cleared
			if (StringUtil.isBlank(s.toString())) {
				if (s.toString().length() > 0) {
					// Setting the text here fires the watcher again with empty text, which resets
					// the keyword, restores the list and hides the clear button.
					searchInput.setText("");
				}
			}
			clearButton.setVisibility(StringUtil.isBlank(s.toString()) ? View.GONE : View.VISIBLE);
		}
	};
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Focus changes are only logged.
				DLOG.debug("ChooseTopicAndCreateView", "获取焦点");
			} else {
				DLOG.debug("ChooseTopicAndCreateView", "失去焦点");
			}
		}
	};
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false leaves the IME action to default handling; no search starts from the
			// keyboard action.
			return false;
		}
	};

	CodePullHandler pullHandler = new CodePullHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Refresh never starts, so pull gestures have no effect.
			return false;
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {

		}

		@Override
		public void onLoadMore(LoadMoreContainer loadMoreContainer) {

		}
	};

	JSONResponse topicsResponse = new JSONResponse() {

		@Override
		public void onResponse(JSONObject data, int code, String desc, boolean incache) {
			if (code == 0) {
				ArrayList<TopicBean> list = TopicBean.parseList(data.optJSONArray("topics"));
				ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
				if (list != null) {
					for (TopicBean bean : list) {
						items.add(new ListStateItem(bean, BBItemType.TOPIC.ordinal()));
					}
				}
				// The first successful response becomes the list, and later responses replace its
				// contents.
				if (ChooseTopicAndCreateView.this.items == null)
					ChooseTopicAndCreateView.this.items = items;
				else {
					ChooseTopicAndCreateView.this.items.clear();
					ChooseTopicAndCreateView.this.items.addAll(items);
				}
				refreshList();
			}
		}

	};
	JSONResponse searchResponse = new JSONResponse() {

		@Override
		public void onResponse(JSONObject data, int code, String desc, boolean incache) {
			if (code == 0) {
				// Search replies carry topics under "list", not under "topics" as in the full
				// list.
				ArrayList<TopicBean> list = TopicBean.parseList(data.optJSONArray("list"));
				ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
				if (list != null) {
					for (TopicBean bean : list) {
						items.add(new ListStateItem(bean, BBItemType.TOPIC.ordinal()));
					}
				}

				// Results go straight into the adapter and leave items untouched, so the cached
				// list is still there when the input is cleared.
				adapter.clearItems();
				adapter.addItems(items);
				adapter.notifyDataSetInvalidated();
			}
		}
	};

	final void searchTopics() {
		if (!StringUtil.isBlank(keyword)) {
			final String requestKeyword = keyword;
			API_Discover.search(keyword, 1, 1, 50, new JSONResponse() {
				@Override
				public void onResponse(JSONObject data, int code, String desc, boolean incache) {
					// Only the reply for the keyword still in the input may update the list.
					if (requestKeyword.equals(keyword)) {
						searchResponse.onResponse(data, code, desc, incache);
					}
				}
			});
		}
	}

	public void refreshList() {
		adapter.clearItems();
		// Shows the cached list and drops any search results on screen.
		adapter.addItems(items);
		adapter.notifyDataSetInvalidated();
	}

	String keyword;

	public void refreshHeader() {
		String text = searchInput.getText().toString().trim();
		// Runs after every text change, so the header always shows the trimmed input.
		header.setData(text, 0, null);
	}

	View.OnClickListener headerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that ClickUtil reports as fast repeats are ignored, so a double tap starts only
			// one create request.
			if (!ClickUtil.isFastClick()) {
				final LoadingDialog dialog = new LoadingDialog(getContext(), RT.getString(R.string.positive_loading_messages));
				// The user cannot dismiss the dialog, so it stays up until the reply arrives and
				// closes it.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				API_Topic.createTopic(keyword, 0, new JSONResponse() {

					@Override
					public void onResponse(JSONObject data, int code, String desc, boolean incache) {
						dialog.dismiss();
						// Codes 0 and 802 both count as success; the topic is built from the
						// keyword and the returned topicid.
						if (code == 0 || code == 802) {
							TopicBean bean = new TopicBean();
							bean.title = keyword;
							bean.id = data.optInt("topicid");
							selectTopic(bean);
						} else {
							// Code 801 shows a fixed failure message; any other code shows the
							// server's description.
							ToastHelper.show(code == 801 ? "创建话题失败" : desc);
						}
					}
				});
			}
		}
	};

}
