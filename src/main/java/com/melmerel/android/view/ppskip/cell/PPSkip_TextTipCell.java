/*
 * Shows a footer hint that asks the user to pull up for the next item or pull down for the
 * previous one, and names that item as a post or a video. Every constructor inflates the layout
 * and resolves the arrow and text views before bindData can be called.
 */
package com.melmerel.android.view.ppskip.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.FeedBean;

import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;

public class PPSkip_TextTipCell extends LinearLayout {

    private View arrowView;
    private TextView tipText;

    public PPSkip_TextTipCell(Context context) {
        super(context);
        initView();
    }

    public PPSkip_TextTipCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.listpage_cell_item_skip_text_click, this);
        findViews();
    }

    private void findViews() {
        arrowView = findViewById(R.id.layout_footer_scroll_arrow);
        tipText = (TextView) findViewById(R.id.layout_footer_scroll_text);
    }

    public int getCellHeight() {
        return PhoneUtil.dip2px(100f, getContext());
    }

    public void bindData(FeedBean feedBean, boolean showNext) {
        String showTitle = "一篇帖子";
        // The video wording needs both a video object and a non-empty url; for example, a video
        // with an empty url still reads as a post.
        if (feedBean.video != null && !StringUtil.isEmpty(feedBean.video.url)) {
            showTitle = "一个视频";
        }
        if (showNext) {
            tipText.setText("上拉阅读下" + showTitle);
            tipText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2130837565, 0);
            // The arrow keeps its layout orientation for the next-item hint and turns 180 degrees
            // for the previous-item hint. Both branches set the rotation, so a reused cell never
            // keeps the old one.
            arrowView.setRotation(0);
        } else {
            tipText.setText("下拉阅读上" + showTitle);
            tipText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2130837561, 0);
            arrowView.setRotation(180);
        }
    }

}
