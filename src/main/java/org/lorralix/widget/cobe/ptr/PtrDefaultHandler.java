/*
 * Gives PtrHandler implementations a ready pull-down check based only on whether the content can
 * still scroll up.
 */
package org.lorralix.widget.cobe.ptr;

import android.view.View;

/**
 * 常用的下拉判断
 */
public abstract class PtrDefaultHandler {

    /**
     * 内容（ListView、GridView、RecyclerView 或其它 View）已在顶部、不能再向上滚动时，才可以下拉
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
