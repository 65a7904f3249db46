/*
 * Checks the numbers aapt gives three resources that the code reads by number. The R.string field
 * must equal its fixed value, and each fixed number must map back through getResourceEntryName to
 * its entry name, so any renumbering fails here.
 */
package com.melmerel.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code reads some resources by number; aapt must give them those numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void pinnedNumbersNameTheCodesResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2131165205, R.string.content_empty);
        assertEquals("content_empty", context.getResources().getResourceEntryName(2131165205));
        assertEquals("dialog_loading", context.getResources().getResourceEntryName(2130968646));
        assertEquals("btn_back", context.getResources().getResourceEntryName(2131427332));
    }
}
