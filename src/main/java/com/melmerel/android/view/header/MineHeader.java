/*
 * Fills a profile header for the logged-in user with identity text, counters, a verification badge
 * and a curve chart. Construction inflates the layout and registers click listeners. When the
 * status bar is translucent, it pushes the header down by the status bar height. setData reads the
 * user from UserMgr rather than from its argument, and uses the argument only as an optional list
 * of ChartPoint values. Without one it builds seven zero points labelled with the previous seven
 * days. Taps on the avatar, nickname or signature open profile editing, while the fan and follow
 * areas open lists for the user stored by the last setData.
 */
package com.melmerel.android.view.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.chart.ChartPoint;
import com.melmerel.android.view.chart.MtnCurveChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lorralix.adapter.ListCell;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewController;

public class MineHeader extends LinearLayout implements View.OnClickListener, ListCell {

	/**
	 * Set by setData and read by onClick when opening the fan and follow screens.
	 */
	UserBean user;
	/**
	 * Points last given to the chart; a non-empty list stays in use across setData calls whose
	 * argument is not an ArrayList.
	 */
	ArrayList<ChartPoint> chartPoints;

	private FrescoImageView avatar;
	private ImageView badgeIcon;
	private TextView nicknameText, fanCountText, idText, signatureText;
	private LinearLayout badgeLayout, fanLayout, followLayout, actionLayout, statsLayout;
	private TextView statText1, statText2, statText3;
	private MtnCurveChartView chart;
	private LinearLayout headerLayout;

	public MineHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void findViews() {
		avatar = (FrescoImageView) findViewById(R.id.avatar);
		badgeIcon = (ImageView) findViewById(R.id.badge);
		nicknameText = (TextView) findViewById(R.id.nicknameText);
		fanCountText = (TextView) findViewById(R.id.fanCountText);
		idText = (TextView) findViewById(R.id.idText);
		signatureText = (TextView) findViewById(R.id.signatureText);
		badgeLayout = (LinearLayout) findViewById(R.id.badgeLayout);
		statText1 = (TextView) findViewById(R.id.statText1);
		fanLayout = (LinearLayout) findViewById(R.id.fanLayout);
		statText2 = (TextView) findViewById(R.id.statText2);
		followLayout = (LinearLayout) findViewById(R.id.followLayout);
		statText3 = (TextView) findViewById(R.id.statText3);
		actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
		statsLayout = (LinearLayout) findViewById(R.id.statsLayout);
		chart = (MtnCurveChartView) findViewById(R.id.chart);
		headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.header_mine, this);
		findViews();

		avatar.setOnClickListener(this);
		signatureText.setOnClickListener(this);
		nicknameText.setOnClickListener(this);
		badgeLayout.setOnClickListener(this);
		fanLayout.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		actionLayout.setOnClickListener(this);

		UiUtil.setNumberTypeface(statText1);
		UiUtil.setNumberTypeface(statText2);
		UiUtil.setNumberTypeface(statText3);
		// Adding the status bar height to the existing top margin keeps the header content below a
		// translucent status bar; the cast requires the header's layout params to be
		// MarginLayoutParams.
		if (UiUtil.isTranslucentStatusBar()) {
			int insetHeight = UiUtil.getStatusBarHeight();
			MarginLayoutParams param = (MarginLayoutParams) headerLayout.getLayoutParams();
			param.topMargin += insetHeight;
			headerLayout.setLayoutParams(param);
		}
	}

	@Override
	public void setData(Object obj, int position, BaseAdapter sourceAdapter) {
		// The argument is ignored for the user; getLoginUser must return a user with a non-null
		// state, or the reads below throw NullPointerException.
		user = UserMgr.getInstance().getLoginUser();
		nicknameText.setText(user.nickname);
		String signatureStr = user.signature;
		// An empty signature falls back to the default signature string resource.
		if (StringUtil.isEmpty(signatureStr)) {
			signatureStr = getResources().getString(R.string.def_signature);
		}
		signatureText.setText(signatureStr);
		idText.setText("ID:" + user.userId);

		FrescoImageHelper.getAvatar_M(user.avatar, avatar);
		// The three counters are widened to double for formatNumber: fans, followed accounts and
		// feeds, in that order.
		statText1.setText(StringUtil.formatNumber((double) user.state.fansCount));
		statText2.setText(StringUtil.formatNumber((double) user.state.myFollowCount));
		statText3.setText(StringUtil.formatNumber((double) user.state.feedCount));
		statsLayout.setVisibility(VISIBLE);

		// The user's level is shown in fanCountText, turned into text by string concatenation.
		fanCountText.setText(user.level + "");
		fanCountText.setVisibility(VISIBLE);

		// verified 2 shows the official icon and 3 the UGC icon; any other value hides the icon,
		// and badgeLayout is hidden in every branch.
		switch (user.verified) {
		case 2:
			badgeIcon.setImageResource(R.drawable.icon_v_official);
			badgeIcon.setVisibility(VISIBLE);
			badgeLayout.setVisibility(GONE);
			break;
		case 3:
			badgeIcon.setImageResource(R.drawable.icon_v_ugc);
			badgeIcon.setVisibility(VISIBLE);
			badgeLayout.setVisibility(GONE);
			break;
		default:
			badgeIcon.setVisibility(GONE);
			badgeLayout.setVisibility(GONE);
			break;
		}
		// Any ArrayList is accepted, and the unchecked cast does not inspect its elements.
		if (obj != null && obj instanceof ArrayList) {
			chartPoints = (ArrayList<ChartPoint>) obj;
			chart.setMinimumMax(-Integer.MAX_VALUE);
		}
		// With no points, seven zero-valued points are built for nowTime minus 7 days through
		// minus 1 day, labelled month-day. For i = 7 the offset is 7 × 86,400,000 = 604,800,000
		// ms, which still fits in an int, and the chart gets a minimum maximum of 100 for this
		// all-zero data.
		if (chartPoints == null || chartPoints.size() == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			long nowTime = System.currentTimeMillis();
			chartPoints = new ArrayList<ChartPoint>();
			for (int i = 7; i >= 1; i--) {
				ChartPoint point = new ChartPoint(sdf.format(new Date(nowTime - i * 24 * 60 * 60 * 1000)), 0.0);
				chartPoints.add(point);
			}
			chart.setMinimumMax(100);
		}
		chart.setPoints(chartPoints);
	}

	@Override
	public void onClick(View v) {
		// A tap that ClickUtil reports as too fast after a previous one is ignored before any
		// navigation.
		if (ClickUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		// Avatar, signature and nickname all lead to the same profile edit screen.
		case R.id.avatar:
		case R.id.signatureText:
		case R.id.nicknameText:
			ViewGT.openUserInfoEdit((ViewController) getContext());
			break;
		case R.id.fanLayout:
			ViewGT.openUserFans((ViewController) getContext(), user);
			break;
		case R.id.followLayout:
			ViewGT.openUserFollow((ViewController) getContext(), user);
			break;
		}
	}
}
