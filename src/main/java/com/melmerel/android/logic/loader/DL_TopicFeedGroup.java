/*
 * Puts five topic feed loaders, the newest list and four rank lists, behind one DataLoader and
 * switches among them by DlTfType. Loading, paging, items and totals all go to the loader held in
 * current, which setType replaces. Each sub-loader gets a proxy callback. The proxy passes results
 * on to the group's callbacks only while that loader's type is selected, so listeners on the group
 * never see replies from a loader that is no longer selected.
 */
package com.melmerel.android.logic.loader;

import com.melmerel.android.logic.bean.FeedBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

public class DL_TopicFeedGroup extends DataLoader<FeedBean> {
	public DataLoader<FeedBean> current;
	public int topicId;
	/**
	 * Holds one loader for each DlTfType value; the constructor loop and release both look up
	 * every enum value here.
	 */
	HashMap<DlTfType, DataLoader<FeedBean>> loaders = new HashMap<DL_TopicFeedGroup.DlTfType, DataLoader<FeedBean>>();
	HashMap<DlTfType, DlProxyCallback> proxyCallbacks = new HashMap<DL_TopicFeedGroup.DlTfType, DlProxyCallback>();
	public DlTfType type = DlTfType.DL_NEW;
	public DL_TopicFeedGroup(int topicId) {
		this.topicId = topicId;
		loaders.put(DlTfType.DL_NEW, new DL_TopicFeedList(topicId, false));
		loaders.put(DlTfType.DL_rank_all, new DL_TopicRankFeedList(topicId, DL_TopicRankFeedList.RankType.ALL));
		loaders.put(DlTfType.DL_rank_daily, new DL_TopicRankFeedList(topicId, DL_TopicRankFeedList.RankType.ONLY_DAILY));
		loaders.put(DlTfType.DL_rank_weekly, new DL_TopicRankFeedList(topicId, DL_TopicRankFeedList.RankType.ONLY_WEEKLY));
		loaders.put(DlTfType.DL_rank_MONTH, new DL_TopicRankFeedList(topicId, DL_TopicRankFeedList.RankType.ONLY_MONTH));
		
		for(final DlTfType type : DlTfType.values()) {
			DlProxyCallback prox = new DlProxyCallback(type);
			// Every enum value needs a loader in the map, or get returns null and this line
			// throws.
			loaders.get(type).addCallback(prox);
		}
		current = loaders.get(type);
	}
	
	// 只转发当前类型loader的回调
	class DlProxyCallback implements DlCallback<FeedBean> {
		public DlProxyCallback(DlTfType type) {
			this.type = type;
		}
		public DlTfType type;
		@Override
		public void onLoaded(DataLoader<FeedBean> loader, int code, String msg, int page, int pageSize, ArrayList<FeedBean> data) {
			// Compares against the group's type at the moment of delivery, so a late reply from a
			// loader that is no longer selected is dropped.
			if(type == DL_TopicFeedGroup.this.type) {
				// Goes through the group's dispatchResult, which sends the result to the callbacks
				// added on the group.
				dispatchResult(code, msg, page, DL_TopicFeedGroup.this.pageSize, data);
			}
		}
	}
	
	/**
	 * 获取Loader类型
	 */
	public DlTfType getType() {
		return type;
	}

	@Override
	protected void dispatchResult(int code, String msg, int page, int pageSize, ArrayList<FeedBean> data) {
		super.dispatchResult(code, msg, page, pageSize, data);
	}
	
	/**
	 * 设置Loader类型
	 * 
	 * @param type
	 */
	public void setType(DlTfType type) {
		// Only swaps the target and fetches nothing; the new loader keeps whatever items it last
		// loaded.
		this.type = type;
		current = loaders.get(type);
	}

	@Override
	public void addCallback(DlCallback<FeedBean> callback) {
		super.addCallback(callback);
	}

	@Override
	protected void handleResponse(JSONObject res, int statusCode, String message, boolean fromCache) {
		// Never reached by the group's own requests: reload and loadMore go to current, whose
		// replies return to current directly.
		current.handleResponse(res, statusCode, message, fromCache);
	}

	@Override
	public void setLoading(boolean loading) {
		current.setLoading(loading);
	}

	@Override
	protected void requestData(boolean prepend, JSONResponse res) {
		current.requestData(prepend, res);
	}

	@Override
	public void removeCallback(DlCallback<FeedBean> callback) {
		super.removeCallback(callback);
	}

	@Override
	public void reload(boolean prepend) {
		// The group's own page, response and items stay unused; all paging state lives in the
		// sub-loaders.
		current.reload(prepend);
	}

	@Override
	public boolean isLoading() {
		return current.isLoading();
	}

	@Override
	public void loadMore() {
		current.loadMore();
	}

	@Override
	public ArrayList<FeedBean> getItems() {
		return current.getItems();
	}

	@Override
	public void release() {
		try {
			for(DlTfType type : DlTfType.values()) {
				// Releasing a sub-loader clears its callback list, which detaches the proxy
				// callbacks.
				loaders.get(type).release();
			}
			loaders.clear();
			proxyCallbacks.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int getTotal() {
		return current.getTotal();
	}

	@Override
	public boolean canLoadMore() {
		return current.canLoadMore();
	}

   /**
    * A new value also needs a matching loader put into the map in the constructor.
    */
   public enum DlTfType {
		DL_NEW, 
		DL_rank_all,
		DL_rank_daily,
		DL_rank_weekly,
		DL_rank_MONTH
	}
}
