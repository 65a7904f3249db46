/*
 * Shows one topic row in a topic picker, where tapping the check view toggles the row's selection.
 * setData unwraps a TopicBean from a ListStateItem and fills in the cover, title and hot count. It
 * then either hides the check view inside ChooseTopicOfficialView or paints the selection state.
 * The click listener hands the toggle to PublishChooseTopicAdapter.setItemSelected and calls
 * notifyDataSetChanged, so the repaint happens when the adapter rebinds this cell through setData.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.melmerel.android.R;
import com.melmerel.android.adapter.PublishChooseTopicAdapter;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.search.ChooseTopicOfficialView;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;

public class TopicInPublishChooseCell extends LinearLayout implements ListCell
{
	ViewGroup rootView;
	private FrescoImageView coverImage;
	private TextView checkView;
	private TextView titleText;
	private TextView countText;
	private TextView descText;
	
	int position;
	PublishChooseTopicAdapter adapter;
	ListStateItem stateItem;
	
	TopicBean topic;
	 
	OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // stateItem is null until setData assigns a ListStateItem, so taps before that are
            // ignored.
            if (ClickUtil.isFastClick() || stateItem == null)
            {
                return;
            }

            adapter.setItemSelected(stateItem, !stateItem.selected);
            adapter.notifyDataSetChanged();
        }
    };

	public TopicInPublishChooseCell(Context context)
	{
		super(context);
		setupView();
	}

	private void bindViews()
	{
		coverImage = (FrescoImageView) findViewById(R.id.round_cover_img);
		checkView = (TextView) findViewById(R.id.follow_btn);
		titleText = (TextView) findViewById(R.id.topic_title_text);
		countText = (TextView) findViewById(R.id.topic_count_text);
		descText = (TextView) findViewById(R.id.topic_desc_text);
	}
	
	/**
	 * A selected item gets a light grey background with checkView unselected. An unselected item
	 * gets a transparent background with checkView selected.
	 */
	private void refreshSelection()
	{
		if(stateItem.selected)
		{
			checkView.setSelected(false);
			rootView.setBackgroundColor(0xfff5f5f5);
		}
		else
		{
			checkView.setSelected(true);
			rootView.setBackgroundColor(0x00000000);
		}
	}
	
	public void setupView()
	{
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.topic_cell_single, this);
		bindViews();
		 
		checkView.setOnClickListener(clickListener);
	}
	
	@Override
	public void setData(Object obj, int position, BaseAdapter adapter) 
	{
		this.position = position;
		// The cast requires the list to be backed by PublishChooseTopicAdapter, and the click
		// listener relies on this field.
		this.adapter = (PublishChooseTopicAdapter) adapter;
		
		try 
		{
			stateItem = (ListStateItem) obj;
			topic = (TopicBean) stateItem.data;
		} 
		catch (Exception e) { topic = null; }

		// A row without a topic is hidden. Because cells are recycled, a later bind with data
		// makes it visible again at the end of setData.
		if(topic == null)
		{
			rootView.setVisibility(View.GONE);
			return;
		}
		
		FrescoParam param = new FrescoParam(topic.getIcon(), QiniuParam.C_M);
		param.DefaultImageID = topic.getTypeIcon();
		FrescoImageHelper.getImage(param, coverImage);

		countText.setText(StringUtil.formatCount(topic.hot));
		titleText.setText(topic.title);
		
		// A null adapter or owner view falls through to refreshSelection.
		if(this.adapter != null && this.adapter.ownerView != null && this.adapter.ownerView instanceof ChooseTopicOfficialView)
		{
			checkView.setVisibility(View.GONE);
		}
		else
		{
			refreshSelection();	
		}
		
		rootView.setVisibility(View.VISIBLE);
	}
}
