/*
 * A horizontal tab bar whose HorBtnTabButton children act as a single-choice group. After
 * inflation each button child gets this host as its click listener; a click finds the child's
 * index, selects it and deselects the rest. select picks a tab from code, and the listener's
 * second argument tells the two apart: true for a user click, false for select.
 */
package org.lorralix.widget.tabhost.horbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 标签按钮容器
 */
public class HorBtnTabHost extends LinearLayout implements View.OnClickListener {

    /**
     * 选择事件监听器
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(int index, boolean isNotice);
    }

    private OnCheckedChangeListener checkedListener;

    public HorBtnTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The index is matched against all children, not just buttons; an index that is out of range
     * or points at another kind of view deselects every button and sends no callback.
     */
    private void selectTab(int index, boolean notice) {
        int count = getChildCount();
        for(int i=0;i<count;i++){
            View v = getChildAt(i);
            if (v instanceof HorBtnTabButton) {
                ((HorBtnTabButton)v).setSelected(index == i);
                if (index == i && checkedListener != null) {
                    checkedListener.onCheckedChanged(index, notice);
                }
            }
        }
    }

    /**
     * 选择
     * @param index
     */
    public void select(int index) {
        selectTab(index, false);
    }

    /**
     * 更新tab
     * @param index
     * @param count
     */
    public void setTabCount(int index, long count){
        // getChildAt gives null for an out-of-range index, which is skipped here; a child of
        // another type makes the cast throw.
        HorBtnTabButton tabButton = (HorBtnTabButton)getChildAt(index);
        if(tabButton != null){
            tabButton.setCount(count);
        }
    }

    /**
     * 选择事件监听器
     * @param listener
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    @Override
    public void onClick(View v) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            if (v == getChildAt(i)) {
                selectTab(i, true);
                break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof HorBtnTabButton) {
                v.setOnClickListener(this);
            }
        }
    }
}
