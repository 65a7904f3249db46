/*
 * Pages through hot feeds from API_Feed. Replies are handled the same way as in the other feed
 * loaders: parse "feeds", reset items on page 0, append, notify callbacks, then advance page while
 * more remain.
 */
package com.melmerel.android.logic.loader;

import com.melmerel.android.logic.api.API_Feed;
import com.melmerel.android.logic.bean.FeedBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

public class DL_HotFeedList extends DataLoader<FeedBean> {
	@Override
	protected void handleResponse(JSONObject res, int statusCode, final String message, boolean fromCache) {
		ArrayList<FeedBean> data = new ArrayList<FeedBean>();
		if (res != null && statusCode == 0) {
			try {
				total = res.optInt("total");
				if (total == 0) total = res.optInt("size");
				JSONArray video = res.optJSONArray("feeds");
				if (video != null) {
					data = FeedBean.parseList(video);
				}
				if (page == 0) {
					items.clear();
				}
				items.addAll(data);
			} catch (Exception exception) {
			}
		}
		// With total 15 and pageSize 20 this is false at once, so a result that fits on one page
		// never leads to a request for page 1.
		hasMore = pageSize < total && page * pageSize < total && !fromCache;
		dispatchResult(statusCode, message, page, pageSize, data);
		if (hasMore) page++;
	}

	@Override
	protected void requestData(boolean prepend, JSONResponse res) {
		// Passes prepend on to the API call unchanged.
		API_Feed.fetchHotFeeds(page, pageSize, res, prepend);
	}
}
