/*
 * Builds the rows of a personal menu list. Items with viewType 0 become MineMenuCell entries, and
 * viewType 1 becomes a plain full-width 10dp spacer in the placeholder colour. Only views that
 * implement ListCell receive row data, so the spacers are never bound.
 */
package com.melmerel.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.melmerel.android.R;
import com.melmerel.android.cell.MineMenuCell;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;

public class MineAdapter extends RDBaseAdapter<ListStateItem> {
    @Override
    public int getItemViewType(int position) {
        ListStateItem obj = getItem(position);
        if (obj != null) {
            return obj.viewType;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    view = new MineMenuCell(context);
                    break;
                case 1:
                    view = new View(context);
                    view.setBackgroundResource(R.color.my_parent_place_holder_color);
                    // dip2px turns the 10dp gap into pixels for the screen's density;
                    // AbsListView.LayoutParams is the type a list parent expects for its child
                    // views.
                    int height = PhoneUtil.dip2px(10f, context);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                    break;
            }
        }

        if (view instanceof ListCell) {
            ListStateItem bean = getItem(position);
            ((ListCell) view).setData(bean, position, this);
        }
        return view;
    }

    /**
     * Plain data holder for one menu entry, with a numeric type, a display label and a menuId,
     * next to the MineMenuType enum of eight menu kinds.
     */
    public static class MineMenuObj {
        public enum MineMenuType {
            type_MtnWallet,
            type_myPublish,
            type_myLike,
            type_myGame,
            type_exchange,
            type_motionAuth,
            type_invitation,
            type_help

        }
        public int type;
        public String label;
        public long menuId;
    }
}
