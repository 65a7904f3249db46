/*
 * Checks SearchHistoryUnit, a list of search terms per key that save persists and a new instance
 * with the same key reads back. The first test covers trimming, dropping blanks and repeats,
 * newest-first order and a limit of ten; the second shows that clear reaches storage only through
 * save.
 */
package com.melmerel.android.logic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryUnitTest {

    @Before
    public void setUp() {
        RT.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsNewestFirstWithoutRepeatsAcrossInstances() {
        SearchHistoryUnit unit = new SearchHistoryUnit("SearchView");
        unit.add("cat");
        unit.add("dog");
        // " cat " trims to a repeat of cat, which moves it to the front, and the blank entry is
        // dropped, so the saved list is cat, dog.
        unit.add(" cat ");
        unit.add("   ");
        unit.save();

        assertEquals(Arrays.asList("cat", "dog"), new SearchHistoryUnit("SearchView").getHistory());
        // another key keeps its own list
        assertEquals(0, new SearchHistoryUnit("Other").getHistory().size());

        // Twelve terms k0 to k11 on top of cat and dog leave only the newest ten, k11 down to k2.
        for (int i = 0; i < 12; i++)
            unit.add("k" + i);
        unit.save();
        SearchHistoryUnit reloaded = new SearchHistoryUnit("SearchView");
        assertEquals(10, reloaded.getHistory().size());
        assertEquals("k11", reloaded.getHistory().get(0));
        assertEquals("k2", reloaded.getHistory().get(9));
    }

    @Test
    public void clearTakesEffectWhenSaved() {
        SearchHistoryUnit unit = new SearchHistoryUnit("SearchView");
        unit.add("cat");
        unit.save();
        // Cleared in memory only: a new instance still loads the one saved term until save runs.
        unit.clear();
        assertEquals(1, new SearchHistoryUnit("SearchView").getHistory().size());
        unit.save();
        assertEquals(0, new SearchHistoryUnit("SearchView").getHistory().size());
    }
}
