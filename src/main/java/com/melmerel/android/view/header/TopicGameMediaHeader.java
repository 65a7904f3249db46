/*
 * Shows a horizontal strip of video thumbnails. setData copies the list of VideoBeans and picks
 * landscape or portrait from the first video's width and height; that choice sets the row height
 * to 180dp or 320dp, and the RecyclerView's height is forced to match before the items are added.
 * Each MediaHolder sizes its cell as the row height times that video's aspect ratio, gives the
 * first and last cells wider outer margins, loads the thumbnail from media.tag and shows the play
 * icon only when the video has a url. MediaHorizontalAdapter holds the row height, orientation and
 * spacing that every holder reads.
 */
package com.melmerel.android.view.header;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.adapter.ListCell;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;
import org.lorralix.widget.recycler.BaseViewHolder;
import org.lorralix.widget.recycler.hor.HorLinearLayoutManager;

public class TopicGameMediaHeader extends LinearLayout implements ListCell {
    MediaHorizontalAdapter mediaAdapter;
    private RecyclerView recyclerView;
    private LinearLayout container;
    private ArrayList<VideoBean> videos;
    /**
     * Taps that ClickUtil reports as a fast double click are ignored, and any exception is
     * printed.
     */
    BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                if (!ClickUtil.isFastDoubleClick()) {
                    VideoBean video = mediaAdapter.getItem(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public TopicGameMediaHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        container = (LinearLayout) findViewById(R.id.container);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_topic_media, this);
        findViews();

        HorLinearLayoutManager manager = new HorLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        mediaAdapter = new MediaHorizontalAdapter(TopicGameMediaHeader.this);
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setOnItemClickListener(itemClickListener);

        container.setVisibility(GONE);
    }

    @Override
    public void setData(Object itemObject, int position, BaseAdapter adapterObject) {
        // Copies the list so later changes to the caller's list do not reach the adapter; any
        // non-List item gives null. The cast does not check the element types.
        videos = itemObject instanceof List ? new ArrayList<VideoBean>((List<VideoBean>) itemObject) : null;
        if (videos == null || videos.size() == 0) {
            container.setVisibility(GONE);
            mediaAdapter.clear();
        } else {
            mediaAdapter.clear();
            VideoBean video = videos.get(0);
            // The first video decides the orientation for the whole row, and a square video counts
            // as landscape. Example: a 1080 by 1920 video gives portrait, so the row is 320dp
            // tall.
            boolean landscape = (video.width >= video.height);
            mediaAdapter.setLandscape(landscape);
            // Sets the RecyclerView's height to the row height. This must follow setLandscape,
            // which computes itemHeight, and it needs the view's layout params to be
            // MarginLayoutParams.
            MarginLayoutParams layoutParams = (MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.height = mediaAdapter.itemHeight;
            recyclerView.setLayoutParams(layoutParams);
            mediaAdapter.addItems(videos);
            // setLandscape already notified before the items existed, so this second notify is
            // what shows the new items.
            mediaAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            container.setVisibility(VISIBLE);
        }
    }

    class MediaHorizontalAdapter extends BaseRecyclerAdapter<VideoBean, MediaHolder> {
        /**
         * 10dp converted once from the application context. It is the gap between cells and is
         * doubled at both ends of the row.
         */
        int spacing = PhoneUtil.dip2px(10, RT.appContext);
        TopicGameMediaHeader header;
        /**
         * Stays 0 until setLandscape runs; setData always calls it before adding items.
         */
        int itemHeight;
        boolean landscape = true;

        MediaHorizontalAdapter(TopicGameMediaHeader header) {
            this.header = header;
        }

        /**
         * Landscape rows are 180dp tall and portrait rows 320dp. Every cell is re-bound with the
         * new height.
         */
        public void setLandscape(boolean gl) {
            landscape = gl;
            if (landscape) {
                itemHeight = PhoneUtil.dip2px(180, RT.appContext);
            } else {
                itemHeight = PhoneUtil.dip2px(320, RT.appContext);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the view has no layout params at first; bind creates
            // them when they are missing.
            View view = View.inflate(header.getContext(), R.layout.recycler_item_topic_media, null);
            return new MediaHolder(header, view);
        }
    }

    class MediaHolder extends BaseViewHolder {
        final TopicGameMediaHeader header;
        private FrescoImageView imageView;
        private ImageView playIcon;

        public MediaHolder(TopicGameMediaHeader gtTopicMediaHeader, View itemView) {
            super(itemView);
            this.header = gtTopicMediaHeader;
            bindViews(itemView);
        }

        private void bindViews(View view) {
            imageView = (FrescoImageView) view.findViewById(R.id.imageView);
            playIcon = (ImageView) view.findViewById(R.id.play_button);
        }

        @Override
        public void bind(Object itemObject, BaseRecyclerAdapter adapterObject) {
            try {
                MediaHorizontalAdapter madapter = (MediaHorizontalAdapter) adapterObject;
                if (madapter != null) {
                    VideoBean media = (VideoBean) itemObject;

                    // Falls back to 16:9 (1.777) for a landscape row or 9:16 (0.5625) for a
                    // portrait one, but uses the video's own width to height ratio whenever its
                    // height is positive. Example: a 1280 by 720 video in a 540px row gives ratio
                    // 1.777..., so the cell is 960px wide.
                    float ratio = 1.777f;
                    if (!madapter.landscape) {
                        ratio = 0.5625f;
                    }
                    if (media.height > 0) {
                        ratio = media.width * 1f / media.height;
                    }
                    int width = (int) (ratio * madapter.itemHeight);
                    int height = madapter.itemHeight;
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new RecyclerView.LayoutParams(width, height);
                    } else {
                        layoutParams.width = width;
                        layoutParams.height = height;
                    }
                    // With 10dp spacing the row gets 20dp before the first cell, 10dp between
                    // cells and 20dp after the last cell. A single-item row takes the first
                    // branch, so it ends with only 10dp on the right.
                    if (getPosition() == 0) {
                        // 显示左右间距
                        layoutParams.leftMargin = madapter.spacing * 2;
                        layoutParams.rightMargin = madapter.spacing;
                    } else if (getPosition() == madapter.getItemCount() - 1) {
                        // 显示右边间距
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = madapter.spacing * 2;
                    } else {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = madapter.spacing;
                    }

                    itemView.setLayoutParams(layoutParams);
                    // The thumbnail is loaded from media.tag rather than from the video url.
                    FrescoImageHelper
                            .getImage(media.tag, QiniuParam.Z_MAX_M,
                                    imageView);
                    // The play icon appears only for items that have a video url.
                    if (!StringUtil.isEmpty(media.url)) {
                        playIcon.setVisibility(View.VISIBLE);
                    } else {
                        playIcon.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an unexpected item or adapter type, is printed and the cell
                // keeps its earlier state.
                e.printStackTrace();
            }

        }
    }

}
