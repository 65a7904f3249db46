/*
 * Shows one video in a grid as its cover image with a formatted read count. setData unwraps a
 * FeedBean from a ListStateItem, loads the cover with item_default as the default image, and sets
 * the count text.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.FeedBean;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.StringUtil;

public class VideoGridCell extends LinearLayout implements ListCell
{
	ViewGroup rootView;
    private FrescoImageView coverImage;
    private TextView statText;
	
	int position;
	RDBaseAdapter adapter;
	ListStateItem stateItem;
	
	FeedBean feed;

	public VideoGridCell(Context context) 
	{
		super(context);
		setupView();
	}

	private void bindViews()
	{
		coverImage = (FrescoImageView) findViewById(R.id.item_image);
		statText = (TextView) findViewById(R.id.stat_text);
	}
	
	public void setupView()
	{
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.video_grid_cell, this);
		bindViews();
	}
	
	@Override
	public void setData(Object obj, int position, BaseAdapter adapter) 
	{
		this.position = position;
		this.adapter = (RDBaseAdapter) adapter;
		
		try 
		{
			stateItem = (ListStateItem) obj;
			// feed is reassigned only when the data is a FeedBean, so other data keeps the
			// previous feed. A null obj or one that is not a ListStateItem throws and clears feed.
			if(stateItem.data instanceof FeedBean)
			{
				feed = (FeedBean) stateItem.data;
			}
		} 
		catch (Exception e) { feed = null; }

		// With no feed, the cover and count from the previous bind stay on screen.
		if(feed == null)
		{
			return;
		}
		
		FrescoParam param = new FrescoParam(feed.cover);
		param.setDefaultImage(R.drawable.item_default);
		FrescoImageHelper.getImage(param, coverImage);

		statText.setText(StringUtil.formatCount(feed.state.readCount));
	}
}
