/*
 * Shows one column of items in a horizontally scrolling grid with three rows, as a cell in a list
 * header. Construction inflates the layout and sets up a GridLayoutManager, a spacing decoration
 * and a HotGameGridAdapter. It keeps the content area hidden until data arrives. The host calls
 * setData with a ColumnBean, whose items are wrapped as ListStateItem entries and handed to the
 * adapter; the content area is shown only when at least one item exists. A grid tap goes through
 * itemClickListener to ViewGT.openDetailForItem, which needs the hosting Context to be a
 * ViewController.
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
import com.melmerel.android.adapter.HotGameGridAdapter;
import com.melmerel.android.logic.bean.ColumnBean;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.adapter.GridSpacingItemDecoration;
import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewController;

public class HotGameHeader extends LinearLayout implements View.OnClickListener, ListCell {

	/**
	 * Wrapped items handed to the adapter; replaced only when setData receives a column with a
	 * non-null item list.
	 */
	ArrayList<ListStateItem> items;
	ColumnBean column;

	private TextView titleText, moreText;
	private RecyclerView recyclerView;
	private LinearLayout contentLayout;

	HotGameGridAdapter gridAdapter;

	public HotGameHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HotGameHeader(Context context) {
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
		// Inflating with this as root attaches the layout's children to this LinearLayout, so
		// findViews must run afterwards or its lookups find nothing.
		LayoutInflater.from(getContext()).inflate(R.layout.header_hot_game, this);
		findViews();
		moreText.setOnClickListener(this);
		// The more link gets a listener but starts hidden, so it cannot be tapped until something
		// makes it visible.
		moreText.setVisibility(GONE);

		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
		// With HORIZONTAL orientation the span count 3 is the number of rows, so items fill column
		// by column: positions 0, 1 and 2 stack in the first column, and 3, 4 and 5 in the second.
		layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		int hSpaceSmall = PhoneUtil.dip2px(10f, getContext());
		int hSpaceMedium = PhoneUtil.dip2px(15f, getContext());
		int hSpaceLarge = PhoneUtil.dip2px(20f, getContext());
		// The decoration gets the same span count 3 as the layout manager, with its gaps given in
		// dp and converted to pixels.
		GridSpacingItemDecoration spaceDecoration = new GridSpacingItemDecoration(3, 0, hSpaceMedium, 0, hSpaceLarge, 0, hSpaceSmall, 0);
		recyclerView.addItemDecoration(spaceDecoration);

		int contentWidth = PhoneUtil.dip2px(268f, getContext());
		int contentHeight = PhoneUtil.dip2px(61f, getContext());
		// Each grid cell is sized at 268 by 61 dp, converted to pixels for this screen before it
		// reaches the adapter.
		gridAdapter = new HotGameGridAdapter(R.layout.list_item_hot_game, contentWidth, contentHeight);
		recyclerView.setAdapter(gridAdapter);

		gridAdapter.setOnItemClickListener(itemClickListener);
		contentLayout.setVisibility(GONE);
	}

	@Override
	public void setData(Object obj, int position, BaseAdapter sourceAdapter) {
		// The cast throws ClassCastException for anything but a ColumnBean or null.
		column = (ColumnBean) obj;
		if (column != null && column.items != null) {
			titleText.setText(column.title);
			items = new ArrayList<ListStateItem>();
			// Every item is wrapped with state 0, whatever its type; no filter is applied.
			for (Object item : column.items) {
				ListStateItem stateItem = new ListStateItem(item, 0);
				items.add(stateItem);
			}
		}
		// Both a missing column and an empty list end here: the adapter is cleared with null and
		// the content hides.
		if (items == null || items.size() == 0) {
			contentLayout.setVisibility(GONE);
			gridAdapter.setNewData(null);
		}
		else {
			gridAdapter.setNewData(items);
			// Scrolling back to position 0 resets the horizontal offset when this cell is rebound
			// with new data after being scrolled.
			recyclerView.scrollToPosition(0);
			contentLayout.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickUtil reports as too close to a previous tap are dropped.
		if (ClickUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		}
	}

	/**
	 * getItem returns the ListStateItem wrapper at the tapped position, and that wrapper, not the
	 * raw bean, is passed to openDetailForItem; any exception, including a failed ViewController
	 * cast, ends the tap silently.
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
