/*
 * Tests PtrListLayout around a ListView in two ways: pull-to-refresh driven by touch events passed
 * to dispatchTouchEvent, and paged load-more. The CodePullHandler counts refreshes and loads. Each
 * load adds five rows and reports more data only while fewer than ten rows exist, so two pages end
 * the list. JUnit makes a new instance for each test, so the fields and counters start fresh every
 * time.
 */
package org.lorralix.widget.cobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melmerel.android.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PtrListLayoutTest {

    Context context = RuntimeEnvironment.getApplication();
    PtrListLayout layout = new PtrListLayout(context);
    ListView listView = new ListView(context);
    ArrayList<String> rows = new ArrayList<String>();
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows);
    int refreshes, loads;

    CodePullHandler handler = new CodePullHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // The check looks at listView instead of the content argument, so a refresh may start
            // only when the list can be pulled down.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            refreshes++;
        }

        @Override
        public void onLoadMore(LoadMoreContainer container) {
            // First call: 5 rows become 10, and 10 < 10 is false, so no further page is requested.
            loads++;
            addRows(5);
            // the server has two pages
            container.loadMoreFinish(false, rows.size() < 10);
        }
    };

    void setUp() {
        // -1 is MATCH_PARENT, so the list fills the layout in both directions.
        layout.addView(listView, new ViewGroup.LayoutParams(-1, -1));
        layout.setPullHandler(handler);
        listView.setAdapter(adapter);
        layoutAll();
    }

    void layoutAll() {
        // An exact size of 480 by 2000 gives the list real bounds, so it can lay out rows and
        // position its header.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 2000);
    }

    void addRows(int n) {
        // Each label is numbered by the row count at that moment, giving "row 0", "row 1" and so
        // on.
        for (int i = 0; i < n; i++) rows.add("row " + rows.size());
        adapter.notifyDataSetChanged();
    }

    void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event uses the same time for down and event time, x fixed at 100, and is recycled
        // after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
        layout.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pullingCallsTheHandlerAndRefreshCompleteEndsIt() {
        setUp();
        // a short pull goes back without refreshing
        touch(MotionEvent.ACTION_DOWN, 10);
        // A 20-unit drag is too short, so release returns to PTR_STATUS_INIT and no refresh
        // starts.
        touch(MotionEvent.ACTION_MOVE, 30);
        touch(MotionEvent.ACTION_UP, 30);
        AppLaunch.advance(1000);
        assertEquals(0, refreshes);
        assertEquals(PtrFrameLayout.PTR_STATUS_INIT, layout.getStatus());

        touch(MotionEvent.ACTION_DOWN, 10);
        // A drag of 390 units in total is long enough; onRefreshBegin is called once by the time
        // of release.
        touch(MotionEvent.ACTION_MOVE, 150);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
        // the header stays while refreshing
        AppLaunch.advance(1000);
        // A positive top means the header still takes space above the list.
        assertTrue(listView.getTop() > 0);

        layout.refreshComplete();
        AppLaunch.advance(1000);
        assertFalse(layout.isRefreshing());
        assertEquals(PtrFrameLayout.PTR_STATUS_INIT, layout.getStatus());
        // After refreshComplete the list returns to a top of 0.
        assertEquals(0, listView.getTop());
    }

    @Test
    public void loadMoreAsksForTheNextPageAndStopsAtTheEnd() {
        setUp();
        // nothing is loaded before the first page says there is more
        assertEquals(0, loads);

        // the first page
        layout.loadMoreFinish(false, true);
        addRows(5);
        layoutAll();
        assertEquals(1, loads);
        // Another layout with all ten rows in place asks for nothing more, because the last load
        // reported no more data.
        layoutAll();
        assertEquals(10, rows.size());
        assertEquals(1, loads);
    }
}
