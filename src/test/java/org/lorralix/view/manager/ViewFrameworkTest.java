/*
 * Runs BaseActivity and GenericActivity under Robolectric to check the page stack: pushing pages,
 * back handling and the order of lifecycle callbacks, a separate mask stack that closes before any
 * page, activity results forwarded as events, a view named in an intent, and the content-state
 * overlay. PageA writes its callbacks to the static log, which setUp clears before each test.
 * PageB only subclasses PageA, so class lookups can tell the two apart.
 */
package org.lorralix.view.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melmerel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewFrameworkTest {

    /**
     * Static, so that pages the activity builds from their class objects can write to it; setUp
     * empties it before each test.
     */
    static final List<String> log = new ArrayList<String>();

    /** 记录生命周期的页面 */
    public static class PageA extends BaseView {
        /**
         * A one-shot flag set by a test; onBackPressed reads it and clears it.
         */
        boolean consumeBack;
        ContentStateType clicked;

        public PageA(Context context, ViewParam param) {
            super(context, param);
        }

        /**
         * The runtime class is used, so a PageB logs as "PageB" even though it inherits these
         * methods.
         */
        String name() {
            return getClass().getSimpleName();
        }

        @Override
        public void init() {
            setContentView(R.layout.titlebar);
        }

        @Override
        public void onShow() {
            super.onShow();
            log.add(name() + ".onShow");
        }

        @Override
        public void onHide() {
            super.onHide();
            log.add(name() + ".onHide");
        }

        @Override
        public void onResume() {
            super.onResume();
            log.add(name() + ".onResume");
        }

        @Override
        public void onPause() {
            super.onPause();
            log.add(name() + ".onPause");
        }

        /**
         * Unlike the other callbacks, this one logs before calling super and passes on its result.
         */
        @Override
        public boolean onDestroyView() {
            log.add(name() + ".onDestroyView");
            return super.onDestroyView();
        }

        /**
         * Returns false only for the one press after consumeBack is set, and the first back press
         * in viewStackShowsBacksAndCloses shows that this leaves the page on the stack; after that
         * it returns true and the page is popped.
         */
        @Override
        public boolean onBackPressed() {
            boolean consumed = consumeBack;
            consumeBack = false;
            return !consumed;
        }

        @Override
        public void onContentStateClick(ContentStateType type, View view) {
            clicked = type;
        }
    }

    /**
     * Because PageB extends PageA, a lookup by PageA.class also returns PageB pages.
     */
    public static class PageB extends PageA {
        public PageB(Context context, ViewParam param) {
            super(context, param);
        }
    }

    BaseActivity activity;

    @Before
    public void setUp() {
        RT.init(RuntimeEnvironment.getApplication());
        log.clear();
        // setup() takes the activity through create, start and resume, so showView works on a live
        // activity.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void viewStackShowsBacksAndCloses() {
        // After these three calls the stack reads root (PageA), b (PageB titled "b") and top (a
        // new PageA). The second PageA push makes a new instance instead of reusing root.
        activity.showView(PageA.class, null);
        BaseView root = activity.getTopView();
        activity.showView(PageB.class, new ViewParam("b"));
        BaseView b = activity.getTopView();
        activity.showView(PageA.class, null);
        PageA top = (PageA) activity.getTopView();

        assertEquals("b", b.viewParam.title);
        assertEquals(View.GONE, b.getVisibility());
        // The result runs bottom to top and includes subclasses, so b appears in the PageA lookup.
        assertEquals(Arrays.asList(root, b, top), activity.findViewsByClass(PageA.class));
        assertEquals(Arrays.asList(b), activity.findViewsByClass(PageB.class));
        assertFalse(activity.viewManager.isAtRoot());

        // the top view takes the back press first
        top.consumeBack = true;
        activity.onBackPressed();
        assertSame(top, activity.getTopView());

        // Emptied so that only the callbacks of the next pop are compared.
        log.clear();
        activity.onBackPressed();
        assertSame(b, activity.getTopView());
        assertEquals(View.VISIBLE, b.getVisibility());
        // The leaving page is paused, hidden and destroyed before the page it uncovers is resumed;
        // no onShow for b is expected.
        assertEquals(Arrays.asList("PageA.onPause", "PageA.onHide", "PageA.onDestroyView", "PageB.onResume"), log);

        activity.showView(PageB.class, null);
        // Pops every page above root, the new PageB and b alike, leaving one view.
        activity.backToView(root);
        assertSame(root, activity.getTopView());
        assertEquals(1, activity.viewManager.getViews().size());
        assertTrue(activity.viewManager.isAtRoot());
        assertFalse(activity.isFinishing());

        // at the root, back finishes the activity
        activity.goBack();
        // At the root there is nothing to pop, so goBack finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maskIsClosedBeforeThePageStack() {
        activity.showView(PageA.class, null);
        activity.showView(PageB.class, null);
        BaseView page = activity.getTopView();
        // The mask manager keeps its own stack: getTopView still returns the page, and the page
        // stays visible under the mask.
        BaseView mask = activity.getMaskManager().showView(PageA.class, null);

        assertSame(page, activity.getTopView());
        assertEquals(View.VISIBLE, page.getVisibility());
        // A lookup by class also finds views on the mask stack.
        assertTrue(activity.findViewsByClass(PageA.class).contains(mask));

        // The mask closes first and the page stack is left untouched.
        activity.goBack();
        assertNull(activity.getMaskManager().getTopView());
        assertSame(page, activity.getTopView());

        activity.getMaskManager().showView(PageB.class, null);
        // Both stacks hold a PageB here; the mask's PageB is closed and the page, also a PageB,
        // stays on top.
        activity.getViewManager().closeView(PageB.class);
        assertNull(activity.getMaskManager().getTopView());
        assertSame(page, activity.getTopView());
    }

    @Test
    public void activityResultIsSentAsEvent2() {
        // An array, so the anonymous listener can store the four values it receives.
        final Object[] got = new Object[4];
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(int type, int arg1, int arg2, Object obj) {
                got[0] = type;
                got[1] = arg1;
                got[2] = arg2;
                got[3] = obj;
            }
        };
        EventManager.getInstance().addEventListener(2, listener);
        Intent data = new Intent();
        activity.onActivityResult(1111, Activity.RESULT_OK, data);
        // Removed before the assertion, so the shared manager no longer calls it even if the
        // assertion fails.
        EventManager.getInstance().removeEventListener(2, listener);
        // The event has type 2, the request code as arg1, the result code as arg2 and the same
        // Intent as obj.
        assertEquals(Arrays.asList(2, 1111, Activity.RESULT_OK, data), Arrays.asList(got));
    }

    @Test
    public void genericActivityHostsTheViewItsIntentNames() {
        ViewParam param = new ViewParam("t");
        // The key is made from the test class and PageB; the intent carries it next to PageB's
        // class name.
        String key = IntentParams.getInstance().createKey(getClass(), PageB.class);
        IntentParams.getInstance().put(key, param);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class)
                .putExtra("baseview_class_name", PageB.class.getName())
                .putExtra("intent_params_key", key);
        ActivityController<GenericActivity> controller = Robolectric.buildActivity(GenericActivity.class, intent).setup();
        GenericActivity generic = controller.get();

        assertTrue(generic.getTopView() instanceof PageB);
        // The view gets the very ViewParam that was stored under the key.
        assertSame(param, generic.getTopView().viewParam);
        assertEquals(PageB.class.getName(), generic.viewClassName);

        // a proxy that says no keeps the activity open
        generic.setBackPressedProxy(new GenericActivity.BackPressedProxy() {
            @Override
            public boolean onBackPressed() {
                return false;
            }
        });
        // With a proxy that returns false, back does not close the activity; after the proxy is
        // cleared, back finishes it.
        generic.onBackPressed();
        assertFalse(generic.isFinishing());

        generic.setBackPressedProxy(null);
        generic.onBackPressed();
        assertTrue(generic.isFinishing());
        controller.destroy();
        // Destroying the activity drops the parameter stored under the key.
        assertNull(IntentParams.getInstance().get(key));
    }

    @Test
    public void contentStateShowsAndItsClickReachesTheView() {
        activity.showView(PageA.class, null);
        PageA view = (PageA) activity.getTopView();
        TextView text = (TextView) view.contentStateLayout.findViewById(R.id.state_text);

        // With no text given, the network-error state shows the error_network string.
        view.showContentState(ContentStateType.NetErr, 0, null);
        assertTrue(view.isContentStateShown());
        assertEquals(View.VISIBLE, view.contentStateLayout.getVisibility());
        assertEquals(activity.getString(R.string.error_network), text.getText().toString());

        // Clicking the overlay reaches onContentStateClick with the type now shown.
        view.contentStateLayout.performClick();
        assertEquals(ContentStateType.NetErr, view.clicked);

        // Text passed in replaces the state's default text.
        view.showContentState(ContentStateType.Empty, 0, "none");
        assertEquals("none", text.getText().toString());

        view.hideContentState();
        assertFalse(view.isContentStateShown());
        assertEquals(View.GONE, view.contentStateLayout.getVisibility());
    }
}
