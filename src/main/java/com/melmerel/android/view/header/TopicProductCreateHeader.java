/*
 * A notice header that shows a text message and stays hidden until a non-empty String has been
 * given. setData stores the String, writes it into the text view and shows or hides the container
 * to match.
 */
package com.melmerel.android.view.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.adapter.ListCell;
import org.lorralix.util.StringUtil;

public class TopicProductCreateHeader extends LinearLayout implements ListCell {
    public String text;
    ViewGroup container;
    private TextView titleView;
    private TextView contentView;

    public TopicProductCreateHeader(Context context) {
        super(context);
        init();
    }

    private void findViews() {
        // titleView is looked up by the content id and contentView by the notice_title id, so
        // setData's text lands in the view whose id is content.
        titleView = (TextView) findViewById(R.id.content);
        contentView = (TextView) findViewById(R.id.notice_title);
        container = (LinearLayout) findViewById(R.id.container);
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_mall_create_topic, this);
        findViews();

        container.setVisibility(GONE);
    }

    @Override
    public void setData(Object itemObject, int position, BaseAdapter adapterObject) {
        // A null or non-String item leaves text unchanged, so an earlier message stays shown.
        if (itemObject != null && itemObject instanceof String) {
            text = (String) itemObject;
        }
        // Empty or missing text hides the section without clearing the view's old text.
        if (StringUtil.isEmpty(text)) {
            container.setVisibility(GONE);
        } else {
            titleView.setText(text);
            container.setVisibility(VISIBLE);
        }
    }
}
