/*
 * Shows the users from a column as a single horizontal row of cells, and stays hidden until data
 * with at least one user arrives. init inflates the layout, hides the "more" link, sets up a
 * one-span horizontal grid with spacing and a sized adapter, then hides the container. setData
 * keeps only the column's UserBean entries, wraps each as a ListStateItem, hands them to the
 * adapter and shows the section. Tapping a cell opens that item's detail through the hosting
 * context, which must be a ViewController.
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
import com.melmerel.android.R;
import com.melmerel.android.adapter.RecommendUserGridAdapter;
import com.melmerel.android.logic.bean.ColumnBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.adapter.GridSpacingItemDecoration;
import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewController;

public class RecommendUserHeader extends LinearLayout implements ListCell {
    RecommendUserGridAdapter adapter;
    ColumnBean column;
    /**
     * Opens the detail for the tapped cell's data. The cast of getContext() requires the header to
     * live in a ViewController context; any exception, such as a wrong context type or a bad
     * position, is swallowed and the tap does nothing.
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
    private TextView titleView;
    private TextView moreView;
    private RecyclerView recyclerView;
    private LinearLayout container;
    /**
     * Kept between setData calls and replaced only when a column with a non-null item list
     * arrives.
     */
    private ArrayList<ListStateItem> items;

    public RecommendUserHeader(Context context) {
        super(context);
        init();
    }

    public RecommendUserHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.title);
        moreView = (TextView) findViewById(R.id.more);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        container = (LinearLayout) findViewById(R.id.container);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_recommand_user, this);
        findViews();
        moreView.setVisibility(GONE);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        int horizontal = PhoneUtil.dip2px(15, getContext());
        PhoneUtil.dip2px(10, getContext());
        GridSpacingItemDecoration itemDecoration =
                new GridSpacingItemDecoration(1, 0, horizontal, 0, horizontal, 0, 0, 0);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter gets the cell layout plus two pixel sizes converted from 66dp and 103dp.
        adapter = new RecommendUserGridAdapter(R.layout.recycler_item_recommand_user,
                PhoneUtil.dip2px(66, getContext()), PhoneUtil.dip2px(103, getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);

        // Stays hidden until setData supplies at least one user.
        container.setVisibility(GONE);
    }

    @Override
    public void setData(Object itemObject, int position, BaseAdapter adapterObject) {
        // A non-ColumnBean item throws ClassCastException here, while null is accepted.
        column = (ColumnBean) itemObject;
        // When the column or its item list is null, items is not rebuilt, so the list from the
        // previous call, or null before any call, decides what is shown below.
        if (column != null && column.items != null) {
            titleView.setText(column.title);
            items = new ArrayList<ListStateItem>();
            for (Object cellObject : column.items) {
                // Only UserBean entries become cells; a column holding 3 users and 2 other objects
                // yields 3 cells.
                if (cellObject instanceof UserBean) {
                    ListStateItem cellItem = new ListStateItem(cellObject, 0);
                    items.add(cellItem);
                }
            }
        }

        // A missing or empty list hides the section and clears the adapter's data.
        if (items == null || items.size() == 0) {
            container.setVisibility(GONE);
            adapter.setNewData(null);
        } else {
            adapter.setNewData(items);
            // Resets the scroll so a reused header starts again at the first user.
            recyclerView.scrollToPosition(0);
            container.setVisibility(VISIBLE);
        }
    }

}
