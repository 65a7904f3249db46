/*
 * Binds MtnOrderBean rows from page into ExChangeAdapter inside a RecyclerView and drives its
 * load-more listener by scrolling to the end. The listener appends a page of 10 and then a last
 * page of 4 and ends loading, giving 24 rows. Rows 23 and 22 are then inspected to check how odd
 * and even orders are shown, and a click on row 22 must reach the item click listener with its
 * position.
 */
package com.melmerel.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.fresco.FrescoImageHelper;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.MtnOrderBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ExChangeAdapter in a RecyclerView, paged the way MtnExchangeView pages it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExChangeAdapterTest {

    /**
     * Builds count orders numbered from from: order i gets name itemi and mtn i+0.25, so i=23
     * gives item23 and 23.25.
     */
    static List<MtnOrderBean> page(int from, int count) {
        List<MtnOrderBean> orders = new ArrayList<MtnOrderBean>();
        for (int i = from; i < from + count; i++) {
            MtnOrderBean order = new MtnOrderBean();
            order.commodity.name = "item" + i;
            order.mtn = i + 0.25;
            // odd orders carry a card key and an expiry date
            if (i % 2 == 1) {
                order.cdKey = "K" + i;
                // 86400000 ms is one day, so the validity is 365 days in milliseconds.
                order.commodity.validity = 86400000L * 365;
            }
            orders.add(order);
        }
        return orders;
    }

    @Test
    public void bindsRowsAndPagesUntilTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrescoImageHelper.init(activity.getApplicationContext());
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // A fixed 480x800 size gives the RecyclerView bounds in which to lay out its rows.
        activity.setContentView(recyclerView, new ViewGroup.LayoutParams(480, 800));

        final ExChangeAdapter adapter = new ExChangeAdapter(R.layout.cell_mtn_exchange);
        recyclerView.setAdapter(adapter);
        // One-element arrays let the anonymous listeners change counters that the test reads
        // afterwards.
        final int[] requests = {0};
        adapter.setEnableLoadMore(true);
        adapter.setPreLoadNumber(5);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // two more pages: 10 then the last 4
                requests[0]++;
                // The first request adds orders 10 to 19 and keeps loading enabled; the second
                // adds 20 to 23 and calls loadMoreEnd(true), which leaves no end footer, so the
                // item count equals the 24 orders.
                if (requests[0] == 1) {
                    adapter.addData(page(10, 10));
                    adapter.loadMoreComplete();
                } else {
                    adapter.addData(page(20, 4));
                    adapter.loadMoreEnd(true);
                }
            }
        }, recyclerView);
        final int[] clicked = {-1};
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                clicked[0] = position;
            }
        });
        List<MtnOrderBean> first = page(0, 10);
        adapter.setNewData(first);

        // Each round idles the main looper so queued load-more callbacks run, then scrolls to the
        // current last position; ten rounds are more than the two pages need.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two requests, so nothing is asked after loadMoreEnd despite the extra scrolls.
        // addData appended to the very list given to setNewData, so getData is still first.
        assertEquals(2, requests[0]);
        assertSame(first, adapter.getData());
        assertEquals(24, adapter.getItemCount());

        // the last row: an odd order, so its key and expiry show; the one before has neither
        View last = recyclerView.getLayoutManager().findViewByPosition(23);
        assertEquals("item23", ((TextView) last.findViewById(R.id.article_title_tv)).getText().toString());
        // The amount is shown negated with the MTN suffix: 23.25 becomes -23.25MTN.
        assertEquals("-23.25MTN", ((TextView) last.findViewById(R.id.trade_order_mtn_tv)).getText().toString());
        assertEquals("CDKEY: K23", ((TextView) last.findViewById(R.id.order_card_key_tv)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.order_card_key_ll).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.trade_order_des_tv).getVisibility());
        View even = recyclerView.getLayoutManager().findViewByPosition(22);
        assertEquals(View.GONE, even.findViewById(R.id.order_card_key_ll).getVisibility());
        // An even order hides the key block with GONE but keeps the description's space with
        // INVISIBLE.
        assertEquals(View.INVISIBLE, even.findViewById(R.id.trade_order_des_tv).getVisibility());

        // Clicking the row view reaches the item click listener with the adapter position 22.
        even.performClick();
        assertEquals(22, clicked[0]);
    }
}
