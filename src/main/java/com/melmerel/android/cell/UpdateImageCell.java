/*
 * Shows one image in an upload list with a progress overlay and a delete button. setData takes an
 * UpdateImgObj, loads its path into the image view and passes its progress to setProgress. A null
 * object switches the cell to an error state with no image and no delete button. Tapping delete
 * removes the bound object from the adapter and refreshes the list.
 */
package com.melmerel.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.melmerel.android.R;
import com.melmerel.android.view.setting.FeedBackView.UpdateImgObj;

import org.lorralix.adapter.ListCell;
import org.lorralix.adapter.RDBaseAdapter;

public class UpdateImageCell extends RelativeLayout implements ListCell 
{
	private RelativeLayout container;
	private FrescoImageView image;
	private RelativeLayout progressLayout;
	private View progressBar;
	private TextView progressText;
	private ImageView errorIcon;
	private ImageView deleteIcon;
	
	int position;
	RDBaseAdapter adapter;
	public UpdateImgObj imgObj;

	public UpdateImageCell(Context context) 
	{
		super(context);
		initView();
	}

	private void initView()
	{
		LayoutInflater.from(getContext()).inflate(2130968628, this);
		
		bindViews();
		
		deleteIcon.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Nothing happens until a non-null setData has stored both the adapter and the
				// object.
				if(adapter != null && imgObj != null)
				{
					adapter.removeItem(imgObj);
					adapter.notifyDataSetChanged();
				}
			}});
	}
	
	public void bindViews()
	{
		container = (RelativeLayout) findViewById(R.id.item_layout);
		image = (FrescoImageView) findViewById(R.id.item_image);
		progressLayout = (RelativeLayout) findViewById(R.id.progress_frame);
		progressBar = findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress_text);
		errorIcon = (ImageView) findViewById(R.id.failed_icon);
		deleteIcon = (ImageView) findViewById(R.id.delete_icon);
	}

	/**
	 * 设置进度
	 * @param progress 小于0 时表示没有进度显示
	 */
	public void setProgress(double progress)
	{
		// A negative value such as -1 hides the overlay; setData uses this for the null case.
		if(progress < 0)
		{
			progressLayout.setVisibility(View.GONE);
		}
		else
		{
			// progress is a fraction: 0.456 gives 45%, and values above 1 are capped at 100% in
			// the text.
			int pg = (int) (progress * 100);
			if(pg > 100) pg = 100; 
			progressText.setText(pg + "%");
			
			ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
			// The bar height is the cell's layout width times progress; for example, width 200 and
			// progress 0.5 give 100. This needs the cell to already have layout params.
			layoutParams.height = (int) (this.getLayoutParams().width * progress);
			progressBar.setLayoutParams(layoutParams);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setData(Object obj, int position, BaseAdapter adapter) 
	{	
		if(obj == null)
		{
			// Clearing imgObj makes the delete listener a no-op, while position and adapter keep
			// their previous values.
			imgObj = null;
			container.setVisibility(View.GONE);
			deleteIcon.setVisibility(View.GONE);
			errorIcon.setVisibility(View.VISIBLE);
			setProgress(-1);
		}
		else
		{
			imgObj = (UpdateImgObj) obj;
			this.position = position;
			this.adapter = (RDBaseAdapter) adapter;
			container.setVisibility(View.VISIBLE);
			deleteIcon.setVisibility(View.VISIBLE);
			errorIcon.setVisibility(View.GONE);
			FrescoImageHelper.getImage(imgObj.path, QiniuParam.C_M, image);
			setProgress(imgObj.progress);
		}
	}
}
