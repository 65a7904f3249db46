/*
 * A notice header that shows a text message in its content view and stays hidden until a non-empty
 * String has been given. setData stores the String and shows or hides the container to match.
 */
package com.melmerel.android.view.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;

import org.lorralix.adapter.ListCell;
import org.lorralix.util.StringUtil;

public class TopicCreateHeader extends LinearLayout implements ListCell {
    public String text;
    ViewGroup container;
    private FrescoImageView imageView;
    private TextView titleView;
    private TextView contentView;

    public TopicCreateHeader(Context context) {
        super(context);
        init();
    }

    private void findViews() {
        imageView = (FrescoImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.notice_title);
        contentView = (TextView) findViewById(R.id.content);
        container = (LinearLayout) findViewById(R.id.container);
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_noti_create_topic, this);
        findViews();

        container.setVisibility(GONE);
    }

    @Override
    public void setData(Object itemObject, int position, BaseAdapter adapterObject) {
        // A null or non-String item leaves text unchanged, so a message shown earlier stays
        // visible.
        if (itemObject != null && itemObject instanceof String) {
            text = (String) itemObject;
        }
        // Empty or missing text hides the section; the title and icon views are not set here.
        if (StringUtil.isEmpty(text)) {
            container.setVisibility(GONE);
        } else {
            contentView.setText(text);
            container.setVisibility(VISIBLE);
        }
    }
}
