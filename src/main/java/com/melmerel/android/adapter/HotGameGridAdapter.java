/*
 * Binds grid cells for hot games whose rows carry either a TopicBean or a GameBean. bindGame turns
 * both into a topic/game pair and may force a fixed cell size. It then shows the cover, title and
 * popularity count, taking the topic's values first and falling back to the game's when the
 * topic's cover or title is empty.
 */
package com.melmerel.android.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.GameBean;
import com.melmerel.android.logic.bean.TopicBean;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.StringUtil;

public class HotGameGridAdapter extends BaseQuickAdapter {

    public HotGameGridAdapter(@LayoutRes int layoutResId, int width, int height) {
        super(layoutResId);
        itemWidth = width;
        itemHeight = height;
    }

    int itemWidth;
    int itemHeight;


    protected void bindGame( final BaseViewHolder viewHolder, ListStateItem item) {
        GameBean gameBean = null;
        TopicBean topicBean = null;
        if( item.data instanceof TopicBean){
            topicBean = (TopicBean) item.data;
            gameBean = topicBean.game;
        }else {
            // Any data that is not a TopicBean is cast to GameBean, so other types throw
            // ClassCastException.
            gameBean = (GameBean) item.data;
        }

        ViewGroup parent = (ViewGroup) viewHolder.itemView;

        // Both sizes must be positive for the override; for example, width 0 with height 200 keeps
        // the layout's own size.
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
        // icon
        FrescoImageView imageView = parent.findViewById(R.id.hotgame_cover_iv);
        String coverUrl = null;
        if ( topicBean != null ) {
            coverUrl = topicBean.cover;
        }

        // When there is no topic, or the topic has no cover, the game's icon is used, so gameBean
        // must then be non-null.
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = gameBean.icon;
        }
        FrescoParam param = new FrescoParam(coverUrl, FrescoParam.QiniuParam.C_M);
        param.DefaultImageID = R.drawable.default_bg;
        FrescoImageHelper.getImage(param, imageView);
        String title = null;
        if ( topicBean != null ) {
            title = topicBean.title;
        }
        if (TextUtils.isEmpty(title)) {
            title = gameBean.title;
        }
        viewHolder.setText(R.id.hotgame_name_tv, title);
        // The count comes from the topic whenever one is present, even if the cover and title came
        // from the game.
        viewHolder.setText(R.id.hotgame_count_tv, StringUtil.formatCount((double) (topicBean != null ? topicBean.hot : gameBean.hot)));
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindGame(baseViewHolder,  (ListStateItem) o);
    }
}
