/*
 * Empty interface declaring no methods, so implementers need nothing.
 */
package com.melmerel.android.view.web;

public interface AppWebView$OnShareListener {
	
}
