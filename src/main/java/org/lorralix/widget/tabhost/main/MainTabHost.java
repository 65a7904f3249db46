/*
 * Lays out the bottom tabs in a row; each MainTabButton child registers this host as its click
 * listener when it is added. A click turns into the child's index. checkTab asks the listener
 * whether to switch, then marks only that child selected. setCurrentTab takes the same path with
 * anim false.
 */
package org.lorralix.widget.tabhost.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 主界面底部标签栏，第 i 个子 View 是第 i 个标签
 */
public class MainTabHost extends LinearLayout implements View.OnClickListener {

    /**
     * 选择标签
     */
    public interface OnCheckedChangeListener {
        /**
         * @param anim 由点击触发
         * @return false 不切换，保持当前标签
         */
        boolean onCheckedChanged(int index, boolean anim);
    }

    private OnCheckedChangeListener checkedListener;

    public MainTabHost(Context context) {
        super(context);
    }

    public MainTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only MainTabButton children become clickable, but indexes still count every child,
        // buttons or not.
        if (child instanceof MainTabButton) {
            child.setOnClickListener(this);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public void setCurrentTab(int index) {
        checkTab(index, false);
    }

    public void showBadge(int index, boolean show) {
        View v = getChildAt(index);
        if (v instanceof MainTabButton) {
            ((MainTabButton) v).showBadge(show);
        }
    }

    private void checkTab(int index, boolean anim) {
        // A listener that returns false vetoes the switch and no selection changes. Without a
        // listener the switch always happens.
        if (checkedListener != null && !checkedListener.onCheckedChanged(index, anim)) {
            return;
        }
        // Selection is set on every child. An index that matches no child, such as -1, leaves all
        // of them unselected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        // The index is the child's position among all children, which is the same index showBadge
        // uses.
        checkTab(indexOfChild(v), true);
    }
}
