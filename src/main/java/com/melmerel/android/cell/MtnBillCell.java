/*
 * List row for one MtnBillBean: its memo, its creation time formatted with
 * TimeUtil.dateTimeFormat, and its mtn amount.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.MtnBillBean;

import java.util.Date;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

/**
 * Row of the MTN bill: what it was for, when, and the amount with its sign, e.g. "+12.5".
 */
public class MtnBillCell extends LinearLayout implements ListCell {

    private TextView memoText;
    private TextView timeText;
    private TextView mtnText;

    public MtnBillCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cell_mtn_bill, this);
        memoText = (TextView) findViewById(R.id.memo_text);
        timeText = (TextView) findViewById(R.id.time_text);
        mtnText = (TextView) findViewById(R.id.mtn_text);
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        MtnBillBean bill = (MtnBillBean) ((ListStateItem) item).data;
        memoText.setText(bill.memo);
        // createTime goes straight into new Date(long), so it is read as milliseconds since the
        // epoch.
        timeText.setText(TimeUtil.dateTimeFormat.format(new Date(bill.createTime)));
        // A plus sign is added only for positive amounts. For example, 12.5 gives "+12.5", while 0
        // gives formatNumber(0) with no sign. A negative amount gets whatever sign formatNumber
        // produces.
        mtnText.setText((bill.mtn > 0 ? "+" : "") + StringUtil.formatNumber(bill.mtn));
    }
}
