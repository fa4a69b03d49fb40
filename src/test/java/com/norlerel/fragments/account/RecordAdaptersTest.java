/*
 * Tests how the recharge and purchase record adapters render rows. It parses order JSON into
 * ModelTransaction lists with Gson, then binds each position in a fresh view holder without any
 * RecyclerView. It reads the resulting text and visibility.
 */
package com.norlerel.fragments.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.model.recharge.ModelTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** How a record row reads, for the records the server's order list carries. */
@RunWith(RobolectricTestRunner.class)
public class RecordAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<ModelTransaction> records(String json) {
        // The anonymous TypeToken subclass keeps the List element type at runtime. Gson parses
        // leniently here, which is why the test JSON can use bare keys and single quotes.
        return new Gson().fromJson(json, new TypeToken<List<ModelTransaction>>() {}.getType());
    }

    private View row(RecyclerView.Adapter adapter, int position) {
        // The FrameLayout only serves as the parent for inflation. The view type is asked per
        // position, so rows of different kinds get their own layouts.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void onlyStatusTwoIsASuccessfulRechargeAndAFailedOneOffersFeedback() {
        RechargeRecordAdapter adapter = new RechargeRecordAdapter(context);
        adapter.replaceItems(records("[{orderId:'A1',money:1.99,goods:100,status:2,timestamp:1700000000000},"
                + "{orderId:'A2',money:4.99,goods:300,status:1,timestamp:1700000000000}]"));
        // Two records yield three items, so the adapter adds one row beyond the records
        // themselves.
        assertEquals(3, adapter.getItemCount());
        View done = row(adapter, 0);
        assertEquals(context.getString(R.string.recharge_order_no, "A1"), text(done, R.id.tv_order_id));
        // Record A1 has status 2 and reads as succeeded with no feedback icon; A2 has status 1 and
        // reads as failed with the failure note and feedback icon.
        assertEquals(context.getString(R.string.succeeded), text(done, R.id.tv_status));
        assertEquals(View.GONE, done.findViewById(R.id.iv_feedback).getVisibility());
        View failed = row(adapter, 1);
        assertEquals(context.getString(R.string.failed), text(failed, R.id.tv_status));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_failed_info).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_feedback).getVisibility());
        // Recharge goods are shown with a leading plus sign, while purchases below use a minus
        // sign.
        assertEquals('+', text(failed, R.id.tv_goods).charAt(0));
    }

    @Test
    public void aPurchaseReadsAsSingleChapterForStatusThreeElseAutoPay() {
        PurchaseRecordAdapter adapter = new PurchaseRecordAdapter(context);
        adapter.replaceItems(records("[{goods:5,status:3,timestamp:1700000000000,info:{mangaName:'Lantern Knight',chapterName:'Chapter 2'}},"
                + "{goods:5,status:4,timestamp:1700000000000,info:{mangaName:'Lantern Knight',chapterName:'Chapter 3'}}]"));
        View single = row(adapter, 0);
        assertEquals("Lantern Knight", text(single, R.id.tv_manga_name));
        assertEquals("Chapter 2", text(single, R.id.tv_chapter_name));
        // Status 3 reads as a single-chapter payment; the status 4 row reads as auto pay.
        assertEquals(context.getString(R.string.recharge_pay_for_single_chapter), text(single, R.id.tv_status));
        assertEquals('-', text(single, R.id.tv_goods).charAt(0));
        assertEquals(context.getString(R.string.reader_auto_pay), text(row(adapter, 1), R.id.tv_status));
    }
}
