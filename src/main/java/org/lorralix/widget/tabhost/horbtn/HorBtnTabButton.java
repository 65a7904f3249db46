/*
 * A tab view with a title, a bracketed count and a selection indicator, inflated from a layout
 * into itself. The title comes from the tab_button attributes. setSelected enlarges the text,
 * shows the indicator and changes its top margin, while setCount shows or hides the count.
 */
package org.lorralix.widget.tabhost.horbtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;

/**
 * Tab button with a title, a count and a selection indicator
 */
public class HorBtnTabButton extends RelativeLayout{

    private TextView titleView;
    private TextView countView;
    private boolean checked = false;
    private View indicator;
    MarginLayoutParams contentParams;
    int selectedMargin, unselectedMargin;

    /**
     * This constructor skips init, so the child views and margin fields stay null; setCount and
     * setSelected need a button built with attributes.
     */
    public HorBtnTabButton(Context context) {
        super(context);
    }

    public HorBtnTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorBtnTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater infalter = LayoutInflater.from(context);
        View view = infalter.inflate(R.layout.layout_bottom_tabbutton, this);
        titleView = (TextView)view.findViewById(R.id.text_title);
        countView = (TextView)view.findViewById(R.id.text_count);
        indicator = view.findViewById(R.id.view_indicator);

        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.tab_button);
        // Index 0 is the first attribute of the tab_button styleable; a missing or empty title
        // hides the title view.
        String title = ta.getString(0);
        ta.recycle();

        if (title != null && title.length() != 0) {
            //添加标题
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
        }

        contentParams = (MarginLayoutParams)indicator.getLayoutParams();
        selectedMargin = PhoneUtil.dip2px(4, getContext());
        // Truncated to an int: if dip2px returns 8 the unselected margin is 6, and 3 gives (int)
        // 2.25 = 2.
        unselectedMargin = (int)(0.75f * selectedMargin);
    }

    public void setCount(long count){
        countView.setText("("+ StringUtil.formatNumber(count, 0)+")");
        // Zero or negative counts hide the view, though its text is still updated.
        countView.setVisibility(count>0?VISIBLE:GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            indicator.setVisibility(View.VISIBLE);
            contentParams.setMargins(0, selectedMargin, 0, 0);
        }else{
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            // INVISIBLE, unlike GONE, keeps the indicator's space in the layout.
            indicator.setVisibility(View.INVISIBLE);
            contentParams.setMargins(0, unselectedMargin, 0, 0);
        }
    }
}
