/*
 * Binds tags into a RecyclerView grid. Each cell root is sized to the width and height given at
 * construction and filled with a title and two counts from the TagBean inside each ListStateItem.
 */
package com.melmerel.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.TagBean;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.StringUtil;

public class TagGridAdapter extends BaseQuickAdapter {
	int itemWidth, itemHeight;

	public TagGridAdapter(int layoutResId, int itemWidth, int itemHeight) {
		super(layoutResId);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	protected void bindTag(BaseViewHolder help, ListStateItem item) {
		final TagBean tag = (TagBean) item.data;
		ViewGroup root = (ViewGroup) help.itemView;

		// A recycled root keeps its params object and only has its size overwritten; a root with
		// none receives new params.
		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = this.itemWidth;
			layoutParams.height = this.itemHeight;
		} else {
			layoutParams = new RecyclerView.LayoutParams(this.itemWidth, this.itemHeight);
		}
		root.setLayoutParams(layoutParams);

		help.setText(R.id.topic_name, tag.title);
		// Both counts are widened to double for StringUtil.formatNumber.
		help.setText(R.id.join_topic_people, StringUtil.formatNumber((double) tag.joinCount));
		help.setText(R.id.check_num, StringUtil.formatNumber((double) tag.checkCount));
	}

	@Override
	protected void convert(BaseViewHolder viewHolder, Object item) {
		bindTag(viewHolder, (ListStateItem) item);
	}
}
