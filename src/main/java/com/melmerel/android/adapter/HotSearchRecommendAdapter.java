/*
 * Shows search-recommendation rows with a single cell type: a HotSearchCell is created only when
 * no recycled view is given, and each row's ListStateItem is passed to the cell through
 * ListCell.setData, along with its position and this adapter.
 */
package com.melmerel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.HotSearchCell;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;

/**
 * 搜索推荐列表适配器
 */
public class HotSearchRecommendAdapter extends RDBaseAdapter<ListStateItem> {
    public HotSearchRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = new HotSearchCell(context);
        }
        if (view instanceof ListCell) {
            ListStateItem item = getItem(position);
            ((ListCell) view).setData(item, position, this);
        }
        return view;
    }
}
