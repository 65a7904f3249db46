/*
 * Bottom sheet holding a selectable TagCells. setTags supplies the list and the listener, and must
 * be called before a confirm can report anything. On confirm, the listener receives the same list
 * reference that was given to TagCells.
 */
package com.melmerel.android.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melmerel.android.R;

import java.util.ArrayList;

import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;

/**
 * Bottom sheet where tags are selected or unselected. Confirm hands the whole list, with its
 * selected flags, to the ChooseListener; cancel leaves it untold.
 */
public class ChooseTagDialog extends BaseDialog implements View.OnClickListener {

    public interface ChooseListener {
        void onChoose(ArrayList<TagObj> selectedTags);
    }

    private TagCells tagCells;
    ArrayList<TagObj> tags;
    ChooseListener listener;

    public ChooseTagDialog(Context context) {
        super(context, R.style.ActionSheet);
        setCanceledOnTouchOutside(true);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = dm.widthPixels;
        window.setAttributes(lp);

        setContentView(R.layout.dialog_choose_tag);
        tagCells = (TagCells) findViewById(R.id.tagCells);
        // Tags must be selectable, or the sheet would only display them.
        tagCells.setSelectable(true);
        findViewById(R.id.submit_button).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * The same list object is stored here and handed to tagCells, so onChoose returns the caller's
     * own list.
     */
    public void setTags(ArrayList<TagObj> tags, ChooseListener listener) {
        this.tags = tags;
        this.listener = listener;
        tagCells.setTags(tags);
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses the sheet. Only submit calls the listener, and not at all if setTags
        // was never called.
        dismiss();
        if (v.getId() == R.id.submit_button && listener != null) {
            listener.onChoose(tags);
        }
    }
}
