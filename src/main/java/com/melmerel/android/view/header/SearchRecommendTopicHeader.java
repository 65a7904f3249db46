/*
 * Shows recommended topics in search as a single horizontal row of cells, hidden until a non-empty
 * list arrives. init sets up a one-span horizontal grid with spacing and an adapter sized from
 * 102dp by 102dp, then hides the container. setData expects an already built ArrayList of
 * ListStateItem and shows the section only when it has entries. Tapping a cell opens that item's
 * detail through the hosting context, which must be a ViewController.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmerel.android.R;
import com.melmerel.android.adapter.RecommendTopicGridInSearchAdapter;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.adapter.GridSpacingItemDecoration;
import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewController;

public class SearchRecommendTopicHeader extends LinearLayout implements ListCell {
    RecommendTopicGridInSearchAdapter adapter;
    /**
     * Opens the detail for the tapped cell's data. The cast of getContext() requires a
     * ViewController context; any exception is swallowed and the tap does nothing.
     */
    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            try {
                Object data = adapter.getItem(position);
                ViewGT.openDetailForItem((ViewController) getContext(), data);
            } catch (Exception e) {
            }
        }
    };
    private RecyclerView recyclerView;
    private LinearLayout container;
    /**
     * Kept between calls; a failed cast in setData leaves the previous list in place.
     */
    private ArrayList<ListStateItem> items;

    public SearchRecommendTopicHeader(Context context) {
        super(context);
        init();
    }

    public SearchRecommendTopicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        container = (LinearLayout) findViewById(R.id.container);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_search_recommand_topic, this);
        findViews();

        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        int horizontal = PhoneUtil.dip2px(15, getContext());
        // This 10dp value is passed to the decoration where RecommendUserHeader passes its 15dp
        // value a second time.
        int vertical = PhoneUtil.dip2px(10, getContext());
        GridSpacingItemDecoration itemDecoration =
                new GridSpacingItemDecoration(1, 0, horizontal, 0, vertical, 0, 0, 0);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new RecommendTopicGridInSearchAdapter(R.layout.recycler_item_recommand_topic_grid2,
                PhoneUtil.dip2px(102, getContext()), PhoneUtil.dip2px(102, getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);

        container.setVisibility(GONE);
    }

    @Override
    public void setData(Object itemObject, int position, BaseAdapter adapterObject) {
        // The unchecked cast does not check the element types. A non-ArrayList item throws
        // ClassCastException, which is swallowed, so items keeps its old value; null sets items to
        // null.
        try {
            items = (ArrayList<ListStateItem>) itemObject;
        } catch (Exception e) {
        }

        // A missing or empty list hides the section and clears the adapter's data.
        if (items == null || items.size() == 0) {
            container.setVisibility(GONE);
            adapter.setNewData(null);
        } else {
            // There is no scroll reset here, so a reused header keeps whatever scroll offset its
            // RecyclerView already had.
            container.setVisibility(VISIBLE);
            adapter.setNewData(items);
        }
    }

}
