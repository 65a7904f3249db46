/*
 * Fills a rank summary cell from an ActiveBean and the login user's avatar. setData keeps the last
 * ActiveBean it received and substitutes an empty one when none has ever been given. It then
 * branches on login state. When logged in, it shows formatted numbers and ranks, with a rank of 0
 * shown as a dash placeholder. When logged out, every value shows the placeholder and the avatar
 * loads from an empty string.
 */
package com.melmerel.android.view.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.ActiveBean;

import org.lorralix.adapter.ListCell;
import org.lorralix.util.StringUtil;

public class MtnRankHeader extends LinearLayout implements ListCell {
	
	/**
	 * Kept between setData calls; an argument that is null or not an ActiveBean leaves the
	 * previous bean in place.
	 */
	ActiveBean active;


	private FrescoImageView avatar;
	private TextView firstValue, secondLabel, thirdLabel, fourthLabel;
	private TextView firstCount, secondCount, thirdCount, lastCount;
	private TextView fifthLabel, sixthLabel;
	private View divider;
	private RelativeLayout rankLayout;

	public MtnRankHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MtnRankHeader(Context context) {
		super(context);
		initView();
	}

	private void findViews() {
		avatar = (FrescoImageView) findViewById(R.id.avatar);
		firstValue = (TextView) findViewById(R.id.firstValue);
		secondLabel = (TextView) findViewById(R.id.secondLabel);
		thirdLabel = (TextView) findViewById(R.id.thirdLabel);
		fourthLabel = (TextView) findViewById(R.id.fourthLabel);
		firstCount = (TextView) findViewById(R.id.firstCount);
		secondCount = (TextView) findViewById(R.id.secondCount);
		thirdCount = (TextView) findViewById(R.id.thirdCount);
		divider = findViewById(R.id.divider);
		fifthLabel = (TextView) findViewById(R.id.fifthLabel);
		sixthLabel = (TextView) findViewById(R.id.sixthLabel);
		lastCount = (TextView) findViewById(R.id.lastCount);
		rankLayout = (RelativeLayout) findViewById(R.id.rankLayout);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_mtn_rank, this);
		findViews();
	}

	@Override
	public void setData(Object obj, int position, BaseAdapter sourceAdapter) {
		if (obj != null && obj instanceof ActiveBean) {
			active = (ActiveBean) obj;
		}

		// A default ActiveBean stands in when none has been supplied, so the field reads below do
		// not hit null.
		if (active == null) {
			active = new ActiveBean();
		}
		
		if(UserMgr.getInstance().isLogin()){
			FrescoImageHelper.getAvatar_M(UserMgr.getInstance().getLoginUser().avatar, avatar);
			firstValue.setText(StringUtil.formatNumber(active.mtnPrediction));
			// A rank of 0 counts as unranked and shows the dash placeholder; lastMtnRank 0 gives
			// ----, and 12 gives 12.
			firstCount.setText(active.lastMtnRank == 0 ? "----" : String.valueOf(active.lastMtnRank));
			secondCount.setText(StringUtil.formatNumber(active.lastMtn));
			thirdCount.setText(StringUtil.formatNumber(active.mtnGetTotal));
			lastCount.setText(active.mtnRank == 0 ? "----" : String.valueOf(active.mtnRank));
		}else{
			// When logged out, the avatar loads from an empty string and every value shows the
			// placeholder, whatever the ActiveBean holds.
			FrescoImageHelper.getAvatar_M("", avatar);
			firstValue.setText("----");
			firstCount.setText("----");
			secondCount.setText("----");
			thirdCount.setText("----");
			lastCount.setText("----");
		}
		
	}

}
