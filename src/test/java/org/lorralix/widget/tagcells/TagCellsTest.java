/*
 * Tests TagCells, which shows one child TextView per tag. A click toggles the tag and tells the
 * select listener and then the click listener; plain strings are turned into tags; and with a
 * custom TagviewBuilder the tags are laid out in rows that wrap. JUnit makes new fields for each
 * test, so events starts empty every time.
 */
package org.lorralix.widget.tagcells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagCellsTest {

    Context context = RuntimeEnvironment.getApplication();
    TagCells cells = new TagCells(context);
    ArrayList<String> events = new ArrayList<String>();

    @Test
    public void aClickTogglesTheTagAndIsReported() {
        ArrayList<TagObj> tags = new ArrayList<TagObj>();
        // Every tag starts unselected.
        for (String s : new String[] { "game", "music", "art" }) tags.add(new TagObj(0, s, false, null));
        cells.setTags(tags);
        cells.setOnItemSelectListener(new TagCells.OnItemSelectListener() {
            @Override
            public void onItemSelect(TagCells c, View view, int position, TagObj obj) {
                events.add("select " + position + " " + obj.selected);
            }
        });
        cells.setOnTagClickListener(new TagOnClickListener() {
            @Override
            public void onTagClick(TagObj tag, TextView view, int position) {
                events.add("click " + tag.text);
            }
        });

        cells.getChildAt(1).performClick();
        // The select listener is told first and already sees selected as true; the click listener
        // follows.
        assertEquals(Arrays.asList("select 1 true", "click music"), events);
        assertTrue(cells.getChildAt(1).isSelected());
        assertEquals(1, cells.getSelectedTags().size());
        // The selected list holds the same TagObj instance that was passed to setTags.
        assertSame(tags.get(1), cells.getSelectedTags().get(0));

        // A second click toggles the tag back to unselected.
        cells.getChildAt(1).performClick();
        assertFalse(tags.get(1).selected);
        assertEquals(0, cells.getSelectedTags().size());
    }

    @Test
    public void withoutSelectionATagIsOnlyClickedAndTextsBecomeTags() {
        // SearchHistoryHeader hands over plain strings
        cells.setTags(new ArrayList<Object>(Arrays.asList("a", "b")));
        cells.setOnTagClickListener(new TagOnClickListener() {
            @Override
            public void onTagClick(TagObj tag, TextView view, int position) {
                events.add("click " + tag.text + " " + position);
            }
        });
        cells.getChildAt(1).performClick();
        assertEquals(Arrays.asList("click b 1"), events);
        assertFalse(cells.getTags().get(1).selected);
        assertEquals("b", ((TextView) cells.getChildAt(1)).getText().toString());
    }

    @Test
    public void tagsWrapToTheNextLine() {
        // Every tag is 80 wide (the value bindTagView returns) and 30 high; onTagLayout records
        // each tag's position and top-left corner.
        cells.setTagviewBuilder(new TagCells.TagviewBuilder() {
            public int getTagHeight() { return 30; }
            public TextView createTagView(int position) { return new TextView(context); }
            public int bindTagView(TextView v, TagObj tag, int position) { v.setText(tag.text); return 80; }
            public void onTagLayout(TextView v, int position, int left, int top, int right, int bottom) {
                events.add(position + ":" + left + "," + top);
            }
        });
        cells.setTags(Arrays.asList("a", "b", "c"));
        cells.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cells.layout(0, 0, 200, cells.getMeasuredHeight());
        // The gap is 8dp in pixels, truncated. At density 1 it is 8: tag 0 sits at 0, tag 1 at 88
        // and ends at 168, and tag 2 would end at 256, past the width of 200, so it wraps to 0,38.
        int gap = (int) (8 * context.getResources().getDisplayMetrics().density);
        assertEquals(Arrays.asList("0:0,0", "1:" + (80 + gap) + ",0", "2:0," + (30 + gap)), events);
        // Two rows of 30 plus one gap between them.
        assertEquals(60 + gap, cells.getMeasuredHeight());
    }
}
