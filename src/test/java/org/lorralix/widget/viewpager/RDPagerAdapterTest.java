/*
 * Checks RDPagerAdapter built with true as its second argument: only the current page's BaseView
 * is created, shown and refreshed. Jumping to another page hides the old one and creates the new
 * one, and coming back reuses the first page without refreshing it again. Page counts refresh
 * calls, and the main looper is idled after each change so that the pager's posted work has run.
 */
package org.lorralix.widget.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RDPagerAdapterTest {

    public static class Page extends BaseView {
        int refreshes;

        public Page(Context context, ViewParam param) {
            super(context, param);
        }

        @Override
        public void refresh() {
            // Counts the call before handing it to the base class.
            refreshes++;
            super.refresh();
        }
    }

    @Test
    public void aPageIsCreatedOnlyWhenShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RDViewPager pager = new RDViewPager(activity);
        activity.setContentView(pager);
        ArrayList<RDPagerAdapter.PagerParam> params = new ArrayList<RDPagerAdapter.PagerParam>();
        for (int i = 0; i < 3; i++) params.add(new RDPagerAdapter.PagerParam(Page.class, new ViewParam()));
        RDPagerAdapter adapter = new RDPagerAdapter(params, true);
        pager.setAdapter(adapter);
        // Runs the pending main-thread work, so the pager has laid out and the first page exists
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Page first = (Page) adapter.getPageView(0);
        assertNotNull(first);
        assertTrue(first.isShowing());
        assertEquals(1, first.refreshes);
        // the neighbour is laid out by the pager but not made
        assertNull(adapter.getPageView(1));

        // A jump without smooth scrolling skips page 1, which stays uncreated.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        Page third = (Page) adapter.getPageView(2);
        assertNotNull(third);
        assertTrue(third.isShowing());
        assertFalse(first.isShowing());
        assertNull(adapter.getPageView(1));

        // coming back shows the same page without loading it again
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first == adapter.getPageView(0) && first.isShowing());
        // Still one refresh, so showing the page again did not load it a second time.
        assertEquals(1, first.refreshes);
    }
}
