/*
 * Screen for editing a post's category tag and topics. A single tag is picked from a server list,
 * and picking it loads up to 20 recommended topics, which the user can add to a multi-topic
 * selection of at most five, alongside one separate topic picked on another screen. Initial values
 * arrive in viewParam.data1 and are each consumed once. onShow fetches tags, showTags preselects
 * the initial tag and fires tagSelectListener, which calls loadTopicsForTag, and its response
 * reaches showRecommendTopics, where pending topics are merged. Tapping Done hands selectedTag,
 * selectedTopics and selectedTopic to the listener from viewParam.data.
 */
package com.melmerel.android.view.publish;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.dialog.LoadingDialog;
import com.melmerel.android.logic.api.API_Tag;
import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.search.ChooseTopicProductAndCreateView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

/**
 * 编辑发布页面的产品标签/品类
 * 
 */
public class EditPublishTagClassView extends BaseView implements
		View.OnClickListener {

	/**
	 * Upper bound checked by addSelectedTopic: once selectedTopics holds five entries, a further
	 * add is refused with a toast.
	 */
	final int maxTopics = 5;

	/**
	 * Called on Done with a one-element tag list, the multi-topic selection (null if never filled
	 * since the last tag change) and a list holding the single topic, or null when none is set.
	 */
	public interface OnTagclassEditListener {
		public void onTagClassEdited(ArrayList<TagBean> tags,
				ArrayList<TopicBean> selectedTopics, ArrayList<TopicBean> topics);
	}

	private View headerView;
	private ImageView backIcon;
	private TextView leftText;
	private TextView doneText;
	private ImageView leftIcon;
	private LinearLayout leftLayout;
	private TextView hintText;
	private TagCells topTagCells;
	private RelativeLayout topicLayout;
	private TextView topicHintText;
	private TextView topicLabelText;
	private RelativeLayout selectedTopicLayout;
	private TextView titleView;
	private TextView selectedTopicText;
	private TextView subtitleView;
	TagCells selectedTopicCells;
	EditText inputEdit;
	private TagCells recommendCells;
	private RelativeLayout bottomLayout;
	private LinearLayout topLayout;
	private ScrollView scrollContainer;
	private View dividerView;

	private ImageView addTopicIcon;

	private ImageView clearTopicIcon;

	/**
	 * Must be non-null for Done to succeed; set or cleared only through tagSelectListener.
	 */
	TagBean selectedTag;
	TopicBean selectedTopic;
	/**
	 * Null until the first add, and reset to null on every tag change, so consumers must handle
	 * null.
	 */
	ArrayList<TopicBean> selectedTopics;

	/**
	 * Taken from viewParam.data in init; when it is null, Done does nothing and the view stays
	 * open.
	 */
	EditPublishTagClassView.OnTagclassEditListener listener;

	public EditPublishTagClassView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "EditPublishTagClassView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {

		setContentView(R.layout.publish_reocmmend_view);
		bindViews();

		doneText.setText("完成");
		doneText.setVisibility(View.VISIBLE);
		doneText.setOnClickListener(this);

		inputEdit.setOnEditorActionListener(editorActionListener);

		topTagCells.setSelectable(true);
		topTagCells.setOnItemSelectListener(tagSelectListener);
		recommendCells.setOnTagClickListener(recommendClickListener);
		selectedTopicCells.setTagviewBuilder(tagViewBuilder);
		selectedTopicCells.setOnTagClickListener(this.selectedClickListener);

		selectedTopicText.setOnClickListener(this);
		clearTopicIcon.setOnClickListener(this);

		// With a translucent status bar, both this view and the first child of the activity's
		// content view are marked to fit system windows, so content is laid out below the status
		// bar.
		if (UiUtil.isTranslucentStatusBar()) {

			this.setFitsSystemWindows(true);
			ViewGroup mContentView = (ViewGroup) ((Activity) this.getContext())
					.getWindow().getDecorView()
					.findViewById(Window.ID_ANDROID_CONTENT);
			mContentView.getChildAt(0).setFitsSystemWindows(true);
		}

		// The three initial lists are read here, before onShow and showTags consume them; a
		// missing or malformed data1 is swallowed and leaves all three null, so the screen starts
		// empty.
		listener = (EditPublishTagClassView.OnTagclassEditListener) viewParam.data;
		try {
			Object[] objs = (Object[]) viewParam.data1;
			initialTags = (ArrayList<TagBean>) objs[0];
			initialTopics = (ArrayList<TopicBean>) objs[1];
			pendingTopics = (ArrayList<TopicBean>) objs[2];
		} catch (Exception e) {
		}
		refresh();
	}

	/**
	 * Any tag change, select or deselect, discards the multi-topic selection and typed text,
	 * because recommendations belong to one tag; deselecting shows empty recommendations, though
	 * pending topics are still merged there.
	 */
	TagCells.OnItemSelectListener tagSelectListener = new TagCells.OnItemSelectListener() {

		@Override
		public void onItemSelect(TagCells cells, View view, int position, TagObj obj) {
			selectedTopics = null;
			selectedTopicCells.clearTags();
			selectedTopicCells.setVisibility(View.GONE);
			inputEdit.setText("");
			hideSoftInput(new View[] { inputEdit });

			if (obj.selected) {
				selectedTag = (TagBean) obj.data;
				loadTopicsForTag();
			} else {
				selectedTag = null;
				showRecommendTopics(null);
			}
		}
	};

	/**
	 * A cast failure on the chip data is swallowed, so a non-topic chip is ignored.
	 */
	TagOnClickListener recommendClickListener = new TagOnClickListener() {

		@Override
		public void onTagClick(TagObj obj, TextView v, int position) {
			try {
				TopicBean topic = (TopicBean) obj.data;
				addSelectedTopic(topic);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Removes by the same position from the chip list and selectedTopics; this relies on both
	 * being in the same order, which holds because chips are always rebuilt from selectedTopics.
	 */
	TagOnClickListener selectedClickListener = new TagOnClickListener() {

		@Override
		public void onTagClick(TagObj obj, TextView v, int position) {
			try {
				ArrayList<TagObj> list = selectedTopicCells.getTags();
				list.remove(position);
				selectedTopics.remove(position);
				selectedTopicCells.setTags(list);
				selectedTopicCells.setVisibility(list.size() > 0 ? View.VISIBLE
						: View.GONE);
			} catch (Exception e) {
			}

		}
	};

	/**
	 * Builds the removable chips of the selected-topic area; the dp sizes are converted once, when
	 * this builder is created.
	 */
	TagCells.TagviewBuilder tagViewBuilder = new TagCells.TagviewBuilder() {

		int itemHeight = PhoneUtil.dip2px(30, EditPublishTagClassView.this
				.getContext());
		int itemSpacing = PhoneUtil.dip2px(7, EditPublishTagClassView.this
				.getContext());
		int leftMargin = PhoneUtil.dip2px(6, EditPublishTagClassView.this
				.getContext());
		int itemPadding = PhoneUtil.dip2px(10, EditPublishTagClassView.this
				.getContext());

		@Override
		public int getTagHeight() {
			return itemHeight;
		}

		@Override
		public TextView createTagView(int position) {
			TextView tv = new TextView(EditPublishTagClassView.this.getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tv.setTextColor(0xFF333333);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine();
			tv.setCompoundDrawablePadding(itemSpacing);
			tv.setPadding(itemPadding, 0, itemPadding, 0);
			tv.setBackgroundResource(R.drawable.pet_topic_labels_bg);

			return tv;
		}

		@Override
		public void onTagLayout(TextView hostView, int position, int left, int top, int right,
				int bottom) {

		}

		// Returns the horizontal space the chip takes: leftMargin + text width + both paddings +
		// itemSpacing. At density 2 with 60px of text: 12 + 60 + 20 + 20 + 14 = 126.
		@Override
		public int bindTagView(TextView hostView, TagObj tag, int leftPosition) {

			hostView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.pet_topic_delete_icon, 0);
			int left = leftMargin;
			hostView.setText(tag.text);

			left += (int) (hostView.getPaint().measureText(tag.text)
					+ hostView.getPaddingLeft() + hostView.getPaddingRight());

			left += itemSpacing;
			return left;
		}
	};

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent toast) {
			// Only the IME Done action with non-empty trimmed text creates a topic; isFastClick
			// guards against double submission while the non-cancelable dialog is up.
			if (actionId == EditorInfo.IME_ACTION_DONE) {

				String tag = v.getText().toString().trim();

				if (!TextUtils.isEmpty(tag)) {

					if (!ClickUtil.isFastClick()) {
						final LoadingDialog loadingDialog = new LoadingDialog(
								EditPublishTagClassView.this.getContext(),
								RT.getString(R.string.dialog_wait));
						loadingDialog.setCancelable(false);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.show();

						final String topicName = tag;
						// Topics are created with type 3, the same type loadTopicsForTag keeps
						// among recommendations.
						API_Topic.createTopic(tag, 3,
								new JSONResponse() {

									@Override
									public void onResponse(JSONObject arg0,
											int code, String arg2, boolean arg3) {

										loadingDialog.dismiss();

										// Codes 0 and 802 are both handled as success: a local
										// TopicBean is built from the typed title and the
										// response's topicid (optInt gives 0 if absent) and added
										// like a tapped recommendation.
										if (code == 0 || code == 802) {

											TopicBean topic = new TopicBean();
											topic.title = topicName;
											topic.id = arg0.optInt("topicid");
											addSelectedTopic(topic);
											inputEdit.setText("");
											hideSoftInput(new View[] { inputEdit });

										} else {

											// Code 801 shows a fixed message; any other failure
											// shows the server's message.
											ToastHelper
													.show(code == 801 ? "创建标签失败"
															: arg2);
										}
									}
								});
					}
				}
			}
			// Returning false lets the editor's default handling of the action run as well.
			return false;
		}
	};

	/**
	 * Looks views up in the layout set by setContentView, so it must run after that call.
	 */
	private void bindViews() {
		headerView = findViewById(R.id.layout_title_back);
		backIcon = ((ImageView) findViewById(R.id.iv_title_back));
		leftText = ((TextView) findViewById(R.id.tv_title_desc));
		doneText = ((TextView) findViewById(R.id.tv_subtitle));
		leftIcon = ((ImageView) findViewById(R.id.iv_subtitle));
		leftLayout = ((LinearLayout) findViewById(R.id.title_text));
		hintText = ((TextView) findViewById(R.id.tv_pub_all_recommend_description));
		topTagCells = ((TagCells) findViewById(R.id.tagcell));
		topicLayout = ((RelativeLayout) findViewById(R.id.rl_put_topic));
		topicHintText = ((TextView) findViewById(R.id.tv_center));
		topicLabelText = ((TextView) findViewById(R.id.tv_put_topic));
		selectedTopicText = ((TextView) findViewById(R.id.tv_pub_product_show));
		selectedTopicLayout = ((RelativeLayout) findViewById(R.id.rl_pub_product_layout));
		titleView = ((TextView) findViewById(R.id.tv_class_show));
		subtitleView = ((TextView) findViewById(R.id.tv_pub_topic_show));
		selectedTopicCells = ((TagCells) findViewById(R.id.tc_pub_tags_item));
		inputEdit = ((EditText) findViewById(R.id.et_pub_tags_input));
		recommendCells = ((TagCells) findViewById(R.id.tc_tag_cells));
		bottomLayout = ((RelativeLayout) findViewById(R.id.rl_pub_recommend_tag));
		topLayout = ((LinearLayout) findViewById(R.id.ll_edit_pet_layout));
		scrollContainer = ((ScrollView) findViewById(R.id.sv_pub_tags_scroll));
		dividerView = findViewById(R.id.view_divider);

		addTopicIcon = ((ImageView) findViewById(R.id.iv_selected_topic_add));
		clearTopicIcon = ((ImageView) findViewById(R.id.iv_selected_topic_delete));

	}

	/**
	 * Initial selections from data1; each is set to null once applied so later onShow or tag
	 * responses do not apply it again.
	 */
	ArrayList<TagBean> initialTags;
	ArrayList<TopicBean> initialTopics;
	ArrayList<TopicBean> pendingTopics;

	/**
	 * Tags are re-fetched on every show. On the first show the initial single topic is applied; on
	 * later shows initialTopics is null, so the single topic is cleared.
	 */
	@Override
	public void onShow() {
		super.onShow();
		API_Tag.getTagList(tagsCallback, true);
		try {
			if (initialTopics != null && initialTopics.size() > 0) {
				setSelectedTopic(this.initialTopics.get(0));
				initialTopics = null;
			} else {
				setSelectedTopic(null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Cached responses are ignored; only the network response reaches showTags, even on failure
	 * with tags null, which then shows just the initial tag, if any.
	 */
	JSONResponse tagsCallback = new JSONResponse() {

		@Override
		public void onResponse(JSONObject result, int errCode, String msg,
				boolean isCache) {
			ArrayList<TagBean> tags = null;
			if (result != null && errCode == 0) {
				try {

					JSONArray array = result.optJSONArray("tags");
					tags = TagBean.parseList(array);
				} catch (Exception e) {
					
				}
			}
			if (!isCache) {
				showTags(tags);

			}
		}
	};

	/**
	 * The initial tag is matched by id and marked selected. Outside debug the loop stops once more
	 * than 7 chips exist, so 10 tags give 8 chips; an initial tag not among them is prepended as a
	 * ninth. The select listener is then called directly so its topics load.
	 */
	private void showTags(ArrayList<TagBean> tags) {

		TagBean tag = null;
		if (initialTags != null && initialTags.size() > 0) {
			tag = initialTags.get(0);
			initialTags = null;
		}

		ArrayList<TagObj> tagobjs = new ArrayList<TagObj>();
		TagObj selectedObj = null;
		if (tags != null) {
			for (TagBean e : tags) {
				if (tag != null && tag.id == e.id) {
					selectedObj = new TagObj(0, e.title, true, e);
					tagobjs.add(selectedObj);
				} else
					tagobjs.add(new TagObj(0, e.title, false, e));

				if (!RT.debug && tagobjs.size() > 7)
					break;
			}
		}

		if (tag != null && selectedObj == null) {
			selectedObj = new TagObj(0, tag.title, true, tag);
			tagobjs.add(0, selectedObj);
		}

		topTagCells.setTags(tagobjs);
		if (selectedObj != null && tag != null)
			tagSelectListener.onItemSelect(topTagCells, null, 0, selectedObj);
	}

	/**
	 * Null entries are skipped; used together with contains so two beans with the same id count as
	 * duplicates.
	 */
	private boolean hasTopicWithId(ArrayList<TopicBean> topics, int id) {
		if (topics != null && topics.size() > 0)
			for (TopicBean tb : topics) {
				if (tb != null && tb.id == id)
					return true;
			}
		return false;
	}

	/**
	 * A null topic only re-renders the chips, and a duplicate is silently ignored; at the limit
	 * the method returns before re-rendering.
	 */
	private void addSelectedTopic(TopicBean topic) {
		ArrayList<TagObj> tagobjs = new ArrayList<TagObj>();
		if (selectedTopics == null)
			selectedTopics = new ArrayList<TopicBean>();

		if (topic != null) {
			if (!selectedTopics.contains(topic)
					&& !hasTopicWithId(selectedTopics, topic.id)) {

				if (selectedTopics.size() >= maxTopics) {
					ToastHelper.show("最多可添加" + maxTopics + "个标签哦~");
					return;
				}

				selectedTopics.add(topic);
			}
		}

		for (TopicBean e : selectedTopics)
			tagobjs.add(new TagObj(0, e.title, false, e));
		selectedTopicCells.setTags(tagobjs);
		selectedTopicCells.setVisibility(tagobjs.size() > 0 ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * selectedTag must be non-null here. Up to 50 topics are requested; only type 3 topics are
	 * kept, at most 20.
	 */
	final void loadTopicsForTag() {

		final int tagId = selectedTag.id;

		API_Tag.getTagTopics(tagId, 0, 50, new JSONResponse() {

			// Once one response has been parsed and shown, any later callback for this request is
			// dropped.
			boolean finished = false;

			@Override
			public void onResponse(JSONObject result, int errCode, String msg,
					boolean isCache) {
				if (finished)
					return;

				// ignore responses for a tag that is no longer selected
				if (selectedTag != null && selectedTag.id != tagId)
					return;

				ArrayList<TopicBean> topics = new ArrayList<TopicBean>();

				// A failed response shows nothing and leaves finished false, so previous
				// recommendations stay on screen.
				if (result != null && errCode == 0) {
					try {

						JSONArray array = result.optJSONArray("topics");
						ArrayList<TopicBean> list = TopicBean
								.parseList(array);
						if (list != null)
							for (TopicBean tb : list) {

								if (tb.type == 3) {
									topics.add(tb);
									if (topics.size() >= 20)
										break;
								}
							}

						showRecommendTopics(topics);

						finished = true;

					} catch (Exception e) {
						showRecommendTopics(null);
					}
				}
			}
		}, true);
	}

	/**
	 * Outside debug the check follows the add, so 30 topics give 21 chips. Pending topics are
	 * merged once, here, after tagSelectListener has reset the selection, so they survive the
	 * reset.
	 */
	private void showRecommendTopics(ArrayList<TopicBean> topics) {

		ArrayList<TagObj> cellobjs = new ArrayList<TagObj>();

		if (topics != null) {
			for (TopicBean e : topics) {
				cellobjs.add(new TagObj(0, e.title, false, e));

				if (!RT.debug && cellobjs.size() > 20)
					break;
			}
		}

		recommendCells.setTags(cellobjs);

		if (pendingTopics != null && pendingTopics.size() > 0) {

			addTopicsToSelection(pendingTopics);
			pendingTopics = null;
		}
	}

	/**
	 * Uses the same duplicate rules as addSelectedTopic but stops silently, without a toast, once
	 * its size check trips.
	 */
	private void addTopicsToSelection(ArrayList<TopicBean> topics) {

		ArrayList<TagObj> tagobjs = new ArrayList<TagObj>();
		if (selectedTopics == null)
			selectedTopics = new ArrayList<TopicBean>();

		if (topics != null) {

			for (TopicBean topic : topics) {
				if (topic != null) {
					if (!selectedTopics.contains(topic)
							&& !hasTopicWithId(selectedTopics, topic.id)) {
						if (selectedTopics.size() > maxTopics) {
							break;
						}

						selectedTopics.add(topic);
					}
				}
			}
		}
		for (TopicBean e : selectedTopics)
			tagobjs.add(new TagObj(0, e.title, false, e));
		selectedTopicCells.setTags(tagobjs);
		selectedTopicCells.setVisibility(tagobjs.size() > 0 ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onClick(View v) {

		// Debounces every click this view handles.
		if (ClickUtil.isFastClick())
			return;

		switch (v.getId()) {

		case R.id.tv_pub_product_show:

			// The topic picked on the chooser screen becomes the single selected topic.
			ViewGT.openChooseProductTopic(getController(),
					new ChooseTopicProductAndCreateView.ChooseTopicProductListener() {

						@Override
						public void onTopicChosen(TopicBean topic) {
							try {
								setSelectedTopic(topic);
							} catch (Exception e) {
							}
						}
					});

			break;

		case R.id.iv_selected_topic_delete:

			setSelectedTopic(null);
			break;

		case R.id.tv_subtitle:

			// A tag is mandatory; the topics are optional and may be passed as null.
			if (selectedTag == null) {

				ToastHelper.show("必须选择一个品类");
				return;
			}

			if (listener != null) {

				ArrayList<TagBean> tags = new ArrayList<TagBean>();
				tags.add(selectedTag);

				ArrayList<TopicBean> topics = null;

				if (selectedTopic != null) {
					topics = new ArrayList<TopicBean>();
					topics.add(selectedTopic);
				}

				listener.onTagClassEdited(tags, selectedTopics, topics);

				// The view closes only after the listener has been notified.
				close();
			}

			break;

		}

	}

	/**
	 * Keeps the add and clear icons mutually exclusive: add shows when no topic is set, clear
	 * shows when one is.
	 */
	private void setSelectedTopic(TopicBean topic) {
		if (topic != null) {

			selectedTopic = topic;
			selectedTopicText.setText(selectedTopic.title);
			addTopicIcon.setVisibility(View.GONE);
			clearTopicIcon.setVisibility(View.VISIBLE);
		} else {

			selectedTopic = null;
			selectedTopicText.setText("");
			addTopicIcon.setVisibility(View.VISIBLE);
			clearTopicIcon.setVisibility(View.GONE);
		}
	}

}
