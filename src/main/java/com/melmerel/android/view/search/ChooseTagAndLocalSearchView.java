/*
 * Lets the user pick a tag from a list fetched over the API. All tags are shown as tappable cells.
 * While the search field holds text, tags whose title contains it are listed in place of the
 * cells. onShow requests the list, and responseHandler stores it, rebuilds the cells and reapplies
 * the current filter, or shows an empty or error state. Tapping an error state requests the list
 * again through onShow. A tag chosen from either the cells or the list goes through onTagChosen,
 * which notifies the listener once and closes the view.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.melmerel.android.R;
import com.melmerel.android.logic.api.API_Tag;
import com.melmerel.android.logic.bean.TagBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.BounceScrollView;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

public class ChooseTagAndLocalSearchView extends BaseView implements
		OnClickListener, OnItemClickListener {

	private View								titleBar;
	ImageView									clearButton;
	EditText									searchInput;
	private RelativeLayout						searchBar;
	private TextView							cancelButton;
	private LinearLayout						contentLayout;
	private ListView							resultList;
	PtrListLayout								refreshLayout;
	private TagCells							tagCells;
	private BounceScrollView					tagScroll;
	private RelativeLayout						rootLayout;

	/**
	 * Null when nothing has loaded or the response held no tags; filterTags and bindTagCells then
	 * treat it as having no tags.
	 */
	ArrayList<TagBean>							allTags;
	LocalSearchTagAdapter						adapter;

	/**
	 * Cleared after the first selection, so a second quick tap neither notifies nor closes again.
	 */
	ChooseTagListener							listener;

	public ChooseTagAndLocalSearchView(Context actContext, ViewParam param) {
		super(actContext, param);
	}

	public static interface ChooseTagListener {

		public void onTagSelected(TagBean tag);

	}

	private void findViews() {
		titleBar = (View)this.findViewById(R.id.title_bar);
		clearButton = (ImageView)this.findViewById(R.id.search_clear_button);
		searchInput = (EditText)this.findViewById(R.id.search_input);
		searchBar = (RelativeLayout)this.findViewById(R.id.search_content_layout);
		cancelButton = (TextView)this.findViewById(R.id.search_cancel_button);
		contentLayout = (LinearLayout)this.findViewById(R.id.content_layout);
		resultList = (ListView)this.findViewById(R.id.search_result_list);
		refreshLayout = (PtrListLayout)this
				.findViewById(R.id.search_result_list_refresh_layout);
		tagCells = (TagCells)this.findViewById(R.id.custom_layout_1);
		tagScroll = (BounceScrollView)this.findViewById(R.id.search_tag_cells_scroll_view);
		rootLayout = (RelativeLayout)this.findViewById(R.id.root_view_layout);
	}

	/**
	 * Matches by case-sensitive substring and keeps the original order. For example, "ca" matches
	 * "cat" and "Vacation" but not "Car".
	 */
	ArrayList<TagBean> filterTags(String keyword) {
		ArrayList<TagBean> list = new ArrayList<TagBean>();
		if (allTags != null) {
			for (TagBean tag : allTags) {
				if (tag.title.contains(keyword)) {
					list.add(tag);
				}
			}
		}
		return list;
	}

	/**
	 * With no listener, choosing a tag neither notifies anyone nor closes the view.
	 */
	public void onTagChosen(TagBean tag) {
		if (listener != null) {
			listener.onTagSelected(tag);
			listener = null;
			close();
		}
	}

	/**
	 * Only states other than Loading and Empty trigger a reload, so tapping the error states
	 * retries.
	 */
	@Override
	public void onContentStateClick(
			ContentStateType contentStateOnContentStateChanged,
			View contentViewOnContentStateChanged) {
		super.onContentStateClick(contentStateOnContentStateChanged,
				contentViewOnContentStateChanged);
		if (contentStateOnContentStateChanged != ContentStateType.Loading
				&& contentStateOnContentStateChanged != ContentStateType.Empty)
			onShow();
	}

	/**
	 * The loading overlay covers the first show, or replaces a state overlay already on screen;
	 * otherwise the list refreshes behind the current content. hasShown() is read before
	 * super.onShow().
	 */
	@Override
	public void onShow() {
		if (!hasShown() || isContentStateShown())
			showContentState(ContentStateType.Loading, 0, null);
		API_Tag.getTagList(responseHandler, !hasShown());
		super.onShow();
	};

	@Override
	public String getViewName() {
		return ChooseTagAndLocalSearchView.class.getSimpleName();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	/**
	 * Each cell carries its TagBean as data, which tagClickListener casts back. The filter is
	 * reapplied so typed text still applies after a reload.
	 */
	void bindTagCells() {
		ArrayList<TagObj> array = new ArrayList<TagObj>();
		if (allTags != null) {
			for (TagBean tag : allTags) {
				array.add(new TagObj(0, tag.title, false, tag));
			}
		}
		tagCells.setTags(array);
		applyFilter();
	}

	/**
	 * If the trimmed text is not empty and matches something, the matches replace the cells. Empty
	 * text or no matches clears the list and shows the cells again. For example, "  " trims to
	 * empty and shows the cells.
	 */
	void applyFilter() {
		String keyword = searchInput.getText().toString().trim();
		if (!StringUtil.isEmpty(keyword)) {
			ArrayList<TagBean> filtered = filterTags(keyword);
			if (filtered != null && filtered.size() > 0) {
				adapter.clearItems();
				adapter.addItems(filtered);
				adapter.notifyDataSetInvalidated();
				tagScroll.setVisibility(View.GONE);
				return;
			}
		}
		adapter.clearItems();
		adapter.notifyDataSetInvalidated();
		tagScroll.setVisibility(View.VISIBLE);
	}

	@Override
	public void init() {

		super.setContentView(R.layout.rk_choose_tag_and_search_page_layout);
		findViews();
		// Registers this view so onContentStateClick receives taps on the loading, empty and error
		// states.
		contentStateLayout.setStateListener(this);

		// Hidden until the field has text; the text watcher keeps it in step with the field after
		// that.
		clearButton.setVisibility(View.GONE);
		searchInput.setOnEditorActionListener(editorActionListener);
		searchInput.addTextChangedListener(textWatcher);
		clearButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// The listener is optional; data of any other type is ignored.
		if (viewParam.data != null
				&& viewParam.data instanceof ChooseTagAndLocalSearchView.ChooseTagListener) {
			listener = (ChooseTagAndLocalSearchView.ChooseTagListener) viewParam.data;
		}

		adapter = new LocalSearchTagAdapter(getContext());
		adapter.ownerView = ChooseTagAndLocalSearchView.this;
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new OnItemClickProxy(this));
		// checkCanDoRefresh always returns false, so a pull never starts a refresh.
		refreshLayout.setPullHandler(pullHandler);
		refreshLayout.loadMoreFinish(false, false);
		tagCells.setOnTagClickListener(tagClickListener);
		finishInit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_clear_button:
				// Setting empty text runs the text watcher, which hides this button and reapplies
				// the filter.
				searchInput.setText("");
				break;
			case R.id.search_cancel_button:
				close();
				break;

		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The item comes from the list's adapter; any failure is dropped and no tag is chosen.
			TagBean tag = (TagBean) parent.getAdapter().getItem(position);
			onTagChosen(tag);
		} catch (Exception e) {
		}
	}

	OnEditorActionListener		editorActionListener	= new OnEditorActionListener() {
															public boolean onEditorAction(
																	TextView v,
																	int actionId,
																	KeyEvent event) {
																// Returning false leaves the keyboard action to the
																// default handling.
																boolean handled = false;
																return handled;
															}
														};

	TextWatcher					textWatcher				= new TextWatcher() {

															public void afterTextChanged(
																	Editable s) {
																// When StringUtil.isEmpty calls text empty even
																// though its length is above zero, the field is
																// cleared. This runs the watcher again with a zero
																// length, which stops there.
																if (StringUtil
																		.isEmpty(s.toString())
																		&& s.toString()
																				.length() > 0) {
																	searchInput
																			.setText("");
																}
																clearButton
																		.setVisibility(StringUtil
																				.isEmpty(s
																						.toString()) ? View.GONE
																				: View.VISIBLE);
															}

															public void beforeTextChanged(
																	CharSequence s,
																	int start,
																	int count,
																	int after) {
															}

															public void onTextChanged(
																	CharSequence s,
																	int start,
																	int before,
																	int count) {
																// Filtering runs here, where searchInput already
																// holds the new text that applyFilter reads.
																applyFilter();
															}
														};

	TagOnClickListener			tagClickListener		= new TagOnClickListener() {

															@Override
															public void onTagClick(
																	TagObj tag,
																	TextView textView,
																	int position) {
																// Taps that ClickUtil counts as too fast are
																// ignored, before the cast of tag.data.
																if (ClickUtil
																		.isFastClick())
																	return;
																onTagChosen((TagBean) tag.data);
															}
														};

	final CodePullHandler		pullHandler				= new CodePullHandler() {
															public boolean checkCanDoRefresh(
																	PtrFrameLayout frame,
																	View content,
																	View header) {
																return false;
															}

															public void onRefreshBegin(
																	PtrFrameLayout frame) {
															}

															public void onLoadMore(
																	LoadMoreContainer loadMoreContainer) {
															}
														};

	JSONResponse				responseHandler			= new JSONResponse() {
															public void onResponse(
																	JSONObject json,
																	int code,
																	String codeDesc,
																	boolean fromCache) {
																// The state overlay and refresh indicators are
																// cleared first, whatever the result.
																hideContentState();
																refreshLayout
																		.refreshComplete();
																refreshLayout
																		.loadMoreFinish(false,
																				false);
																if (code == 0) {
																	ArrayList<TagBean> tags = TagBean
																			.parseList(json
																					.optJSONArray("tags"));
																	if (tags != null
																			&& tags.size() > 0) {
																		// Only a non-empty result replaces allTags; on an
																		// error code the earlier tags stay shown.
																		allTags = tags;
																		bindTagCells();
																	} else {
																		allTags = null;
																		bindTagCells();
																		ContentStateType stateType = ContentStateType.Empty;
																		showContentState(stateType,
																				0,
																				null);
																	}
																} else {
																	// Code -2 shows the network error state and any
																	// other non-zero code the load error state. Both can
																	// be tapped to retry.
																	ContentStateType stateType = code == -2 ? ContentStateType.NetErr
																			: ContentStateType.LoadErr;
																	showContentState(stateType,
																			0,
																			null);
																}
															}
														};

	/**
	 * Each row is built in code: a vertical layout with a 42 dp text line and a 1 dp divider under
	 * it. Recycled rows are reused, with child 0 as the text.
	 */
	public class LocalSearchTagAdapter extends RDBaseAdapter<TagBean> {

		int	itemHeight;
		int	dividerHeight;
		int	horizontalPadding;

		public LocalSearchTagAdapter(Context context) {
			super(context);
			// dp sizes are turned into pixels once here for every row.
			itemHeight = PhoneUtil.dip2px(42f, context);
			dividerHeight = PhoneUtil.dip2px(1f, context);
			horizontalPadding = PhoneUtil.dip2px(15f, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (null == convertView) {
				LinearLayout layout = new LinearLayout(this.context);
				view = layout;
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(horizontalPadding, 0, horizontalPadding, 0);

				TextView textView = new TextView(this.context);
				textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
				textView.setTextColor(Color.WHITE);
				layout.addView(textView, LayoutParams.MATCH_PARENT, itemHeight);

				View line = new View(this.context);
				line.setBackgroundColor(0xff272e39);
				layout.addView(line, LayoutParams.MATCH_PARENT, dividerHeight);
			} else
				view = convertView;

			// Any failure is dropped, and a recycled row then keeps its old text.
			try {
				TagBean tag = getItem(position);
				TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
				textView.setText(tag.title);
			} catch (Exception e) {
			}
			return view;
		}
	}
}
