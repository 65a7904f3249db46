/*
 * Shows a user's profile header above four pages of that user's content. init binds the UserBean
 * from viewParam.data at once. refresh then fetches the profile by userId, and userResponse merges
 * the result into the same bean and binds it again. The tab host and the pager follow each other
 * through their listeners, and show and hide events are passed on to the pager adapter.
 * toggleFollow sends a follow or unfollow request, updates the state and fan count locally on
 * success, binds again and sends an event.
 */
package com.melmerel.android.view.user;

import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.user.subpage.UserFeedInnerView;
import com.melmerel.android.view.user.subpage.UserGameInnerView;
import com.melmerel.android.view.user.subpage.UserLikedInnerView;
import com.melmerel.android.view.user.subpage.UserPublishedVideoInnerView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.tabhost.horbtn.HorBtnTabHost;
import org.lorralix.widget.tabhost.horbtn.HorBtnTabHost.OnCheckedChangeListener;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDPagerAdapter.PagerParam;
import org.lorralix.widget.viewpager.RDViewPager;

/**
 * 用户主页：头像、昵称、签名、关注和粉丝数、关注按钮，下面是视频、动态、喜欢、游戏四页。
 * viewParam.data 是 UserBean（可能只有 userId），显示后按 id 重新拉取资料。
 */
public class UserinfoView extends BaseView implements View.OnClickListener {

	/**
	 * pageParam hands this same object to every page, and fromJson and toggleFollow change it in
	 * place, so all pages see the updates.
	 */
	UserBean user;

	private TextView titleText;
	private FrescoImageView avatarImage;
	private TextView nicknameText;
	private TextView idText;
	private TextView signatureText;
	private TextView followCountText;
	private TextView fansCountText;
	private TextView followButton;
	HorBtnTabHost tabHost;
	RDViewPager pager;
	RDPagerAdapter pagerAdapter;

	/**
	 * True while a follow request is running; taps on the follow button are ignored until it
	 * answers.
	 */
	boolean followRequesting = false;

	public UserinfoView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "UserinfoView";
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {
		setContentView(R.layout.user_info_view);
		titleText = (TextView) findViewById(R.id.titlebar_title_tv);
		avatarImage = (FrescoImageView) findViewById(R.id.avatar_image);
		nicknameText = (TextView) findViewById(R.id.nickname_text);
		idText = (TextView) findViewById(R.id.id_text);
		signatureText = (TextView) findViewById(R.id.signature_text);
		followCountText = (TextView) findViewById(R.id.follow_count_text);
		fansCountText = (TextView) findViewById(R.id.fans_count_text);
		followButton = (TextView) findViewById(R.id.follow_button);
		tabHost = (HorBtnTabHost) findViewById(R.id.tab_host);
		pager = (RDViewPager) findViewById(R.id.view_pager);

		findViewById(R.id.titlebar_back_iv).setOnClickListener(this);
		followCountText.setOnClickListener(this);
		fansCountText.setOnClickListener(this);
		followButton.setOnClickListener(this);

		// bindUser reads user.state right away, so the bean passed in must have a non-null state,
		// even when it holds only a userId.
		user = (UserBean) viewParam.data;
		bindUser();
		setupPages();
	}

	private void setupPages() {
		ArrayList<PagerParam> pages = new ArrayList<PagerParam>();
		pages.add(new PagerParam(UserPublishedVideoInnerView.class, pageParam(0)));
		pages.add(new PagerParam(UserFeedInnerView.class, pageParam(1)));
		pages.add(new PagerParam(UserLikedInnerView.class, pageParam(2)));
		pages.add(new PagerParam(UserGameInnerView.class, pageParam(3)));
		pagerAdapter = new RDPagerAdapter(pages, true);

		// The tab is selected before its listener is attached, so this first selection does not
		// move the pager.
		tabHost.select(0);
		tabHost.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(int index, boolean fromUser) {
				// A tab tap jumps to its page with no scroll animation.
				pager.setCurrentItem(index, false);
			}
		});
		pager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				tabHost.select(index);
				// The adapter is told which page is showing, and the tab follows swipes.
				pagerAdapter.onPageSelected(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The page listener is added before the adapter is set, so the first page change is not
		// missed.
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0, false);
	}

	/** 每页都显示这个用户；objectType 0 表示没有内嵌头部 */
	private ViewParam pageParam(int index) {
		// Each page gets its position (0 to 3, in the order added above) and the shared user bean.
		ViewParam param = new ViewParam("");
		param.index = index;
		param.data = user;
		return param;
	}

	void bindUser() {
		titleText.setText(user.nickname);
		FrescoImageHelper.getAvatar_M(user.avatar, avatarImage);
		nicknameText.setText(user.nickname);
		idText.setText("ID:" + user.userId);
		signatureText.setText(StringUtil.isEmpty(user.signature) ? "这个人很懒，什么都没留下" : user.signature);
		// Both counts go through StringUtil.formatCount before they are shown.
		followCountText.setText("关注 " + StringUtil.formatCount(user.state.myFollowCount));
		fansCountText.setText("粉丝 " + StringUtil.formatCount(user.state.fansCount));

		// One's own page has no follow button.
		if (UserMgr.getInstance().getUserId() == user.userId) {
			followButton.setVisibility(View.GONE);
		} else {
			followButton.setVisibility(View.VISIBLE);
			followButton.setSelected(user.state.isFollow != 0);
			followButton.setText(user.state.isFollow != 0 ? "已关注" : "+ 关注");
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// Passed on so the inner pages follow this view's visibility.
		pagerAdapter.onShow();
	}

	@Override
	public void onHide() {
		super.onHide();
		pagerAdapter.onHide();
	}

	@Override
	public void refresh() {
		// Only the header is updated from the fetched data; the pages keep the bean reference they
		// already hold.
		API_User.fetchUserInfo(user.userId, userResponse, !isDataLoaded());
		super.refresh();
	}

	JSONResponse userResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
			JSONObject obj = json.optJSONObject("user");
			// Only a non-empty user object is applied. Otherwise the bean and the header stay as
			// they are.
			if (errno == 0 && obj != null && obj.length() > 0) {
				user.fromJson(obj);
				bindUser();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.titlebar_back_iv:
				close();
				break;
			case R.id.follow_count_text:
				ViewGT.openUserFollow(getController(), user);
				break;
			case R.id.fans_count_text:
				ViewGT.openUserFans(getController(), user);
				break;
			case R.id.follow_button:
				toggleFollow();
				break;
		}
	}

	void toggleFollow() {
		// Stops if a request is already running or the user is not logged in.
		if (followRequesting || !UserMgr.requireLogin(getContext(), null)) {
			return;
		}
		followRequesting = true;
		// The direction comes from the current state: not following means this is a follow.
		final boolean follow = user.state.isFollow == 0;
		API_User.followUser(user.userId, follow, new JSONResponse() {
			@Override
			public void onResponse(JSONObject json, int errno, String errstr, boolean isCache) {
				followRequesting = false;
				if (errno == 0) {
					user.state.isFollow = follow ? 1 : 0;
					// The count is adjusted locally and never goes below zero. For example,
					// unfollowing with 0 fans gives max(0, -1) = 0.
					user.state.fansCount = Math.max(0, user.state.fansCount + (follow ? 1 : -1));
					bindUser();
					// The event carries the new isFollow value and the user.
					EventManager.getInstance().sendEvent(131073, user.state.isFollow, 0, user);
				} else {
					ToastHelper.show(StringUtil.isEmpty(errstr) ? "操作失败" : errstr);
				}
			}
		});
	}
}
