/*
 * Base for paged list loaders. reload resets paging and calls the subclass's requestData with a
 * fresh JResponse. loadMore requests again with the same JResponse while canLoadMore holds.
 * JResponse hands each reply to handleResponse, which updates items, total, hasMore and page and
 * calls dispatchResult to notify callbacks. Only replies to the latest JResponse are handled, so a
 * reload discards replies still in flight.
 */
package com.melmerel.android.logic.loader;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

public abstract class DataLoader<T> {
	/**
	 * Passes this.pageSize to callbacks rather than the argument. Each callback's exception is
	 * printed, so one failing listener does not stop the others.
	 */
	protected void dispatchResult(int code, String msg, int page, int pageSize, ArrayList<T> data) {
		try {
			if(callbacks == null) return;
			for(DlCallback<T> cb : callbacks) {
				try {
					cb.onLoaded(this, code, msg, page, this.pageSize, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {}
	}
	
	protected abstract void handleResponse(JSONObject res, int statusCode, final String message, boolean fromCache);
	protected abstract void requestData(boolean prepend, JSONResponse res);
	
	
	ArrayList<T> items = new ArrayList<T>();
	/**
	 * Created by the first addCallback and set to null by release.
	 */
	ArrayList<DlCallback<T>> callbacks;
	
	public void addCallback(DlCallback<T> callback) {
		if(callbacks == null) callbacks = new ArrayList<DlCallback<T>>();
		if(!callbacks.contains(callback)) callbacks.add(callback);
	}
	
	public void removeCallback(DlCallback<T> callback) {
		try {
			if(callbacks != null) callbacks.remove(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	int page = 0;
	int pageSize = 20;
	int total = -1;
	boolean hasMore;
	boolean endless = false;
	
	/**
	 * Marks the current request: JResponse compares itself with this field and ignores replies
	 * from an older one.
	 */
	JResponse response;
	boolean loading = false;
	long lastLoadTime = 0;
	
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	/**
	 * Clears items before requesting, so the list stays empty until the first page arrives.
	 */
	public void reload(boolean prepend) {
		setLoading(true);
		page = 0;
		total = -1;
		hasMore = false;
		if(items != null) items.clear(); else items = new ArrayList<T>();
		response = new JResponse();
		requestData(prepend, response);
		lastLoadTime = System.currentTimeMillis();
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	/** 加载更多 */
	public void loadMore() {
		// Reuses the JResponse from reload, so its replies still pass the identity check. This
		// does nothing until a reply sets hasMore.
		if(canLoadMore()) requestData(false, response);
	}
	
   public ArrayList<T> getItems() {
	  if(items == null) items = new ArrayList<T>();
	  return items;
   }
   
   class JResponse implements JSONResponse {
		JResponse() {
		}
		@Override
		public void onResponse(JSONObject res, int statusCode, final String message, boolean fromCache) {
			// A stale reply returns here without changing loading.
			if(this != response) return;	// 无效的请求
			// Cleared before handleResponse, so callbacks already see isLoading() as false.
			setLoading(false);
			try {
				handleResponse(res, statusCode, message, fromCache);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void release() {
		if(callbacks != null) callbacks.clear();
		callbacks = null;
	}
	
	public int getTotal() {
		return total;
	}
	
	public boolean canLoadMore() {
		return hasMore;
	}

	public interface DlCallback<T> {
		void onLoaded(DataLoader<T> loader, int statusCode, String message, int page, int pageSize, ArrayList<T> data);
	}
}
