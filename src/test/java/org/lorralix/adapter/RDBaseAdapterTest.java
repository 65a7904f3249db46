/*
 * Checks that MineAdapter's item operations (add several, add one, remove, replace, clear) show up
 * in a ListView after notifyDataSetChanged and a forced layout. Items of type 0 render as a
 * MineMenuCell showing their label, and the type 1 spacer renders as some other view. The static
 * helpers build menu items, lay the list out and read a row's label.
 */
package org.lorralix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.adapter.MineAdapter;
import com.melmerel.android.cell.MineMenuCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RDBaseAdapterTest {

    /**
     * Builds a type 0 item wrapping a menu object with the given label.
     */
    static ListStateItem menu(String label) {
        MineAdapter.MineMenuObj obj = new MineAdapter.MineMenuObj();
        obj.label = label;
        return new ListStateItem(obj, 0);
    }

    /**
     * A ListView creates its child views only during layout, so getChildAt needs this pass at a
     * fixed 480 by 1600 size.
     */
    static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    static String label(ListView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.menu_title)).getText().toString();
    }

    @Test
    public void listOperationsFeedTheListView() {
        Context context = RuntimeEnvironment.getApplication();
        RT.init(RuntimeEnvironment.getApplication());
        MineAdapter adapter = new MineAdapter();
        ListView list = new ListView(context);
        list.setAdapter(adapter);

        // Null data with type 1 renders as a row that is not a menu cell.
        ListStateItem spacer = new ListStateItem(null, 1);
        adapter.addItems(Arrays.asList(menu("wallet"), spacer));
        adapter.addItem(menu("help"));
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(3, list.getCount());
        assertTrue(list.getChildAt(0) instanceof MineMenuCell);
        assertEquals("wallet", label(list, 0));
        assertTrue(!(list.getChildAt(1) instanceof MineMenuCell));
        // help at index 2 shows that the items keep the order they were added in.
        assertEquals("help", label(list, 2));

        adapter.removeItem(spacer);
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(2, list.getCount());
        assertEquals("help", label(list, 1));
        // The list hands back the very object held in the adapter's item list.
        assertSame(adapter.getItems().get(1), list.getItemAtPosition(1));

        // updateItems replaces the whole contents rather than appending to them, leaving one row.
        adapter.updateItems(Arrays.asList(menu("games")));
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(1, list.getCount());
        assertEquals("games", label(list, 0));

        adapter.clearItems();
        adapter.notifyDataSetChanged();
        // getCount reads the adapter directly, so no layout pass is needed here.
        assertEquals(0, list.getCount());
    }
}
