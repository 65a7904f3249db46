package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.MtnTaskBean;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.StringUtil;

/**
 * Row of an MTN task: title, reward and progress; the description shows while the row is expanded.
 */
public class MtnTaskCell extends LinearLayout implements ListCell {

    private TextView titleText;
    private TextView rewardText;
    private TextView progressText;
    private TextView descriptionText;

    public MtnTaskCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cell_mtn_task, this);
        titleText = (TextView) findViewById(R.id.title_text);
        rewardText = (TextView) findViewById(R.id.reward_text);
        progressText = (TextView) findViewById(R.id.progress_text);
        descriptionText = (TextView) findViewById(R.id.description_text);
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        ListStateItem stateItem = (ListStateItem) item;
        MtnTaskBean task = (MtnTaskBean) stateItem.data;
        titleText.setText(task.title);
        rewardText.setText("+" + StringUtil.formatNumber(task.reward) + " MTN");
        progressText.setText(task.progress + "/" + task.target);
        descriptionText.setText(task.description);
        descriptionText.setVisibility(stateItem.expanded ? View.VISIBLE : View.GONE);
    }
}
