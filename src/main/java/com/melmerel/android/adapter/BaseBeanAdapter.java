/*
 * Adapts a mixed list of ListStateItem rows to one of five cell views, choosing the cell from each
 * item's viewType read as an ordinal of BBItemType. A recycled convertView is reused without a
 * type check, relying on getViewTypeCount reporting one type per enum constant. Each view then
 * gets the current search keyword if it is a LightKeywordCell, and its row data if it is a
 * ListCell.
 */
package com.melmerel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.FeedInSearchCell;
import com.melmerel.android.cell.GameCell;
import com.melmerel.android.cell.GameFollowCell;
import com.melmerel.android.cell.TopicCell;
import com.melmerel.android.cell.UserCell;

import org.lorralix.adapter.LightKeywordCell;
import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;

public class BaseBeanAdapter extends RDBaseAdapter<ListStateItem> {
    public enum BBItemType {
        USER,
        TOPIC,
        GAME,
        GAME_FOLLOW,
        FEED_IN_SEARCH
    }

    public BaseBeanAdapter(Context context) {
        super(context);
    }

    /**
     * Pushed to every keyword-aware cell on each getView call, so a new keyword shows up as each
     * row is next drawn.
     */
    public String keyword = null;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemViewType(int position) {
        ListStateItem obj = getItem(position);
        if (obj != null) {
            return obj.viewType;
        } else {
            // A missing item maps to type 0, which is USER.
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            int type = getItemViewType(position);
            BBItemType[] values = BBItemType.values();
            // viewType must lie between 0 and 4; any other value throws
            // ArrayIndexOutOfBoundsException here. For example, viewType 2 gives GAME and builds a
            // GameCell.
            BBItemType itemType = values[type];
            switch (itemType) {
                case USER:
                    view = new UserCell(context);
                    break;
                case TOPIC:
                    view = new TopicCell(context);
                    break;
                case GAME:
                    view = new GameCell(context);
                    break;
                case GAME_FOLLOW:
                    view = new GameFollowCell(context);
                    break;
                case FEED_IN_SEARCH:
                    view = new FeedInSearchCell(context);
                    break;

            }
        }

        // Keyword and data binding each catch their own exceptions, so a failure in one is printed
        // and the view is still returned with the other step applied.
        try {
            if (view instanceof LightKeywordCell) {
                ((LightKeywordCell) view).setKeyword(getKeyword());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ListStateItem bean = getItem(position);
            if (view instanceof ListCell) {
                ((ListCell) view).setData(bean, position, this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return BBItemType.values().length;
    }
}
