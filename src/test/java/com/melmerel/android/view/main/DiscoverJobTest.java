package com.melmerel.android.view.main;

import static com.melmerel.android.AppLaunch.find;
import static com.melmerel.android.AppLaunch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.header.HotGameHeader;
import com.melmerel.android.view.header.HotTagsHeader;
import com.melmerel.android.view.header.RecommendTopicHeader;
import com.melmerel.android.view.header.RecommendUserHeader;
import com.melmerel.android.view.topic.AllTopicInTagView;
import com.melmerel.android.view.topic.TopicChannelView;
import com.melmerel.android.view.topic.TopicDetailsView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The discover tab and the topic channels, from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class DiscoverJobTest {

    @After
    public void logOut() {
        UserMgr.getInstance().logout();
    }

    @Test
    public void discoverShowsBannerAndColumnsWhoseTagsAndGamesOpenTheirScreens() throws Exception {
        final MainView main = AppLaunch.startMain();
        AppLaunch.tap(main.tabHost.getChildAt(1));
        final DiscoverView discover = main.discoverView;
        assertTrue(AppLaunch.runUntil(() -> discover.headerContainer.getChildCount() == 4, 10000));
        // the banner pages the server's three
        assertEquals(3, ((ViewPager) discover.bannerHeader.findViewById(R.id.ticker_pager)).getAdapter().getCount());
        // the server's columns in their order, each under its title
        ViewGroup columns = discover.headerContainer;
        assertTrue(columns.getChildAt(0) instanceof RecommendTopicHeader);
        assertTrue(columns.getChildAt(1) instanceof RecommendUserHeader);
        assertTrue(columns.getChildAt(2) instanceof HotTagsHeader);
        assertTrue(columns.getChildAt(3) instanceof HotGameHeader);
        String[] titles = { "热门话题", "推荐达人", "发现标签", "热门游戏" };
        for (int i = 0; i < titles.length; i++) {
            assertNotNull(find(columns.getChildAt(i), titles[i]));
        }
        assertNotNull(find(columns.getChildAt(1), "小鹿"));
        // each topic under its name: its own, else its title
        assertNotNull(find(columns.getChildAt(0), "#猫咪日常"));
        assertNotNull(find(columns.getChildAt(0), "#绘画"));

        // a hot tag opens the topics in it, hottest first
        MainActivity activity = (MainActivity) main.getContext();
        AppLaunch.tap(item(columns.getChildAt(2), "搞笑"));
        assertTrue(activity.getTopView() instanceof AllTopicInTagView);
        final ListView topics = (ListView) activity.getTopView().findViewById(R.id.listview);
        assertTrue(AppLaunch.runUntil(() -> find(topics, "像素农场") != null, 5000));
        assertEquals(2, topics.getAdapter().getCount() - topics.getFooterViewsCount());
        assertEquals("今日份快乐", ((TopicBean) ((ListStateItem) topics.getAdapter().getItem(1)).data).title);

        // a hot game opens its topic
        activity.goBack();
        AppLaunch.tap(item(columns.getChildAt(3), "星海远征"));
        assertTrue(activity.getTopView() instanceof TopicDetailsView);
        final View details = activity.getTopView();
        assertTrue(AppLaunch.runUntil(() -> find(details, "太空策略对战") != null, 5000));
    }

    @Test
    public void channelsListTheirTopicsAndFollowAfterLogin() throws Exception {
        final MainView main = AppLaunch.startMain();
        AppLaunch.tap(main.homeView.findViewById(R.id.tab_team_label));
        TopicChannelView channels = main.homeView.topicChannelView;
        assertEquals(View.VISIBLE, channels.getVisibility());
        final ListView channelList = (ListView) channels.findViewById(R.id.pv_channel_list);
        final ListView topicList = (ListView) channels.findViewById(R.id.pv_topic_list);
        assertTrue(AppLaunch.runUntil(() -> channelList.getAdapter().getCount() == 2, 10000));
        // each answer for the channels shows the first one; all the start's are in
        assertTrue(AppLaunch.requestsAnswered(5000));
        // the first channel is shown, under the names the channel gives its topics
        assertTrue(AppLaunch.runUntil(() -> find(topicList, "攻略") != null, 1000));
        channelList.performItemClick(channelList.getChildAt(1), 1, 1);
        assertTrue(AppLaunch.runUntil(() -> find(topicList, "猫咪") != null && find(topicList, "攻略") == null, 1000));

        // following needs a login; the lists come again with the user's follows
        AppLaunch.logIn(followButton(topicList, "猫咪"), "13800000001");
        assertTrue(AppLaunch.runUntil(() -> find(topicList, "星海远征") != null
                && "已关注".equals(text(followButton(topicList, "星海远征"), R.id.hot_desc)), 5000));
        final View follow = followButton(topicList, "像素农场");
        assertEquals(" 关注", text(follow, R.id.hot_desc));
        AppLaunch.tap(follow);
        assertTrue(AppLaunch.runUntil(() -> "已关注".equals(text(follow, R.id.hot_desc)), 5000));
        assertTrue(serverSaysFollowed(3));
    }

    @Test
    public void failedLoadsKeepWhatIsShownOrOfferARetry() throws Exception {
        final MainView main = AppLaunch.startMain();
        AppLaunch.tap(main.tabHost.getChildAt(1));
        final DiscoverView discover = main.discoverView;
        assertTrue(AppLaunch.runUntil(() -> discover.headerContainer.getChildCount() == 4, 10000));
        // the start's answers for the home's channels are in, so none comes after the failures below
        assertTrue(AppLaunch.requestsAnswered(5000));
        String reachable = API_Serviceinfo.discoverUrl;
        API_Serviceinfo.discoverUrl = "http://127.0.0.1:9/h/discover/";

        // a second tap on the tab refreshes; when that fails the banner and columns stay
        AppLaunch.tap(main.tabHost.getChildAt(1));
        assertTrue(discover.refreshLayout.isRefreshing());
        assertTrue(AppLaunch.runUntil(() -> !discover.refreshLayout.isRefreshing(), 5000));
        assertEquals(4, discover.headerContainer.getChildCount());
        assertEquals(3, discover.banners.size());
        assertFalse(discover.isContentStateShown());

        // channels reloaded by a double tap on the home tab show the network error over them;
        // a tap on it loads them again
        AppLaunch.tap(main.tabHost.getChildAt(0));
        AppLaunch.tap(main.homeView.findViewById(R.id.tab_team_label));
        final TopicChannelView channels = main.homeView.topicChannelView;
        AppLaunch.tap(main.tabHost.getChildAt(0));
        main.tabHost.getChildAt(0).performClick();
        assertTrue(AppLaunch.runUntil(() -> find(channels.contentStateLayout, RT.getString(R.string.error_network)) != null, 5000));
        // the tab switch asked for them too; no failure may come after the retry's answer
        assertTrue(AppLaunch.requestsAnswered(5000));
        API_Serviceinfo.discoverUrl = reachable;
        AppLaunch.tap(channels.contentStateLayout);
        assertTrue(AppLaunch.runUntil(() -> !channels.isContentStateShown(), 5000));
        assertNotNull(find(channels, "星海远征"));
    }

    static boolean serverSaysFollowed(int topicId) throws Exception {
        return AppLaunch.api("h/topic/info?topicid=" + topicId + "&uid=" + UserMgr.getInstance().getUserId() + "&session="
                + UserMgr.getInstance().getSession()).getJSONObject("topic").getJSONObject("state").getInt("isfollow") == 1;
    }

    static View followButton(ListView topics, String title) {
        return ((View) find(topics, title).getParent()).findViewById(R.id.follow_group);
    }

    /** The row of the header's list that shows text. */
    static View item(View header, String text) {
        RecyclerView list = (RecyclerView) header.findViewById(R.id.gridView);
        return list.findContainingItemView(find(list, text));
    }
}
