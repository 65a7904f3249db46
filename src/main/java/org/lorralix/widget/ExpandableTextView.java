/*
 * A TextView that switches between a three-line preview ending in an ellipsis and the full text
 * each time it is tapped. The expanded flag records which mode is shown.
 */
package org.lorralix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可展开的文字：收起时最多显示几行（末尾省略），点击展开或收起
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int MAX_LINES_ON_SHRINK = 3;

    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        // The view starts collapsed, which matches expanded being false.
        setMaxLines(MAX_LINES_ON_SHRINK);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE removes the line limit, so the END ellipsis set in the constructor
        // only appears while collapsed.
        setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES_ON_SHRINK);
    }
}
