/*
 * Shows the TagBean entries of a column in a horizontally scrolling grid with two rows.
 * Construction inflates the layout, sets up the grid, spacing and TagGridAdapter, hides the more
 * link and keeps the content area hidden. setData rebuilds the wrapped item list from scratch on
 * every call and keeps only TagBean entries. It shows the content only if at least one survives.
 * Grid taps open the item's detail, and the more link, when visible, opens the tag topic screen;
 * both need the Context to be a ViewController.
 */
package com.melmerel.android.view.header;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.melmerel.android.R;
import com.melmerel.android.adapter.TagGridAdapter;
import com.melmerel.android.logic.bean.ColumnBean;
import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.adapter.GridSpacingItemDecoration;
import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewController;

public class HotTagsHeader extends LinearLayout implements View.OnClickListener, ListCell {

	/**
	 * Rebuilt on each setData call: set to null first, then filled only from a non-null column
	 * item list.
	 */
	ArrayList<ListStateItem> items;
	ColumnBean column;

	private TextView titleText, moreText;
	private RecyclerView recyclerView;
	private LinearLayout contentLayout;

	TagGridAdapter tagAdapter;

	public HotTagsHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HotTagsHeader(Context context) {
		super(context);
		initView();
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.headTitleText);
		moreText = (TextView) findViewById(R.id.headMoreText);
		recyclerView = (RecyclerView) findViewById(R.id.gridView);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
	}

	private void initView() {
		// findViews depends on this inflation having attached the children first.
		LayoutInflater.from(getContext()).inflate(R.layout.header_hot_tags, this);
		findViews();
		moreText.setOnClickListener(this);
		moreText.setVisibility(GONE);

		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
		// Horizontal orientation makes the span count 2 the number of rows: positions 0 and 1
		// share the first column, 2 and 3 the second.
		layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		int hSpace = PhoneUtil.dip2px(15f, getContext());
		int vSpace = PhoneUtil.dip2px(10f, getContext());
		// Span count 2 matches the layout manager, and the same 15 dp gap is passed in two
		// positions of the decoration.
		GridSpacingItemDecoration spaceDecoration = new GridSpacingItemDecoration(2, 0, hSpace, 0, hSpace, 0, vSpace, 0);
		recyclerView.addItemDecoration(spaceDecoration);

		int contentWidth = PhoneUtil.dip2px(160f, getContext());
		int contentHeight = PhoneUtil.dip2px(89f, getContext());
		// Each cell is a fixed 160 by 89 dp, converted to pixels.
		tagAdapter = new TagGridAdapter(R.layout.list_item_tag_grid_mini, contentWidth, contentHeight);
		recyclerView.setAdapter(tagAdapter);

		tagAdapter.setOnItemClickListener(itemClickListener);
		contentLayout.setVisibility(GONE);
	}

	@Override
	public void setData(Object obj, int position, BaseAdapter sourceAdapter) {
		column = (ColumnBean) obj;
		// Clearing first means a null column or null item list ends in the empty state rather than
		// reusing the previous call's items.
		items = null;
		if (column != null && column.items != null) {
			titleText.setText(column.title);
			items = new ArrayList<ListStateItem>();
			for (Object item : column.items) {
				// Only TagBean entries are kept, so a column holding only other types yields an
				// empty list and hides the content.
				if (item instanceof TagBean) {
					ListStateItem stateItem = new ListStateItem(item, 0);
					items.add(stateItem);
				}
			}
		}
		if (items == null || items.size() == 0) {
			contentLayout.setVisibility(GONE);
			// Clearing the adapter with null drops rows left over from an earlier column.
			tagAdapter.setNewData(null);
		}
		else {
			tagAdapter.setNewData(items);
			// Resets the horizontal scroll when the cell is rebound with new tags.
			recyclerView.scrollToPosition(0);
			contentLayout.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// No fast-click check runs here; the cast throws ClassCastException if the Context is not
		// a ViewController.
		switch (v.getId()) {
		case R.id.headMoreText:
			ViewGT.openScreenTopicByTag((ViewController) getContext());
			break;
		}
	}

	/**
	 * The tapped position resolves to its ListStateItem wrapper, which is passed whole to
	 * openDetailForItem; any exception is caught and the tap does nothing.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			try {
				Object item = adapter.getItem(position);
				ViewGT.openDetailForItem((ViewController) getContext(), item);
			}
			catch (Exception e) {}
		}
	};

}
