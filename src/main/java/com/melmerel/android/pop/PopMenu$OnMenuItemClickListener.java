/*
 * Callback that receives a clicked menu item's list position, its view and its parameters.
 */
package com.melmerel.android.pop;

import android.view.View;

public interface PopMenu$OnMenuItemClickListener{
	void onMenuItemClick(int position,View v,PopMenuParam param);
}
