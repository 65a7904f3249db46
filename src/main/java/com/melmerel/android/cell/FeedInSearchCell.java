/*
 * Renders one feed result in a search list: setData unwraps a ListStateItem holding a FeedBean and
 * fills the author, title, cover, time and like count, hiding the row when the item is not a feed.
 * Through LightKeywordCell, setKeyword stores the search term that setData highlights in the
 * title. The term is read only while binding, so it must be set before setData. Like CommentCell,
 * the inflated layout attaches to the cell itself.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.FeedBean;

import org.lorralix.adapter.LightKeywordCell;
import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

public class FeedInSearchCell extends LinearLayout implements LightKeywordCell, ListCell{

    private FrescoImageView avatarView; // 头像
    private TextView nicknameView;

    private TextView titleView;	// 标题
    private FrescoImageView coverView; // 视频封面

    private ImageView playIconView;

    private TextView timeView;
    private TextView subtitleView;

    private TextView likeCountView;

    ViewGroup rootView;

    int position;
    RDBaseAdapter adapter;
    FeedBean feed;
    ListStateItem stateItem;
    /**
     * When null or empty, the title is shown plain.
     */
    String keyword;

    public FeedInSearchCell(Context context) {
        super(context);
        initView();
    }

    private void findViews() {
        avatarView = (FrescoImageView) findViewById(R.id.image_avatar);
        nicknameView = (TextView) findViewById(R.id.textview_name);

        titleView = (TextView) findViewById(R.id.textview_title);
        coverView = (FrescoImageView) findViewById(R.id.image_cover);
        playIconView = (ImageView) findViewById(R.id.image_playicon);

        timeView = (TextView) findViewById(R.id.textview_time);
        subtitleView = (TextView) findViewById(R.id.textview_subtitle);

        likeCountView = (TextView) findViewById(R.id.textview_feed_like_count);
    }

    public void initView(){
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.view_list_cell_feed_in_search, this);
        findViews();
    }

    @Override
    public void setData(Object object, int position, BaseAdapter adapter1) {
        this.position = position;
        // This cast is outside the try, so a non-RDBaseAdapter adapter throws to the caller
        // instead of hiding the row.
        this.adapter = (RDBaseAdapter) adapter1;
        try {
            // A null or mismatched item throws inside the try and ends with feed set to null and
            // the row hidden.
            stateItem = (ListStateItem) object;
            feed = (FeedBean)(stateItem.data);
        } catch (Exception e){
            feed = null;
        }
        if (feed!=null) {
            // Reads feed.author with no null check, so every bound feed needs an author.
            FrescoImageHelper.getAvatar_M(feed.author.avatar, avatarView);

            nicknameView.setText(feed.author.nickname);

            if (StringUtil.isEmpty(keyword)) {
                titleView.setText(feed.title);
            } else {
                // Passes the keyword and a hex colour string to StringUtil.highlightKeyword.
                titleView.setText(StringUtil.highlightKeyword(feed.title, keyword, "#FE2C55"));
            }

            // 调整封面宽高比
            float aspectRatio = feed.coverHeight==0?1.777f : 1.f*feed.coverWidth / feed.coverHeight;
            // The ratio is width over height; a zero height falls back to 1.777, and the floor of
            // 9/16 caps tall covers. For example, 720 by 1280 gives 0.5625 and is kept, while 500
            // by 1200 gives about 0.417 and is raised to 0.5625.
            aspectRatio = Math.max(aspectRatio, 9.f/16.f);
            coverView.setAspectRatio(aspectRatio);

            // A video post always shows its cover with the play icon; without a video URL, the
            // cover shows only if a cover URL exists.
            if (feed.video!=null && !StringUtil.isEmpty(feed.video.url)) {
                // 有视频
                playIconView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
            } else {
                // 无视频
                playIconView.setVisibility(View.GONE);
                if (StringUtil.isEmpty(feed.cover)) {
                    // 无封面，隐藏掉
                    coverView.setVisibility(View.GONE);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                }
            }
            // 封面图
            FrescoImageHelper.getImage(feed.cover, FrescoParam.QiniuParam.Z_MAX_M, coverView);

            // 时间
            timeView.setText(TimeUtil.formatTime(feed.createTime));

            // 赞
            likeCountView.setText(StringUtil.formatCount((double) feed.state.upvoteCount));

            // Visibility is set on every bind because the cell is reused, so a row hidden for a
            // bad item comes back.
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setKeyword(String text) {
        keyword = text;
    }

}
