/*
 * Menu row built from either of two sources. From XML, it reads its title, note and icon from
 * styled attributes. From a list, setData replaces only the title with the item's MineMenuObj
 * label and leaves the icon and note as they are. setDes hides the note view when the text is null
 * or empty, so rows without a note collapse it.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.adapter.MineAdapter;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;

/**
 * Menu row of the mine page: icon, title and a note on the right. In XML they come from MMC_image,
 * MMC_title and MMC_des; in a list the title is the MineMenuObj's label.
 */
public class MineMenuCell extends LinearLayout implements ListCell {

    private ImageView iconView;
    private TextView titleText;
    private TextView desText;

    public MineMenuCell(Context context) {
        this(context, null);
    }

    public MineMenuCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this adds the layout's children under this LinearLayout. The findViewById
        // calls below depend on that having happened.
        LayoutInflater.from(context).inflate(R.layout.cell_mine_menu, this);
        iconView = (ImageView) findViewById(R.id.menu_icon);
        titleText = (TextView) findViewById(R.id.menu_title);
        desText = (TextView) findViewById(R.id.menu_des);

        // attrs is null when the one-argument constructor is used from code, so the attribute
        // reading is skipped and the layout's defaults stay.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MineMenuCell);
            titleText.setText(a.getString(R.styleable.MineMenuCell_MMC_title));
            setDes(a.getString(R.styleable.MineMenuCell_MMC_des));
            // 0 means the attribute is missing, and the icon from the layout is kept.
            int image = a.getResourceId(R.styleable.MineMenuCell_MMC_image, 0);
            if (image != 0) {
                iconView.setImageResource(image);
            }
            // The TypedArray must be recycled once all attributes have been read.
            a.recycle();
        }
    }

    private void setDes(CharSequence des) {
        desText.setText(des);
        desText.setVisibility(des == null || des.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setData(Object item, int position, BaseAdapter adapter) {
        MineAdapter.MineMenuObj menu = (MineAdapter.MineMenuObj) ((ListStateItem) item).data;
        titleText.setText(menu.label);
    }
}
