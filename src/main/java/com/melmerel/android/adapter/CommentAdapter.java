/*
 * Adapts ListStateItem rows into comment or reply cells for one feed's comment list. Each item's
 * viewType is read as an ordinal of CommentItemType to pick the cell, which then gets the row data
 * through ListCell.setData.
 */
package com.melmerel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmerel.android.cell.CommentCell;
import com.melmerel.android.cell.ReplyCell;
import com.melmerel.android.logic.bean.CommentBean;
import com.melmerel.android.logic.bean.FeedBean;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;

/**
 * 评论适配器
 */

public class CommentAdapter extends RDBaseAdapter<ListStateItem> {

    public static enum CommentItemType {
        COMMENT_TO_FEED,
        REPLY_TO_COMMENT,
    }

    public FeedBean feed;

    public CommentAdapter(Context context, FeedBean feed) {
        super(context);
        this.feed = feed;
    }

    @Override
    public int getItemViewType(int position) {
        ListStateItem obj = getItem(position);
        if (obj != null) {
            return obj.viewType;
        } else {
            // A missing item maps to type 0, COMMENT_TO_FEED.
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return CommentItemType.values().length;
    }

    public OnItemCommentClickListener itemCommentClickListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            int type = getItemViewType(position);

            CommentItemType[] values = CommentItemType.values();
            // Only 0 and 1 are valid viewType values here; any other value throws
            // ArrayIndexOutOfBoundsException before a cell is built.
            CommentItemType itemType = values[type];
            switch (itemType) {
                case COMMENT_TO_FEED:
                    view = new CommentCell(context);
                    break;
                case REPLY_TO_COMMENT:
                    view = new ReplyCell(context);
                    break;
            }
        }

        // A binding failure is printed and swallowed, and the view is still returned, possibly
        // only partly bound, instead of passing the exception on to the list.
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

    public interface OnItemCommentClickListener {
        /**
         * Receives the tapped comment, its list position and the view pressed for more actions.
         */
        void onCommentItemClick(CommentBean comment, int position, View moreAction);
    }

}
