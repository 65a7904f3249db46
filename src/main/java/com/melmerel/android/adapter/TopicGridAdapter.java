/*
 * Binds topics into a RecyclerView grid of fixed-size cells. For the TopicBean inside each
 * ListStateItem passed to convert, it shows the icon, the name with a leading "#" (travel becomes
 * #travel) and the join count.
 */
package com.melmerel.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.TopicBean;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.StringUtil;

public class TopicGridAdapter extends BaseQuickAdapter {
	int itemWidth, itemHeight;

	public TopicGridAdapter(int layoutResId, int itemWidth, int itemHeight) {
		super(layoutResId);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	protected void bindTopic(BaseViewHolder help, ListStateItem item) {
		final TopicBean topic = (TopicBean) item.data;
		ViewGroup root = (ViewGroup) help.itemView;

		// Existing params of a recycled root are resized in place; a root without params gets new
		// ones before setLayoutParams applies them.
		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = this.itemWidth;
			layoutParams.height = this.itemHeight;
		} else {
			layoutParams = new RecyclerView.LayoutParams(this.itemWidth, this.itemHeight);
		}
		root.setLayoutParams(layoutParams);

		// 展示话题icon
		FrescoImageView iconIV = (FrescoImageView) root.findViewById(R.id.user_avater_iv);
		FrescoParam param = new FrescoParam(topic.getIcon(), FrescoParam.QiniuParam.C_M);
		// The default image comes from the topic's type icon rather than from one fixed drawable.
		param.DefaultImageID = topic.getTypeIcon();
		FrescoImageHelper.getImage(param, iconIV);
		// 展示话题名字
		help.setText(R.id.topic_name, "#" + topic.name);
		// 展示话题热度
		help.setText(R.id.join_topic_people, StringUtil.formatNumber((double) topic.joinCount));
	}

	@Override
	protected void convert(BaseViewHolder viewHolder, Object item) {
		bindTopic(viewHolder, (ListStateItem) item);
	}
}
