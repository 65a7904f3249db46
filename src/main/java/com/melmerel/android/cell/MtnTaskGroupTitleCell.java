/*
 * Group header row in the task list; it shows the item's data as text.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;

/**
 * Title row of a group of MTN tasks; the item's data is the group name.
 */
public class MtnTaskGroupTitleCell extends LinearLayout implements ListCell {

    private TextView titleText;

    public MtnTaskGroupTitleCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cell_mtn_task_title, this);
        titleText = (TextView) findViewById(R.id.title_text);
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        // String.valueOf accepts any data type, and null data shows as "null".
        titleText.setText(String.valueOf(((ListStateItem) item).data));
    }
}
