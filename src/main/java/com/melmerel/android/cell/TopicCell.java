/*
 * Shows one topic in a list with a follow toggle. The adapter passes a ListStateItem wrapping a
 * TopicBean to setData, which loads the cover and sets the title with the setKeyword text
 * highlighted. It also fills in the formatted hot count and the follow button. Tapping the button
 * runs onFollowClicked, which asks for login and sends the follow request. On success it writes
 * the new state into the TopicBean, repaints if the cell still shows that bean, and broadcasts an
 * event.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.search.ChooseTopicAndCreateView;
import com.melmerel.android.view.search.ChooseTopicProductAndCreateView;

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

/**
 * List row for a topic with a follow toggle. setKeyword must be called before setData for the
 * title highlight to take effect.
 */
public class TopicCell extends LinearLayout implements LightKeywordCell, ListCell
{
	ViewGroup rootView;
    private FrescoImageView coverImage;
	private TextView followText;
	private RelativeLayout followButton;
	private TextView titleText;
	private TextView countText;
	private TextView descText;
	
	int position;
	RDBaseAdapter adapter;
	ListStateItem stateItem;
	
	TopicBean topic;
	String keyword;

	/**
	 * Taps that ClickUtil reports as too fast are dropped before any request starts.
	 */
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

	public TopicCell(Context context) 
	{
		super(context);
		setupView();
	}

	private void bindViews()
	{
		coverImage = (FrescoImageView) findViewById(R.id.round_cover_img);
		followText = (TextView) findViewById(R.id.follow_text);
		followButton = (RelativeLayout) findViewById(R.id.follow_btn);
		titleText = (TextView) findViewById(R.id.topic_title_text);
		countText = (TextView) findViewById(R.id.topic_count_text);
		descText = (TextView) findViewById(R.id.topic_desc_text);
	}
	
	/**
	 * Needs topic set and views bound. The button's selected state follows the followed flag,
	 * along with the text, color and icon.
	 */
	final void refreshFollowState()
	{	
		if(topic.state.followed)
		{
			followText.setText("已关注");
			followText.setTextColor(0xffffffff);
			followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4_following_icon, 0, 0, 0);
			followButton.setSelected(true);
		}
		else
		{
			followText.setText(" 关注");
			followText.setTextColor(0xff333333);
			followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4_follow_icon, 0, 0, 0);
			followButton.setSelected(false);
		}
	}
	
	/**
	 * Set before the request and cleared at the start of the callback on both success and failure,
	 * so a second tap while a request is pending does nothing.
	 */
	boolean requesting = false;
	final void onFollowClicked()
	{
		// When requireLogin returns false, no request is sent and requesting stays false.
		if(requesting ||  !UserMgr.requireLogin(this.getContext(), null))
		{
			return;
		}
		requesting = true;
		
		try
		{
			// The desired state and the bean are captured now because a recycled cell may be bound
			// to another topic when the response arrives. For a topic with followed false, this
			// sends true.
			final boolean followed = !topic.state.followed;
			final TopicBean target = topic;
			API_Topic.followTopic(topic.id, followed, new JSONResponse() {
				@Override
				public void onResponse(JSONObject json, int errCode, String errMsg, boolean cached) {
					requesting = false;	
					if(json == null || errCode != 0)
					{
						// With no server message, the toast text depends on the network mode: the
						// generic error when the network is up, the network error otherwise.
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
						target.state.followed = followed;
						// The bean is updated either way, but the views are repainted only when
						// this cell still holds the same bean.
						if(topic == target)
						{
							refreshFollowState();
						}
						// The event carries 1 for followed or 0 for unfollowed, plus the bean
						// itself.
						EventManager.getInstance().sendEvent(131074, target.state.followed ? 1 : 0, 0, target);
					}
				}});  
		}
		catch (Exception e) {  e.printStackTrace();  }
	}
	
	public void setupView()
	{
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.topic_cell, this);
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
			// A null obj, an obj that is not a ListStateItem, or data that is not a TopicBean
			// throws inside this try and leaves topic null. setData then returns without touching
			// the views.
			stateItem = (ListStateItem) obj;
			topic = (TopicBean) stateItem.data;
		} 
		catch (Exception e) { topic = null; }

		if(topic == null)
		{
			return;
		}
		
		FrescoParam param = new FrescoParam(topic.getIcon(), QiniuParam.C_M);
		param.DefaultImageID = topic.getTypeIcon();
		FrescoImageHelper.getImage(param, coverImage);

		if(!StringUtil.isEmpty(keyword))
		{
			titleText.setText(StringUtil.highlightKeyword(topic.title, keyword, "#FE2C55"));
		}
		else
		{
			titleText.setText(topic.title);
		}
		countText.setText(StringUtil.formatCount(topic.hot));
		
		// Inside either topic-choosing view, the follow button is hidden and its state is not
		// refreshed.
		if(this.adapter.ownerView != null && (this.adapter.ownerView instanceof ChooseTopicAndCreateView || this.adapter.ownerView instanceof ChooseTopicProductAndCreateView))
		{
			followButton.setVisibility(View.GONE);
		}
		else
		{
			refreshFollowState();	
			followButton.setVisibility(View.VISIBLE);
		}
	}
}
