/*
 * Walks the search screen reached from the main screen's second tab: hot and recommended topics
 * loading, a keyword search across three result tabs, history kept and cleared, and recovery from
 * a network error. openSearch() starts the app once per test and keeps the activity in a field, so
 * later calls only tap the search entry again. search() types a keyword and fires the IME search
 * action. page() and shows() read the result pages of whichever SearchView is on top and are
 * polled, because results arrive asynchronously.
 */
package com.melmerel.android.view.search;

import static com.melmerel.android.AppLaunch.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.R;
import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.logic.api.API_Serviceinfo;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.user.UserinfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.lorralix.widget.tagcells.TagCells;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search, its history and hot topics, and its result pages, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
public class SearchJobTest {

    /**
     * Null until the first openSearch() in a test, and JUnit makes a new instance for each test,
     * so each test starts the app afresh.
     */
    MainActivity activity;

    @Test
    public void keywordShowsFeedsTopicsAndUsersAndTheOneOpenedGoesInTheHistory() throws Exception {
        final SearchView search = openSearch();
        // hot topics from the server under their title
        assertTrue(AppLaunch.runUntil(() -> find(search, "#星海远征") != null, 5000));
        // recommended topics under their name
        assertTrue(AppLaunch.runUntil(() -> find(search.topicHeader, "今日份快乐") != null, 5000));
        assertEquals(View.VISIBLE, search.titleView.getVisibility());

        search("星");
        assertTrue(AppLaunch.runUntil(() -> shows(0, "星海远征第一关速通"), 5000));
        // Each tab's page is polled through shows(), which accepts a page that has not been made
        // yet.
        AppLaunch.tap(search.resultPage.tabHost.getChildAt(1));
        assertTrue(AppLaunch.runUntil(() -> shows(1, "星海远征"), 5000));
        AppLaunch.tap(search.resultPage.tabHost.getChildAt(2));
        assertTrue(AppLaunch.runUntil(() -> shows(2, "阿星"), 5000));

        // opening a result keeps its keyword; back leaves the results for the history
        AppLaunch.tapItem(page(2).listView, 0);
        assertTrue(activity.getTopView() instanceof UserinfoView);
        // The first back closes the profile, and the second leaves the results for the search
        // start.
        activity.goBack();
        activity.goBack();
        assertEquals(View.GONE, search.findViewById(R.id.result_page_container).getVisibility());
        // An empty, focused input is what brings the history back into view.
        search.searchInput.setText("");
        search.searchInput.requestFocus();
        View history = search.historyHeader.findViewById(R.id.container);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertNotNull(find(history, "星"));
        // clearing empties it, also for the next search screen
        AppLaunch.tap(search.historyHeader.findViewById(R.id.clear_button));
        assertEquals(View.GONE, history.getVisibility());
        // Leaving and reopening builds a new SearchView, so an empty tag list shows the clearing
        // was stored and not just hidden.
        activity.goBack();
        SearchView again = openSearch();
        assertEquals(0, ((TagCells) again.historyHeader.findViewById(R.id.tagCells)).getTags().size());
    }

    @Test
    public void blankKeywordSearchesNothingAndNoMatchShowsEmpty() throws Exception {
        SearchView search = openSearch();
        search.searchInput.setText("   ");
        // The input drops text that is only whitespace as soon as it is set.
        assertEquals("", search.searchInput.getText().toString());
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No result page is made for a blank keyword.
        assertNull(search.resultPage);

        search("没有这样的词");
        assertTrue(AppLaunch.runUntil(() -> shows(0, RT.getString(R.string.content_empty)), 5000));
        AppLaunch.tap(search.resultPage.tabHost.getChildAt(2));
        assertTrue(AppLaunch.runUntil(() -> shows(2, RT.getString(R.string.content_empty)), 5000));
    }

    @Test
    public void hotTopicSearchesItsTitleAndAFailedSearchRetriesOnATap() throws Exception {
        final SearchView search = openSearch();
        assertTrue(AppLaunch.runUntil(() -> find(search, "#像素农场") != null, 5000));
        // The real URL is kept so it can be restored before the retry.
        String reachable = API_Serviceinfo.discoverUrl;
        // Pointing the discover URL at port 9 on the local host makes the search request fail, as
        // the error state below shows.
        API_Serviceinfo.discoverUrl = "http://127.0.0.1:9/h/discover/";
        ListView hot = (ListView) search.findViewById(R.id.search_suggest_list);
        // getHeaderViewsCount() + 1 is the second row after the list's headers.
        AppLaunch.tapItem(hot, hot.getHeaderViewsCount() + 1);
        // The tapped topic's title goes into the input without its leading #.
        assertEquals("像素农场", search.searchInput.getText().toString());
        assertTrue(AppLaunch.runUntil(() -> shows(0, RT.getString(R.string.error_network)), 5000));
        API_Serviceinfo.discoverUrl = reachable;
        // Tapping the error state retries, now against the restored URL.
        AppLaunch.tap(page(0).contentStateLayout);
        assertTrue(AppLaunch.runUntil(() -> shows(0, "像素农场丰收") && !page(0).isContentStateShown(), 5000));
    }

    SearchView openSearch() throws Exception {
        if (activity == null) {
            MainView main = AppLaunch.startMain();
            activity = (MainActivity) main.getContext();
            AppLaunch.tap(main.tabHost.getChildAt(1));
        }
        AppLaunch.tap(activity.findViewById(R.id.search_layout));
        return (SearchView) activity.getTopView();
    }

    void search(String keyword) {
        EditText input = ((SearchView) activity.getTopView()).searchInput;
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    SearchResultResourceListView page(int index) {
        // Casts the current top view, so it is valid only while the search screen is on top. A
        // page not made yet comes back null.
        return (SearchResultResourceListView) ((SearchView) activity.getTopView()).resultPage.pagerAdapter.getPageView(index);
    }

    /** Whether result page index, once made, shows text. */
    boolean shows(int index, String text) {
        return page(index) != null && find(page(index), text) != null;
    }
}
