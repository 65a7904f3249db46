/*
 * Defines a fixed-height feed cell that shows one feed's author avatar, verification badge,
 * nickname, follow state and title. Each constructor inflates the layout into the cell and then
 * resolves the child views into fields, so bindFeed can only work once construction has finished.
 * bindFeed pushes a FeedBean's values into those cached views, and getCellHeight reports the
 * height callers can reserve for the cell.
 */
package com.melmerel.android.view.ppskip.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.FeedBean;

import org.lorralix.util.PhoneUtil;

public class PPSkip_FeedNextFeedCell extends LinearLayout {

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

    public PPSkip_FeedNextFeedCell(Context context) {
        super(context);
        initView();
    }

    public PPSkip_FeedNextFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Each lookup depends on initView having inflated the layout first; an id missing from that
     * layout leaves its field null.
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
        // Attaching to this as the root places the layout's views inside the cell so the lookups
        // that follow succeed.
        LayoutInflater.from(getContext()).inflate(R.layout.listpage_cell_item_feed_next_cell, this);
        findViews();
    }

    /**
     * Returns a constant 150 dp converted to pixels for the current display, no matter which feed
     * is bound.
     */
    public int getCellHeight() {
        return PhoneUtil.dip2px(150f, getContext());
    }

    /**
     * feedBean, author and author.state are dereferenced without checks, so none may be null.
     * Every branch sets its views explicitly, so binding a different feed overwrites the earlier
     * state.
     */
    public void bindFeed(FeedBean feedBean) {
        FrescoImageHelper.getAvatar_M(feedBean.author.avatar, avatarView);
        // Verified level 4 and levels 2–3 each get their own badge drawable; any other value,
        // including 0 or a negative number, hides the badge with GONE so it takes no space.
        switch (feedBean.author.verified) {
            case 4:
                badgeIcon.setImageResource(2130837731);
                badgeIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 2:
                badgeIcon.setImageResource(2130837732);
                badgeIcon.setVisibility(View.VISIBLE);
                break;
            default:
                badgeIcon.setVisibility(View.GONE);
                break;
        }
        nameText.setText(feedBean.author.nickname);
        // 0: not followed, 1: following, 2: mutual follow
        switch (feedBean.author.state.isFollow) {
            case 0:
                followButtonText.setText("关注Ta");
                followButtonText.setTextColor(0xFF333333);
                // Zero resource ids clear any leading icon that a followed state left on a reused
                // cell.
                followButtonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followButton.setSelected(false);
                break;
            case 1:
                followButtonText.setText("已关注");
                followButtonText.setTextColor(0xFFFFFFFF);
                followButtonText.setCompoundDrawablesWithIntrinsicBounds(2130837710, 0, 0, 0);
                // The selection flag is true for both followed states, 1 and 2, and false only for
                // 0.
                followButton.setSelected(true);
                break;
            case 2:
                followButtonText.setText("相互关注");
                followButtonText.setTextColor(0xFFFFFFFF);
                followButtonText.setCompoundDrawablesWithIntrinsicBounds(2130837658, 0, 0, 0);
                followButton.setSelected(true);
                break;
        }
        contentText.setText(feedBean.title);
    }
}
