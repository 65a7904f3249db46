/*
 * Popup menu whose item views share this click handler: a click dismisses the menu, then reports
 * the item's index, view and parameters to the listener.
 */
package com.melmerel.android.pop;

import android.view.View;

import java.util.ArrayList;

public class PopMenu extends BasePopMenu implements View.OnClickListener{
	private ArrayList<PopMenuParam> menuParams;
	private PopMenu$OnMenuItemClickListener itemClickListener;
	

	
	@Override
	public void onClick(View v) {
		this.dismissMenu();
		// 菜单项的 id 从 1 开始,对应列表下标 id-1
		if(itemClickListener!=null){
			itemClickListener.onMenuItemClick(v.getId()-1, v, this.menuParams.get(v.getId()-1));
		}
	}
	
}
