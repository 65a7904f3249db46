/*
 * Loads an endless stream of recommended videos. Each reply is parsed, ad feeds already seen are
 * dropped, and the rest are appended to items. page advances after every reply, so loadMore keeps
 * requesting.
 */
package com.melmerel.android.logic.loader;

import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.bean.FeedBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

public class DL_RecommendVideoList extends DataLoader<FeedBean> {
	/**
	 * Ids of ad feeds already delivered. The list is kept across pages and reloads for the
	 * lifetime of this loader.
	 */
	ArrayList<Integer> seenIds;
	
	public DL_RecommendVideoList() {
		endless = true;
		// Set to the int maximum, because replies never update total in this loader.
		total = Integer.MAX_VALUE;
		seenIds = new ArrayList<Integer>();
	}
	
	@Override
	protected void handleResponse(JSONObject res, int statusCode, final String message, boolean fromCache) {
		ArrayList<FeedBean> data = new ArrayList<FeedBean>();
		if (res != null && statusCode == 0) {
			try {
				JSONArray video = res.optJSONArray("feeds");
				if (video != null) {
					data = FeedBean.parseList(video);
				}
				if(data != null && data.size() > 0) {
					try {
						ArrayList<FeedBean> removeFeeds = new ArrayList<FeedBean>();
						for(FeedBean feed : data) {
							// Only feeds with a non-null ad are checked; other feeds pass through
							// even when their id repeats.
							if(feed.ad != null) {
								if(seenIds.contains(feed.id)) removeFeeds.add(feed);
								else seenIds.add(feed.id);
							}
						}
						data.removeAll(removeFeeds);
					} catch (Exception e) {
					}
				}
				if (page == 0) {
					items.clear();
				}
				items.addAll(data);
			} catch (Exception exception) {
			}
		}
		// Set whatever the status or cache flag, and page advances even after a failed reply.
		hasMore = true;
		dispatchResult(statusCode, message, page, pageSize, data);
		page++;
	}

	@Override
	protected void requestData(boolean prepend, JSONResponse res) {
		API_Feed.fetchRecommendVideo(page, pageSize, res, false);
	}
}
