/*
 * Pages through a topic's ranked feeds for one time window. It sends topicId and a rank string to
 * API_Topic and handles replies the same way as the other feed loaders.
 */
package com.melmerel.android.logic.loader;

import com.melmerel.android.logic.api.API_Topic;
import com.melmerel.android.logic.bean.FeedBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

public class DL_TopicRankFeedList extends DataLoader<FeedBean> {
	/**
	 * Source-retention annotation that marks rankType parameters and holds the four allowed
	 * strings. Nothing checks the value at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface RankType {String ALL = "all"; String ONLY_DAILY = "daily";String ONLY_WEEKLY = "weekly";String ONLY_MONTH = "month";}
	
	public int topicId;
	/**
	 * The constructor replaces this default with whatever value it receives.
	 */
	public String rankType = RankType.ALL;
	
	public DL_TopicRankFeedList(int topicId, @RankType String rankType) {
		this.topicId = topicId;
		this.rankType = rankType;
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
		// With total 30 and pageSize 20, page 0 passes and page becomes 1. That reply gives 20 <
		// 30, still true, so page 2 is fetched, and it then gives 40 < 30, which is false.
		hasMore = pageSize < total && page * pageSize < total && !fromCache;
		dispatchResult(statusCode, message, page, pageSize, data);
		if (hasMore) page++;
	}

	@Override
	protected void requestData(boolean prepend, JSONResponse res) {
		// rankType goes into the request unchanged, so ONLY_WEEKLY sends "weekly".
		API_Topic.fetchTopicRankFeeds(topicId, rankType, page, pageSize, res, prepend);
	}
}
