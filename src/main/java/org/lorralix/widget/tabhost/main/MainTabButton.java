/*
 * Builds a tab button by inflating its item layout into itself, finding the icon, text and badge
 * views, and filling icon and text from the android:src and android:text attributes of the XML
 * tag. After that the setters change the icon or text color, and showBadge toggles the badge.
 */
package org.lorralix.widget.tabhost.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;

/**
 * 主界面底部标签按钮：图标 + 文字 + 角标。文字和图标取布局里的 android:text、android:src
 */
public class MainTabButton extends RelativeLayout {

    private final ImageView iconView;
    private final TextView textView;
    private final View badgeView;

    public MainTabButton(Context context) {
        this(context, null);
    }

    public MainTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tabhost_main_tab_btn_item, this);
        iconView = (ImageView) findViewById(R.id.main_tab_icon);
        textView = (TextView) findViewById(R.id.main_tab_text);
        badgeView = findViewById(R.id.main_tab_badge);
        // 属性 id 需升序：src < text
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src, android.R.attr.text });
        // An attribute missing from the XML gives null here, so the icon or text starts empty.
        iconView.setImageDrawable(a.getDrawable(0));
        textView.setText(a.getText(1));
        // Must come after both reads; the array cannot be used once recycled.
        a.recycle();
    }

    public void setTabIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
    }

    public void setTabTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTabTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }

    public void showBadge(boolean show) {
        // GONE, not INVISIBLE, so a hidden badge takes no room in the layout.
        badgeView.setVisibility(show ? VISIBLE : GONE);
    }
}
