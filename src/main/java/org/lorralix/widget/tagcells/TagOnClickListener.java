/*
 * Called by TagCells on every tag click, after any selection flip.
 */
package org.lorralix.widget.tagcells;

import android.widget.TextView;

/**
 * 标签点击
 */
public interface TagOnClickListener {

    void onTagClick(TagObj tag, TextView view, int position);
}
