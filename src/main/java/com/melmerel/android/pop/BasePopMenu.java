/*
 * Base for popup menus: wraps a PopupWindow and, when dismissal is reported through onDismiss,
 * clears the showing flag and passes the event on to an optional listener.
 */
package com.melmerel.android.pop;

import android.widget.PopupWindow;

public class BasePopMenu implements PopupWindow.OnDismissListener{
	/**菜单对象
	 * protected */
	protected PopupWindow popupWindow;
	/**是否正在菜单中显示.
	 * protected
	 */
	protected boolean showing;
	private PopupWindow.OnDismissListener dismissListener;
	public boolean dismissMenu(){
		 this.popupWindow.dismiss();
		 return true;
	}

	@Override
	public void onDismiss() {
		this.showing = false;
		if(dismissListener!=null){
			dismissListener.onDismiss();
		}
	}
}
