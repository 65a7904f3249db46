/*
 * Decides whether a page should be logged: only non-empty names that are absent from a fixed
 * exclusion list pass.
 */
package org.lorralix.log;

public class UMPageFilter {
	static final String[] pageNames = {"BaseView", "MainView", "BaseListView",
			"PPSkipBucketView", "UserPublishedVideoInnerView",
			"UserFeedInnerView", "UserGameInnerView", "FollowUserInnerView",
			"FollowTopicInnerView", "MtnBillInnerView", "UserPublishedVideoInnerView", "UserFeedInnerView", "MyLikeVideoInnerView",
			"MyLikeFeedInnerView", "MyGameInnerView"};

	public static boolean shouldLogPage(String pageName) {
		if (pageName == null || pageName.length() == 0)
			return false;
		for (String name : pageNames) {
			// Example: "MainView" matches here and returns false, while "DetailView" finds no
			// match and falls through to true.
			if (name.equals(pageName))
				return false;
		}
		return true;
	}
}
