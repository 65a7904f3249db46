/*
 * Shows three message entries, each with an unread badge built from MsgMgr counts. refreshBadges
 * adds up the counts for each entry's message types and passes the totals to showCount, which
 * formats the badge or hides it. A tap first requires a logged-in user. It then clears that
 * entry's message types in MsgMgr and opens the matching list view, with the login user as data.
 * onClick does not redraw the badges itself, so they keep their old numbers until refreshBadges
 * runs again.
 */
package com.melmerel.android.view.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.msg.MsgCommentListView;
import com.melmerel.android.view.msg.MsgNewFansListView;
import com.melmerel.android.view.msg.MsgUpvoteListView;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;

public class MsgMainHeader extends LinearLayout implements View.OnClickListener {

	private ImageView upvoteIcon;
	private TextView upvoteBadge;
	private RelativeLayout upvoteLayout;
	private ImageView fansIcon;
	private TextView fansBadge;
	private RelativeLayout fansLayout;
	private ImageView commentIcon;
	private TextView commentBadge;
	private RelativeLayout commentLayout;
	private LinearLayout contentLayout;

	public MsgMainHeader(Context context) {
		super(context);
		initView();
	}

	public MsgMainHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void findViews() {
		upvoteIcon = (ImageView) findViewById(R.id.upvoteIcon);
		upvoteBadge = (TextView) findViewById(R.id.upvoteBadge);
		upvoteLayout = (RelativeLayout) findViewById(R.id.upvoteLayout);
		fansIcon = (ImageView) findViewById(R.id.fansIcon);
		fansBadge = (TextView) findViewById(R.id.fansBadge);
		fansLayout = (RelativeLayout) findViewById(R.id.fansLayout);
		commentIcon = (ImageView) findViewById(R.id.commentIcon);
		commentBadge = (TextView) findViewById(R.id.commentBadge);
		commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.header_msg_main, this);
		findViews();

		upvoteLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
	}

	public void refreshBadges() {
		// Upvotes add up two message types and comments two others. For example, 60 comment
		// upvotes plus 50 feed upvotes give 110, which shows as 99+.
		int upvoteCount = MsgMgr.getInstance().getMsgCount("upvotecomment") + MsgMgr.getInstance().getMsgCount("upvotefeed");
		int fansCount = MsgMgr.getInstance().getMsgCount("follow");
		int commentCount = MsgMgr.getInstance().getMsgCount("commentfeed") + MsgMgr.getInstance().getMsgCount("replycomment");
		showCount(upvoteBadge, upvoteCount);
		showCount(fansBadge, fansCount);
		showCount(commentBadge, commentCount);
	}

	/**
	 * Counts above 99 show as 99+, and zero or a negative count hides the badge instead of showing
	 * 0.
	 */
	public void showCount(TextView badge, int count) {
		if (count > 0) {
			String countStr = String.valueOf(count);
			if (count > 99) {
				countStr = "99+";
			}
			badge.setText(countStr);
			badge.setVisibility(VISIBLE);
		}
		else {
			badge.setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Short-circuit order matters: a tap rejected as too fast never reaches requireLogin, and
		// a false requireLogin result stops the tap.
		if (ClickUtil.isFastClick() || !UserMgr.requireLogin(getContext(), null)) {
			return;
		}
		ViewParam param;
		// Read once here and attached as data to whichever list view opens.
		UserBean user = UserMgr.getInstance().getLoginUser();
		switch (v.getId()) {
		case R.id.upvoteLayout:
			// Both upvote types are cleared before the upvote list opens.
			MsgMgr.getInstance().clearMsgs("upvotecomment");
			MsgMgr.getInstance().clearMsgs("upvotefeed");
			param = new ViewParam("赞");
			param.data = user;
			((ViewController) getContext()).showView(MsgUpvoteListView.class, param);
			break;
		case R.id.fansLayout:
			// Only the follow type is cleared for the fans entry.
			MsgMgr.getInstance().clearMsgs("follow");
			param = new ViewParam("关注了我");
			param.data = user;
			((ViewController) getContext()).showView(MsgNewFansListView.class, param);
			break;
		case R.id.commentLayout:
			// The comment entry clears both comment types it counts in refreshBadges.
			MsgMgr.getInstance().clearMsgs("commentfeed");
			MsgMgr.getInstance().clearMsgs("replycomment");
			param = new ViewParam("评论");
			param.data = user;
			((ViewController) getContext()).showView(MsgCommentListView.class, param);
			break;
		}
	}
}
