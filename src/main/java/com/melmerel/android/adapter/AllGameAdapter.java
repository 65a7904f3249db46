/*
 * Binds list items whose data is a TopicBean to game cards in a BaseQuickAdapter list. convert
 * casts each row to ListStateItem and hands it to bindGame. bindGame may force a fixed card size,
 * then loads the game icon and fills in the name and a formatted popularity count. The follow area
 * is always drawn selected, with the fixed followed label and icon and no click handler, so every
 * card looks followed whatever the data says.
 */
package com.melmerel.android.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.GameBean;
import com.melmerel.android.logic.bean.TopicBean;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;

public class AllGameAdapter extends BaseQuickAdapter {

    /**
     * A width or height of zero or less leaves the item's own layout size in place; bindGame
     * checks both before resizing.
     */
    public AllGameAdapter(@LayoutRes int layoutResId, int width, int height) {
        super(layoutResId);
        itemWidth = width;
        itemHeight = height;
    }

    int itemWidth;
    int itemHeight;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()
                    || UserMgr.requireLogin(v.getContext(), null)) {
                return;
            }
        }
    };

    protected void bindGame( final BaseViewHolder viewHolder, ListStateItem item) {
        // item.data must be a TopicBean or this cast throws; its game may be null, and each game
        // field read below then falls back to an empty string.
        GameBean gameBean = ((TopicBean)item.data).game;
        ViewGroup parent = (ViewGroup) viewHolder.itemView;

        TextView textView = parent.findViewById(R.id.hotgame_status_tv);
        RelativeLayout fol = parent.findViewById(R.id.hotgame_fol_ll);
        // The size override applies only when both sizes are positive. An existing
        // RecyclerView.LayoutParams is edited in place, otherwise a new one is created, and
        // setting it back makes the view lay out again.
        if( itemWidth > 0 && itemHeight > 0) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) parent.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            } else {
                layoutParams = new RecyclerView.LayoutParams(itemWidth, itemHeight);
            }
            parent.setLayoutParams(layoutParams);
        }
        FrescoImageView imageView = parent.findViewById(R.id.hotgame_cover_iv);

        String coverUrl = gameBean != null ? gameBean.icon : "";
        FrescoImageHelper.getImage(new FrescoParam(coverUrl, FrescoParam.QiniuParam.C_M), imageView);
        viewHolder.setText(R.id.hotgame_name_tv, gameBean != null ? gameBean.title : "");
        viewHolder.setText(R.id.hotgame_count_tv, gameBean != null ? StringUtil.formatCount((double) gameBean.hot) : "");


        textView.setText("已关注");
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.game_top_yes, 0, 0, 0);
        fol.setSelected(true);
        fol.setOnClickListener(null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindGame(baseViewHolder,  (ListStateItem) o);
    }
}
