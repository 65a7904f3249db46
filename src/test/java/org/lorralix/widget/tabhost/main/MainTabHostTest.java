/*
 * Checks that MainTabHost asks its OnCheckedChangeListener before switching between its three
 * MainTabButton children, and only moves the selection when the listener returns true.
 */
package org.lorralix.widget.tabhost.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTabHostTest {

    @Test
    public void switchesTabsUnlessTheListenerSaysNo() {
        Context context = RuntimeEnvironment.getApplication();
        MainTabHost host = new MainTabHost(context);
        for (int i = 0; i < 3; i++) host.addView(new MainTabButton(context));
        final ArrayList<String> calls = new ArrayList<String>();
        host.setOnCheckedChangeListener(new MainTabHost.OnCheckedChangeListener() {
            @Override
            public boolean onCheckedChanged(int index, boolean anim) {
                calls.add(index + " " + anim);
                // tab 2 needs a login
                return index != 2;
            }
        });

        // setCurrentTab reports anim as false, while clicks report true, as the expected call list
        // shows.
        host.setCurrentTab(0);
        host.getChildAt(1).performClick();
        assertTrue(host.getChildAt(1).isSelected());
        assertFalse(host.getChildAt(0).isSelected());

        host.getChildAt(2).performClick();
        // The listener refuses index 2: the call is still recorded, but tab 1 stays selected.
        assertFalse(host.getChildAt(2).isSelected());
        assertTrue(host.getChildAt(1).isSelected());
        assertEquals(Arrays.asList("0 false", "1 true", "2 true"), calls);
    }
}
