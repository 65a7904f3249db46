/*
 * Binds FeedBean articles to linear list rows. convert casts each item to ListStateItem, and
 * bindArticle fills an optional author footer, a creator badge, the title, and a cover image or
 * video marker. Every visibility is set again on each bind, so a recycled row does not keep the
 * previous article's state.
 */
package com.melmerel.android.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.FeedBean;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

public class LinearArticleAdapter extends BaseQuickAdapter {
    public LinearArticleAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    protected void bindArticle(@NonNull BaseViewHolder baseViewHolder, ListStateItem item) {
        FrescoImageView imageView = baseViewHolder.getView(R.id.article_cover_iv);
        FeedBean bean = (FeedBean) item.data;
        // hideBottom hides the author footer with setVisible false, which keeps its space in the
        // layout. The footer's avatar, name, time and read count are written only when the footer
        // is shown.
        if (!item.hideBottom) {
            FrescoImageHelper.getAvatar_M(bean.author.avatar, (SimpleDraweeView) baseViewHolder.getView(R.id.hotgame_cover_iv));
            baseViewHolder.setText(R.id.hotgame_name_tv, bean.author.nickname);
            baseViewHolder.setText(R.id.linear_time_tv, TimeUtil.formatTime(bean.createTime));
            baseViewHolder.setText(R.id.feed_seen_tv, StringUtil.formatCount((double) bean.state.readCount));
            baseViewHolder.setVisible(R.id.linear_bottom_ll, true);
        } else {
            baseViewHolder.setVisible(R.id.linear_bottom_ll, false);
        }

        // author.verified values 2 and 3 share the creator badge, 4 uses the normal badge, and any
        // other value hides the badge while keeping its space.
        switch (bean.author.verified) {
            case 2:
            case 3:
                baseViewHolder.setImageResource(R.id.feed_creator_iv, R.drawable.ic_gdxx_creator);
                baseViewHolder.setVisible(R.id.feed_creator_iv, true);
                break;
            case 4:
                baseViewHolder.setImageResource(R.id.feed_creator_iv, R.drawable.ic_gdxx_normal);
                baseViewHolder.setVisible(R.id.feed_creator_iv, true);
                break;
            default:
                baseViewHolder.setVisible(R.id.feed_creator_iv, false);
                break;
        }

        // An empty or null title takes the title view out of the layout through setGone false.
        if (TextUtils.isEmpty(bean.title)) {
            baseViewHolder.setGone(R.id.article_title_tv, false);
        } else {
            baseViewHolder.setGone(R.id.article_title_tv, true);
            baseViewHolder.setText(R.id.article_title_tv, bean.title);
        }

        // A video always shows its cover and the video marker, even when cover is empty; a
        // non-video shows the cover only when it is non-empty. In both branches article_detail_tv
        // is visible exactly when the cover image is.
        if (bean.hasVideo()) {
            baseViewHolder.setVisible(R.id.video_state_iv, true);
            imageView.setVisibility(View.VISIBLE);
            FrescoImageHelper.getImage(bean.cover, FrescoParam.QiniuParam.Z_MAX_L, imageView);
            baseViewHolder.setGone(R.id.article_detail_tv, true);
        } else {
            baseViewHolder.setVisible(R.id.video_state_iv, false);
            if (StringUtil.isEmpty(bean.cover)) {
                imageView.setVisibility(View.GONE);
                baseViewHolder.setGone(R.id.article_detail_tv, false);
            } else {
                imageView.setVisibility(View.VISIBLE);
                FrescoImageHelper.getImage(bean.cover, FrescoParam.QiniuParam.Z_MAX_L, imageView);
                baseViewHolder.setGone(R.id.article_detail_tv, true);
            }
        }
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindArticle(baseViewHolder, (ListStateItem) o);
    }
}
