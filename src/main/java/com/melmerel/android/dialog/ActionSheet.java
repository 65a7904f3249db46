/*
 * Bottom sheet of text rows plus a cancel row. The constructor sizes the window to the screen
 * width at the bottom, then inflates one row per item in list order. Each row gets its label text,
 * its colour and its index as the view tag. onClick reads the tag back for the listener.
 */
package com.melmerel.android.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;

import java.util.List;

/**
 * Bottom sheet of text rows with a cancel row. Each item is {String label, int index, int colorRes};
 * choosing a row dismisses the sheet and passes that row's index to the listener.
 */
public class ActionSheet extends BaseDialog implements View.OnClickListener {

    private LinearLayout itemsLayout;
    private TextView cancelButton;

    OnActionSheetSelected listener;

    public ActionSheet(Context context, List<Object[]> items, OnActionSheetSelected listener) {
        super(context, R.style.ActionSheet);
        this.listener = listener;
        // The sheet can also be closed by tapping outside it, and in that case the listener is not
        // called.
        setCanceledOnTouchOutside(true);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = getWindow();
        // Removing the decor padding and setting the width to the full screen width lets the sheet
        // span the whole bottom edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = dm.widthPixels;
        window.setAttributes(lp);

        setContentView(R.layout.actionsheet);
        itemsLayout = (LinearLayout) findViewById(R.id.actionsheet_items);
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Object[] item : items) {
            TextView row = (TextView) inflater.inflate(R.layout.cell_actionsheet, itemsLayout, false);
            row.setText((String) item[0]);
            // item[2] is a colour resource id, resolved through the resources, not a colour value.
            row.setTextColor(context.getResources().getColor((Integer) item[2]));
            // The index is stored as the tag, and onClick casts it back to Integer, so item[1]
            // must be an Integer.
            row.setTag(item[1]);
            row.setOnClickListener(this);
            itemsLayout.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses the sheet first, including cancel. The listener is called only for
        // item rows.
        dismiss();
        if (v != cancelButton && listener != null) {
            listener.onSheetItemSelected((Integer) v.getTag());
        }
    }
}
