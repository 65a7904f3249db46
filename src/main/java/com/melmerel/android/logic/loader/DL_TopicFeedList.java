/*
 * Pages through one topic's feeds from API_Topic, with newOnly passed straight into the request.
 * Replies are handled the same way as in the other feed loaders: items reset on page 0, parsed
 * feeds appended, callbacks notified, page advanced while more remain.
 */
package com.melmerel.android.logic.loader;

import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.FeedBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

public class DL_TopicFeedList extends DataLoader<FeedBean> {
	public int topicId;
	public boolean newOnly;
	public DL_TopicFeedList(int topicId, boolean newOnly) {
		this.topicId = topicId;
		this.newOnly = newOnly;
	}
	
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
		// Needs total above pageSize and a fresh reply; a cached reply never enables further
		// pages.
		hasMore = pageSize < total && page * pageSize < total && !fromCache;
		dispatchResult(statusCode, message, page, pageSize, data);
		if (hasMore) page++;
	}

	@Override
	protected void requestData(boolean prepend, JSONResponse res) {
		// topicId and newOnly are fixed at construction, so a different topic needs a new loader.
		API_Topic.fetchTopicFeeds(topicId, newOnly, page, pageSize, res, prepend);
	}
}
