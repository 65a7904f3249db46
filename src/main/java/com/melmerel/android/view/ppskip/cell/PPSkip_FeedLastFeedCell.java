/*
 * Builds a feed cell by inflating its layout directly into this LinearLayout and keeping
 * references to the author header, follow button, content text and footer tip views. Its single
 * constructor takes an AttributeSet, so instances come from XML or are created with explicit
 * attributes.
 */
package com.melmerel.android.view.ppskip.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;

public class PPSkip_FeedLastFeedCell extends LinearLayout {

    private FrescoImageView avatarView;
    private ImageView badgeIcon;
    private TextView nameText;
    private TextView subTextFirst;
    private TextView subTextSecond;
    private TextView followButtonText;

    private RelativeLayout followButton;

    private RelativeLayout contentContainer;
    private TextView contentText;

    private LinearLayout footerLayout;
    private TextView tipText;

    public PPSkip_FeedLastFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Must run after inflation, because findViewById only finds children already attached to this
     * cell; an id missing from the layout leaves its field null.
     */
    private void findViews() {
        avatarView = (FrescoImageView) findViewById(R.id.feed_content_item_avatar);
        badgeIcon = (ImageView) findViewById(R.id.feed_item_badge_icon);
        nameText = (TextView) findViewById(R.id.feed_author_name_text);
        subTextFirst = (TextView) findViewById(R.id.feed_author_subtext_first);
        subTextSecond = (TextView) findViewById(R.id.feed_author_subtext_second);
        followButtonText = (TextView) findViewById(R.id.feed_follow_button_text);
        followButton = (RelativeLayout) findViewById(R.id.feed_follow_button);
        contentContainer = (RelativeLayout) findViewById(R.id.feed_content_item_all);
        contentText = (TextView) findViewById(R.id.feed_content_text);
        footerLayout = (LinearLayout) findViewById(R.id.feed_footer_layout);
        tipText = (TextView) findViewById(R.id.layout_footer_scroll_text);
    }

    private void initView() {
        // Passing this as the root attaches the inflated views under the cell, which is what lets
        // findViews locate them next.
        LayoutInflater.from(getContext()).inflate(R.layout.listpage_cell_item_feed_last_cell, this);
        findViews();
    }
}
