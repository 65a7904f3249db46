/*
 * Checks the topic screens: game topic details with their follow state, hot and new ordering of a
 * topic's feeds, paging through all topics, screening topics by chosen tags, and the all-games
 * page's search entry. openHotGame() and assertReopenedFollowed() reach a game topic through its
 * name in the discover tab. titles() and topics() turn lists into strings such as [a, b] for
 * comparison. Loads are asynchronous, so results are polled with AppLaunch.runUntil. logOut()
 * after each test drops any login a test made.
 */
package com.melmerel.android.view.topic;

import static com.melmerel.android.AppLaunch.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.bean.FeedBean;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.search.SearchView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.adapter.ListStateItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Topics, topics in a tag or by chosen tags, all games, topic details, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class TopicJobTest {

    @After
    public void logOut() {
        UserMgr.getInstance().logout();
    }

    @Test
    public void gameTopicShowsItsFeedsAndAFollowThatLastsAfterReopening() throws Exception {
        MainView main = AppLaunch.startMain();
        MainActivity activity = (MainActivity) main.getContext();
        final TopicDetailsView details = openHotGame(main, "像素农场");
        assertTrue(AppLaunch.runUntil(() -> find(details, "种田养鸡，慢生活") != null, 5000));
        // a game topic: its title carries the game mark; its counts and feeds come from the server
        TextView title = (TextView) details.findViewById(R.id.title_text);
        // Exactly one ImageSpan in the title is the game mark.
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class).length);
        assertEquals("9100", AppLaunch.text(details, R.id.comment_count_text));
        // the feeds come in an answer of their own
        assertTrue(AppLaunch.runUntil(() -> titles(details).equals("[像素农场丰收]"), 5000));

        // following needs a login; then it holds on the server and shows again on reopening
        AppLaunch.logIn(details.findViewById(R.id.follow_layout), "13800000001");
        AppLaunch.tap(details.findViewById(R.id.follow_layout));
        // The follow switch becomes selected once the server accepts the follow.
        assertTrue(AppLaunch.runUntil(() -> details.findViewById(R.id.follow_layout).isSelected(), 5000));
        activity.goBack();
        // Goes back to the discover tab, then checks that the reopened topic still shows the
        // follow.
        assertReopenedFollowed(main, true);

        // The reopened details view is on top, and tapping follow again unfollows.
        AppLaunch.tap(activity.getTopView().findViewById(R.id.follow_layout));
        assertTrue(AppLaunch.runUntil(() -> !activity.getTopView().findViewById(R.id.follow_layout).isSelected(), 5000));
        activity.goBack();
        assertReopenedFollowed(main, false);
    }

    @Test
    public void hotRanksFeedsByScoreAndNewByTime() throws Exception {
        MainView main = AppLaunch.startMain();
        // A bare TopicBean with only an id and a title is enough to open the details; the feeds
        // then load from the server.
        TopicBean trip = new TopicBean();
        trip.id = 10;
        trip.title = "旅行日记";
        ViewGT.openTopicDetails((MainActivity) main.getContext(), trip);
        final TopicDetailsView details = (TopicDetailsView) ((MainActivity) main.getContext()).getTopView();
        // Hot order comes first, with the feeds ranked by score.
        assertTrue(AppLaunch.runUntil(() -> titles(details).equals("[山里的猫, 海边日落]"), 5000));
        AppLaunch.tap(details.findViewById(R.id.rank_new_tab));
        assertTrue(AppLaunch.runUntil(() -> titles(details).equals("[海边日落, 山里的猫]"), 5000));
        // back on Hot, its feeds show again without asking
        AppLaunch.tap(details.findViewById(R.id.rank_all_tab));
        // Checked at once, without polling, so the Hot list must have been kept rather than
        // requested again.
        assertEquals("[山里的猫, 海边日落]", titles(details));
    }

    @Test
    public void allTopicsLoadTheirNextPageOnScrolling() throws Exception {
        // another user makes 11 topics: with the seed's 10, two pages of 20
        AppLaunch.api("h/user/sendcode?phone=13800000002");
        JSONObject login = AppLaunch.api("h/user/login?phone=13800000002&code=" + AppLaunch.server.codeSentTo("13800000002"));
        // 11 new topics plus the seed's 10 make 21, which is a first page of 20 and one more on
        // the next page.
        for (int i = 1; i <= 11; i++) {
            AppLaunch.api("h/topic/create?type=0&title=" + URLEncoder.encode("新话题" + i, "UTF-8") + "&uid="
                    + login.getJSONObject("user").getInt("id") + "&session=" + login.getString("session"));
        }
        MainView main = AppLaunch.startMain();
        AppLaunch.tap(main.tabHost.getChildAt(1));
        assertTrue(AppLaunch.runUntil(() -> find(main.discoverView, "热门话题") != null, 10000));
        // the column's link to all topics is hidden in this version; it still opens them
        ((View) find(main.discoverView, "热门话题").getParent()).findViewById(R.id.headMoreText).performClick();
        AllTopicView all = (AllTopicView) ((MainActivity) main.getContext()).getTopView();
        final RecyclerView grid = (RecyclerView) all.findViewById(R.id.topic_grid);
        assertTrue(AppLaunch.runUntil(() -> all.adapter.getData().size() == 20, 5000));
        assertNotNull(find(grid, "#星海远征"));
        // Scrolling to the last of the 20 loads the next page and brings the count to 21.
        grid.scrollToPosition(19);
        assertTrue(AppLaunch.runUntil(() -> all.adapter.getData().size() == 21, 5000));
    }

    @Test
    public void chosenTagsScreenTopicsThatHaveThemAll() throws Exception {
        MainView main = AppLaunch.startMain();
        MainActivity activity = (MainActivity) main.getContext();
        ViewGT.openScreenTopicByTag(activity);
        final ScreenTopicByTagView screen = (ScreenTopicByTagView) activity.getTopView();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(AppLaunch.runUntil(() -> find(screen.tagHeader, "策略") != null, 5000));
        AppLaunch.tap(find(screen.tagHeader, "策略"));
        // Selecting one tag lists every topic that has it.
        assertTrue(AppLaunch.runUntil(() -> topics(list).equals("[星海远征, 攻略合集]"), 5000));
        AppLaunch.tap(find(screen.tagHeader, "科幻"));
        // With both tags selected, only topics that have both remain.
        assertTrue(AppLaunch.runUntil(() -> topics(list).equals("[星海远征]"), 5000));
        // choosing none empties the list, also when the answer for the last choice comes after
        AppLaunch.tap(find(screen.tagHeader, "策略"));
        AppLaunch.tap(find(screen.tagHeader, "科幻"));
        // Deselecting both tags empties the list at once.
        assertEquals("[]", topics(list));
        assertTrue(AppLaunch.runUntil(() -> !screen.loading, 5000));
        // The list is still empty after loading ends, so a late answer for the earlier choice does
        // not refill it.
        assertEquals("[]", topics(list));
        // a choice made while the last one is asked for is asked for next
        AppLaunch.tap(find(screen.tagHeader, "策略"));
        AppLaunch.tap(find(screen.tagHeader, "科幻"));
        assertTrue(AppLaunch.runUntil(() -> !screen.loading, 5000));
        // Only the final choice counts: both tags, and one topic.
        assertEquals("[星海远征]", topics(list));
        // a topic found opens its details
        AppLaunch.tapItem(list, 1);
        assertTrue(activity.getTopView() instanceof TopicDetailsView);
    }

    @Test
    public void allGamesOffersTheSearch() throws Exception {
        MainActivity activity = (MainActivity) AppLaunch.startMain().getContext();
        activity.showView(AllGameView.class, null);
        View games = activity.getTopView();
        // The page is found by its English heading.
        assertNotNull(find(games, "All games"));
        AppLaunch.tap(games.findViewById(R.id.search_entrance_layout));
        assertTrue(activity.getTopView() instanceof SearchView);
    }

    static TopicDetailsView openHotGame(MainView main, String game) throws Exception {
        AppLaunch.tap(main.tabHost.getChildAt(1));
        assertTrue(AppLaunch.runUntil(() -> find(main.discoverView, game) != null, 10000));
        TextView name = find(main.discoverView, game);
        // The game name sits one level inside its grid item, so its grandparent is the
        // RecyclerView, and the item view is found from the name.
        AppLaunch.tap(((RecyclerView) name.getParent().getParent()).findContainingItemView(name));
        return (TopicDetailsView) ((MainActivity) main.getContext()).getTopView();
    }

    static void assertReopenedFollowed(MainView main, boolean followed) throws Exception {
        final TopicDetailsView details = openHotGame(main, "像素农场");
        final View follow = details.findViewById(R.id.follow_layout);
        // the stored answer may show first; the server's answer decides
        assertTrue(AppLaunch.runUntil(() -> find(details, "种田养鸡，慢生活") != null && follow.isSelected() == followed, 5000));
        // The follow text shows the followed label when the topic is followed and is empty
        // otherwise.
        assertEquals(followed ? "已关注" : "", AppLaunch.text(details, R.id.follow_text));
    }

    /** Titles of the feeds the topic lists. */
    static String titles(TopicDetailsView details) {
        List<String> out = new ArrayList<String>();
        // Every item is taken to be a ListStateItem wrapping a FeedBean.
        for (Object item : details.articleAdapter.getData()) {
            out.add(((FeedBean) ((ListStateItem) item).data).title);
        }
        return out.toString();
    }

    static String topics(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only ListStateItem rows are topics, and any other items are skipped.
            if (item instanceof ListStateItem) {
                out.add(((TopicBean) ((ListStateItem) item).data).title);
            }
        }
        return out.toString();
    }
}
