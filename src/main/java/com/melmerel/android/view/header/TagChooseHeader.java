/*
 * A tag picker header that shows tags in a TagCells view and passes tag selections on to a
 * listener the caller supplies. The "more" link opens a ChooseTagDialog, created once and reused,
 * seeded with new TagObj instances built from the current tags. When the dialog reports a choice,
 * the tags are reordered so the selected ones come first, put back into TagCells, and the listener
 * is called with position -1 and a null view and tag to signal a bulk change. setData supplies the
 * initial list and switches visibility.
 */
package com.melmerel.android.view.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.dialog.ChooseTagDialog;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.adapter.ListCell;
import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;

public class TagChooseHeader extends LinearLayout implements View.OnClickListener, ListCell {
    ArrayList<TagObj> tags;
    ChooseTagDialog dialog;
    TagCells.OnItemSelectListener selectListener;
    private TextView titleView;
    private TextView moreView;
    TagCells tagCells;
    private LinearLayout container;
    /**
     * Relays single-tag selections from TagCells. Nothing happens until setOnItemSelectListener
     * has been called.
     */
    TagCells.OnItemSelectListener itemListener = new TagCells.OnItemSelectListener() {
        @Override
        public void onItemSelect(TagCells cells, View view, int position, TagObj obj) {
            if (selectListener != null) {
                selectListener.onItemSelect(cells, view, position, obj);
            }
        }
    };
    /**
     * Runs when the dialog reports a choice. sortSelectedFirst reorders selectedTags in place. The
     * listener then gets a null view, position -1 and a null tag, so it must handle a null obj.
     */
    ChooseTagDialog.ChooseListener chooseListener = new ChooseTagDialog.ChooseListener() {
        @Override
        public void onChoose(ArrayList<TagObj> selectedTags) {
            tagCells.setTags(sortSelectedFirst(selectedTags));

            if (selectListener != null) {
                selectListener.onItemSelect(tagCells, null, -1, null);
            }
        }
    };

    public TagChooseHeader(Context context) {
        super(context);
        init();
    }

    public TagChooseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.title);
        moreView = (TextView) findViewById(R.id.more);
        tagCells = (TagCells) findViewById(R.id.tagCells);
        container = (LinearLayout) findViewById(R.id.container);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_tag_choose, this);
        findViews();
        tagCells.setOnItemSelectListener(itemListener);
        moreView.setOnClickListener(this);
        container.setVisibility(GONE);
    }

    /**
     * Builds a new list holding one new TagObj, made from each current tag in order, for the
     * dialog to work on.
     */
    private ArrayList<TagObj> collectTags() {
        ArrayList<TagObj> fs = new ArrayList<TagObj>();
        List<TagObj> itemList = tagCells.getTags();
        for (TagObj obj : itemList) {
            TagObj f = new TagObj(obj);
            fs.add(f);
        }
        return fs;
    }

    /**
     * Moves the selected tags to the front in place and returns the same list, keeping the
     * relative order within each group; null is returned as is. Example: [a, B*, c, D*] with
     * starred tags selected becomes [B*, D*, a, c].
     */
    public ArrayList<TagObj> sortSelectedFirst(ArrayList<TagObj> items) {
        if (items != null) {
            ArrayList<TagObj> selectedItems = new ArrayList<TagObj>();
            for (TagObj item : items) {
                if (item.selected) {
                    selectedItems.add(item);
                }
            }
            items.removeAll(selectedItems);
            items.addAll(0, selectedItems);
        }
        return items;
    }

    @Override
    public void setData(Object itemObject, int position, BaseAdapter adapterObject) {
        // The unchecked cast accepts null, which leaves TagCells with a null list and hides the
        // section below.
        tags = (ArrayList<TagObj>) itemObject;
        tagCells.setTags(tags);

        if (tags != null && tags.size() > 0) {
            container.setVisibility(VISIBLE);
        } else {
            container.setVisibility(GONE);
        }
    }

    public void setOnItemSelectListener(TagCells.OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more:
                // The dialog is created on the first tap only, then reused and reseeded with the
                // current tags each time.
                if (dialog == null) {
                    dialog = new ChooseTagDialog(getContext());
                }
                dialog.setTags(collectTags(), chooseListener);
                dialog.show();
                break;
            default:
                break;
        }
    }

}
