/*
 * Binds recommended commodities into a RecyclerView grid with cell sizes fixed at construction.
 * convert casts each item straight to RecommendCommodityBean, and bindCommodity sizes the root,
 * fills name, price and image, then picks a tag background from a three-drawable cycle by adapter
 * position.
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
import com.melmerel.android.logic.bean.RecommendCommodityBean;

import java.util.ArrayList;

import org.lorralix.util.StringUtil;

public class RecommendCommodityGridAdapter extends BaseQuickAdapter {
	/**
	 * Tag backgrounds, cycled in this order by getIconRes.
	 */
	ArrayList<Integer> iconResIds = new ArrayList<Integer>();
	int itemWidth, itemHeight;

	public RecommendCommodityGridAdapter(int layoutResId, int itemWidth, int itemHeight) {
		super(layoutResId);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		iconResIds.add(R.drawable.shape_tag_attr1);
		iconResIds.add(R.drawable.shape_tag_attr2);
		iconResIds.add(R.drawable.shape_tag_attr0);
	}

	public int getIconRes(int index) {
		// Wraps the index around the list: 0 gives shape_tag_attr1, 1 gives shape_tag_attr2, 2
		// gives shape_tag_attr0, and 4 gives 4 % 3 = 1, shape_tag_attr2 again.
		int curIndex = index % iconResIds.size();
		return iconResIds.get(curIndex);
	}

	protected void bindCommodity(BaseViewHolder help, RecommendCommodityBean commodity) {
		ViewGroup root = (ViewGroup) help.itemView;
		FrescoImageView imageView = (FrescoImageView) root.findViewById(R.id.topic_icon);

		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
		// A recycled root keeps its params object, so only its size is overwritten; a root with
		// none gets new params, and setLayoutParams then applies either one.
		if (layoutParams != null) {
			layoutParams.width = this.itemWidth;
			layoutParams.height = this.itemHeight;
		} else {
			layoutParams = new RecyclerView.LayoutParams(this.itemWidth, this.itemHeight);
		}
		root.setLayoutParams(layoutParams);

		help.setText(R.id.commodity_name, commodity.name);
		help.setText(R.id.price_v, StringUtil.formatDecimal(commodity.price, 0));
		FrescoImageHelper.getImage(new FrescoParam(commodity.icon, FrescoParam.QiniuParam.Z_MAX_M), imageView);

		help.setBackgroundRes(R.id.tag_iv, getIconRes(help.getAdapterPosition()));
	}

	@Override
	protected void convert(BaseViewHolder viewHolder, Object item) {
		bindCommodity(viewHolder, (RecommendCommodityBean) item);
	}
}
