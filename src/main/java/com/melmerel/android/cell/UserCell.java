/*
 * Shows one user in a list with a follow button that has three states: not followed, followed and
 * mutual. setData unwraps a UserBean from a ListStateItem and sets the avatar, the nickname with
 * the setKeyword text highlighted, and a verification badge. It also sets the signature (or a
 * default one) and the follow button. onFollowClicked, reached through the fast-click guard,
 * requires login and sends a follow or unfollow request. On success it updates isFollow and
 * fansCount on the bean, repaints when the cell still shows it, and broadcasts an event.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;

import org.json.JSONObject;
import org.lorralix.adapter.LightKeywordCell;
import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.net.Network.NetworkMode;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

public class UserCell extends LinearLayout implements LightKeywordCell, ListCell
{
	ViewGroup rootView;
    private FrescoImageView avatar;
	private ImageView genderIcon;
	private TextView followText;
	private RelativeLayout followButton;
	private TextView nameText;
	private TextView infoText;
	private TextView signatureText;
	
	int position;
	RDBaseAdapter adapter;
	ListStateItem stateItem;
	
	UserBean user;
	String keyword;
	
	/**
	 * Set when a request starts and cleared first thing in the response callback, whatever the
	 * outcome, so taps in between are ignored.
	 */
	boolean requesting;

	OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (ClickUtil.isFastClick())
            {
                return;
            }

            onFollowClicked();
        }
    };

	public UserCell(Context context) 
	{
		super(context);
		setupView();
	}

	private void bindViews()
	{
		avatar = (FrescoImageView) findViewById(R.id.round_cover_img);
		genderIcon = (ImageView) findViewById(R.id.gender_icon);
		followText = (TextView) findViewById(R.id.follow_text);
		followButton = (RelativeLayout) findViewById(R.id.follow_btn);
		nameText = (TextView) findViewById(R.id.topic_title_text);
		infoText = (TextView) findViewById(R.id.info_text);
		signatureText = (TextView) findViewById(R.id.signature_text);
	}
	
	final void refreshFollowState()
	{	
		// isFollow is 0 for not followed, 1 for followed and 2 for mutual. The two followed states
		// mark the button selected, and any other value leaves the views as the previous bind set
		// them.
		switch (user.state.isFollow)
		{
		case 0:// 未关注
		{
			
				followText.setText("关注Ta");
				followText.setTextColor(0xff333333);
				followText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				followButton.setSelected(false);
		}
			break;
			
		case 1:// 已关注
		{
			
	        followText.setText("已关注");
			followText.setTextColor(0xffffffff);
			followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4_following_icon, 0, 0, 0);
			followButton.setSelected(true);
		}
			break;
			
		case 2:// 相互关注
		{
			
				followText.setText("相互关注");
				followText.setTextColor(0xffffffff);
				followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4_follow_each_icon, 0, 0, 0);
				followButton.setSelected(true);
		}
			break;

		default:
			break;
		}
	}

	final void onFollowClicked()
	{
		if(requesting ||  !UserMgr.requireLogin(this.getContext(), null))
		{
			return;
		}
		requesting = true;
		
		try
		{
			// A state of 0 sends a follow request; 1 or 2 sends an unfollow.
			final boolean followed = (user.state.isFollow == 0);
			final UserBean target = user;
			API_User.followUser(user.userId, followed, new JSONResponse() {
				@Override
				public void onResponse(JSONObject json, int errCode, String errMsg, boolean cached) 
				{
					requesting = false;	
					if(json == null || errCode != 0)
					{
						// Without a server message, the toast falls back to the generic error when
						// the network is up and to the network error otherwise.
						if(StringUtil.isEmpty(errMsg))
						{
							if (Network.getNetworkMode() == NetworkMode.NET_WORK_OK)
								errMsg = RT.getString(R.string.error_title);
							else
								errMsg = RT.getString(R.string.netword_error);
						}
						
						ToastHelper.show(errMsg);
					}
					else
					{
						// Success stores 1 after a follow and 0 after an unfollow, so a mutual
						// user becomes 0 once unfollowed.
						target.state.isFollow = followed ? 1 : 0;
						target.state.fansCount += followed ? 1 : -1;
						// A count of 0 decremented by an unfollow becomes -1 and is reset to 0
						// here.
						if(target.state.fansCount < 0)
						{
							target.state.fansCount = 0;
						}
						
						// Cells are recycled, so the bean is updated regardless, but the views
						// repaint only when this cell still holds it.
						if(user == target)
						{
							refreshFollowState();
						}
						
						// The event carries the new isFollow value and the bean.
						EventManager.getInstance().sendEvent(131073, target.state.isFollow, 0, target);
					}
				}});  
		}
		catch (Exception e) {  e.printStackTrace();  }
	}
	
	public void setupView()
	{
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.user_cell, this);
		bindViews();
		 
		followButton.setOnClickListener(clickListener);
	}

	@Override
	public void setKeyword(String keyword) 
	{
		this.keyword = keyword;
	}
	
	@Override
	public void setData(Object obj, int position, BaseAdapter adapter) 
	{
		this.position = position;
		this.adapter = (RDBaseAdapter) adapter;
		
		try 
		{
			// A null obj or wrong types throw here and leave user null. setData then returns with
			// the views left over from the previous bind.
			stateItem = (ListStateItem) obj;
			user = (UserBean) stateItem.data;
		} 
		catch (Exception e) { user = null; }

		if(user == null)
		{
			return;
		}
		
		FrescoImageHelper.getAvatar_M(user.avatar, avatar);

		if(!StringUtil.isEmpty(keyword))
		{
			nameText.setText(StringUtil.highlightKeyword(user.nickname, keyword, "#FE2C55"));
		}
		else
		{
			nameText.setText(user.nickname);
		}
		
		// Verified levels 2 and 3 share one badge, 4 shows another, and every other level hides
		// the icon.
		switch (user.verified) 
		{
			case 2:
			case 3:
				genderIcon.setImageResource(2130837732);
				genderIcon.setVisibility(View.VISIBLE);
				break;
				
			case 4:
				genderIcon.setImageResource(2130837731);
				genderIcon.setVisibility(View.VISIBLE);
				break;
			default:
				genderIcon.setVisibility(View.GONE);
				break;
		}
		
		String signature = user.signature;
		if(StringUtil.isEmpty(signature))
		{
			signature = RT.getString(R.string.default_signature);
		}
		signatureText.setText(signature);
		
		refreshFollowState();	
	}
}
