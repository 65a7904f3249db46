/*
 * Binds recommended users into a RecyclerView grid of fixed-size cells. Each row takes a
 * ListStateItem whose data is a UserBean and shows the avatar, the nickname, a badge chosen by
 * verified level and a count line.
 */
package com.melmerel.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.UserBean;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.runtime.RT;

public class RecommendUserGridAdapter extends BaseQuickAdapter {
	int itemWidth, itemHeight;

	public RecommendUserGridAdapter(int layoutResId, int itemWidth, int itemHeight) {
		super(layoutResId);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	protected void bindUser(BaseViewHolder help, ListStateItem item) {
		final UserBean user = (UserBean) item.data;
		ViewGroup root = (ViewGroup) help.itemView;

		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = this.itemWidth;
			layoutParams.height = this.itemHeight;
		} else {
			layoutParams = new RecyclerView.LayoutParams(this.itemWidth, this.itemHeight);
		}
		root.setLayoutParams(layoutParams);

		// 展示用户头像
		FrescoImageView fiv = (FrescoImageView) root.findViewById(R.id.user_avater_iv);
		FrescoImageHelper.getAvatar_M(user.avatar, fiv);
		// 昵称
		help.setText(R.id.topic_name, user.nickname);

		// 展示用户头衔
		switch (user.verified) {
		// Levels 2 and 3 share the v_my2 badge and level 4 gets v_desc; setVisible(true) is needed
		// because a recycled holder may have hidden the badge.
		case 2:
		case 3:
			help.setImageResource(R.id.user_v, R.drawable.v_my2);
			help.setVisible(R.id.user_v, true);
			break;
		case 4:
			help.setImageResource(R.id.user_v, R.drawable.v_desc);
			help.setVisible(R.id.user_v, true);
			break;
		default:
			// Any other level hides the badge; setGone with false makes the view GONE, freeing its
			// space.
			help.setGone(R.id.user_v, false);
			break;
		}

		// Joins the huy_num string, a colon and user.state.huyNum, so a count of 12 ends in ":12".
		help.setText(R.id.state_tv, RT.getString(R.string.huy_num) + ":" + user.state.huyNum);
	}

	@Override
	protected void convert(BaseViewHolder viewHolder, Object item) {
		bindUser(viewHolder, (ListStateItem) item);
	}
}
