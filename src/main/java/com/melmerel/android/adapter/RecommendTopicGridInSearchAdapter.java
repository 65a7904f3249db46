/*
 * Binds topic rows for a search screen's RecyclerView grid, each sized to the width and height
 * given at construction. convert unwraps a ListStateItem whose data is a TopicBean. bindTopic
 * fills the name and join count, then requests the icon with a listener that sets the overlay and
 * the text colours once the image result is known.
 */
package com.melmerel.android.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.fresco.FrescoConfigConstants;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.imagepipeline.image.ImageInfo;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.TopicBean;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

public class RecommendTopicGridInSearchAdapter extends BaseQuickAdapter {
	int itemWidth, itemHeight;

	public RecommendTopicGridInSearchAdapter(int layoutResId, int itemWidth, int itemHeight) {
		super(layoutResId);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	protected void bindTopic(final BaseViewHolder help, ListStateItem item) {
		final TopicBean topic = (TopicBean) item.data;
		ViewGroup root = (ViewGroup) help.itemView;

		// Reuses the params object of a recycled root when present, so only its size changes.
		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = this.itemWidth;
			layoutParams.height = this.itemHeight;
		} else {
			layoutParams = new RecyclerView.LayoutParams(this.itemWidth, this.itemHeight);
		}
		root.setLayoutParams(layoutParams);

		help.setText(R.id.topic_name, topic.name);
		help.setText(R.id.join_topic_people, StringUtil.formatNumber((double) topic.joinCount));
		final FrescoImageView imageView = (FrescoImageView) root.findViewById(R.id.topic_icon);
		FrescoParam param = new FrescoParam(topic.getIcon(), FrescoParam.QiniuParam.C_M);
		param.DefaultImageID = R.drawable.default_search_topic;
		FrescoImageHelper.getImage(param, imageView, new FrescoConfigConstants.FrescoPreHandleListener(imageView) {

			@Override
			public void handle(ImageInfo info, boolean isAvatar, int width, int height, float fileSize) {

				// With image info present, the overlay drawable goes over the image and both texts
				// turn white; otherwise the overlay is removed and both texts go dark gray,
				// 0xFF333333. Both branches set every value because holders are recycled, and a
				// row that was white for an earlier image must not stay white.
				if (info != null) {
					Drawable overlayDrawable = RT.appContext.getResources().getDrawable(R.drawable.bottom_left120_round_border_v3);
					draweeview.getHierarchy().setControllerOverlay(overlayDrawable);
					help.setTextColor(R.id.topic_name, Color.WHITE);
					help.setTextColor(R.id.join_topic_people, Color.WHITE);
				} else {
					draweeview.getHierarchy().setControllerOverlay(null);
					help.setTextColor(R.id.topic_name, 0xFF333333);
					help.setTextColor(R.id.join_topic_people, 0xFF333333);
				}
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
				super.onFailure(id, throwable);
				// A failed load gets the same state as a missing image: no overlay and dark gray
				// text.
				draweeview.getHierarchy().setControllerOverlay(null);
				help.setTextColor(R.id.topic_name, 0xFF333333);
				help.setTextColor(R.id.join_topic_people, 0xFF333333);
			}
		});
	}

	@Override
	protected void convert(BaseViewHolder viewHolder, Object item) {
		bindTopic(viewHolder, (ListStateItem) item);
	}
}
