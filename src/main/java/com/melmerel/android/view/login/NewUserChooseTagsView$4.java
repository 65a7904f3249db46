package com.melmerel.android.view.login;

import android.view.View;

import org.lorralix.widget.tagcells.TagCells;
import org.lorralix.widget.tagcells.TagObj;

class NewUserChooseTagsView$4
    implements TagCells.OnItemSelectListener {

    final NewUserChooseTagsView owner;

    NewUserChooseTagsView$4(NewUserChooseTagsView view) {
        owner = view;
    }

    @Override
    public void onItemSelect(TagCells tagcells, View child, int p, TagObj to) {
        // Every selection change re-evaluates confirm, so it always matches the current selection
        // count.
        owner.updateSubmitState();
    }
}
