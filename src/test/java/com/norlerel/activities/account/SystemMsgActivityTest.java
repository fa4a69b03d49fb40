/*
 * Opens the system message list against a local content server and checks its paging, date
 * headers, cached first page and tap actions. Rows are read by binding view holders directly. View
 * type 0 marks a header, and the last adapter item, a footer, is left out. The next page is
 * requested by scrolling to the end and switching the scroll state from dragging to idle through
 * reflection. Each message's timestamp and action are read from the adapter's private messages
 * list.
 */
package com.norlerel.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.model.acoount.ModelMsgDetail;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static com.norlerel.activities.account.AccountTestSupport.await;
import static com.norlerel.activities.account.AccountTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System messages, opened by their Intent: the cached first page, then the server's pages under date headers. */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // The new-message flag is raised so the first test can check that opening the list clears
        // it.
        ConstantPrefs.setNewMsg(context, true);
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stopServer();
    }

    /**
     * The first load counts as over once the list stops refreshing with items in it, or once a
     * toast appears, which is how the start with the server gone ends.
     */
    private SystemMsgActivity open() throws Exception {
        final SystemMsgActivity activity = Robolectric.buildActivity(SystemMsgActivity.class, new Intent(context, SystemMsgActivity.class)).setup().get();
        await("the first load", new Callable<Boolean>() {
            public Boolean call() {
                return !list(activity).isRefreshing() && list(activity).getRefreshableView().getAdapter().getItemCount() > 0
                        || ShadowToast.getLatestToast() != null;
            }
        });
        return activity;
    }

    private static PullToRefreshRecyclerView list(SystemMsgActivity activity) {
        return (PullToRefreshRecyclerView) activity.findViewById(R.id.rv_msg);
    }

    /**
     * Creates and binds a fresh holder of the position's view type, so a row's text can be read
     * without the list laying it out.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Each row as the user reads it: "#label" for a date header, the title for a message. */
    private List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // The loop stops one short of the item count, which leaves out the trailing footer.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            TextView title = (TextView) row(list, i).itemView.findViewById(R.id.tv_title);
            // The "#" prefix lets count tell headers from messages. A header and a message with
            // the same text would otherwise look alike.
            out.add((list.getAdapter().getItemViewType(i) == 0 ? "#" : "") + title.getText());
        }
        return out;
    }

    /**
     * Rebuilds the header text the list should show. A timestamp from today gives the today
     * string, one from the previous calendar day gives the yesterday string, and anything older
     * gives its yyyy.MM.dd text.
     */
    private String label(long timestamp) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        String text = day.format(new Date(timestamp));
        if (text.equals(day.format(new Date()))) return context.getString(R.string.today);
        if (text.equals(day.format(new Date(System.currentTimeMillis() - 86400000L)))) return context.getString(R.string.yesterday);
        return text;
    }

    /** The user drags the list to its end, where it comes to rest. */
    private static void scrollEnds(RecyclerView list) throws Exception {
        // Scrolling to the footer's position puts the end in view. Idling lets layout finish
        // before the scroll state changes.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // setScrollState is private in RecyclerView, so it is called through reflection. The
        // change from dragging to idle is what scroll-state listeners receive when a drag comes to
        // rest.
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void messagesArePagedUnderDateHeadersAndTheFirstPageIsCached() throws Exception {
        // two reports of this device make four messages, one more than a page
        ApiClient.getInstance(context).reportBook("Lantern Knight", "3", "m101", "Wrong pages", "a@example.org");
        ApiClient.getInstance(context).reportBook("Lantern Knight", "3", "m101", "Missing chapter", "a@example.org");
        // The list is opened only after the server has logged both reports, so every message
        // already exists for the first load.
        await("the reports", new Callable<Boolean>() {
            public Boolean call() {
                return AccountTestSupport.server.received("api/report/book").size() == 2;
            }
        });
        final SystemMsgActivity activity = open();
        final RecyclerView list = list(activity).getRefreshableView();
        List<String> firstPage = rows(list);
        // Rows minus headers gives the messages on the first page: three, one short of the four
        // the server holds.
        assertEquals(3, firstPage.size() - count(firstPage));
        // Opening the list must clear the flag that setUp raised.
        assertFalse(ConstantPrefs.getNewMsg(context));

        // Records where each insertion starts, so the second page's position can be checked
        // afterwards.
        final List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        // Reaching the end of the list is what requests the next page.
        scrollEnds(list);
        await("the second page", new Callable<Boolean>() {
            public Boolean call() {
                List<String> all = rows(list);
                return all.size() - count(all) == 4;
            }
        });
        List<String> all = rows(list);
        // The first page must come through unchanged, with the new rows only appended after it.
        assertEquals(firstPage, all.subList(0, firstPage.size()));
        // the new rows go in where the footer stood
        assertEquals(firstPage.size(), (int) inserted.get(0));
        // every message sits under the header of its own day, and a header starts each new day
        String header = null;
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).startsWith("#")) {
                assertFalse(all.get(i).equals(header));
                header = all.get(i);
            } else {
                // Row index i is also the index into the adapter's messages list, because rows
                // starts at position 0 and keeps the headers in place.
                assertEquals(header, "#" + label(detail(adapter, i).getTimestamp()));
            }
        }
        // There must be as many headers as distinct message days, so no day is split across two
        // headers.
        Set<String> days = new HashSet<>();
        for (int i = 0; i < all.size(); i++) {
            if (!all.get(i).startsWith("#")) days.add(label(detail(adapter, i).getTimestamp()));
        }
        assertEquals(days.size(), count(all));

        // the next start shows the cached first page even with the server gone
        AccountTestSupport.server.stop();
        // The toast is reset so the check below sees only the network error from the start without
        // a server.
        ShadowToast.reset();
        SystemMsgActivity again = open();
        assertEquals(context.getString(R.string.error_load_data_network), ShadowToast.getTextOfLatestToast());
        // The second screen, with no server to load from, must show exactly the rows of the first
        // page.
        assertEquals(firstPage, rows(list(again).getRefreshableView()));
    }

    @Test
    public void tappingAMessageFollowsItsAction() throws Exception {
        SystemMsgActivity activity = open();
        RecyclerView list = list(activity).getRefreshableView();
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // Walks every item except the footer, skips headers, and taps each message once.
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            if (adapter.getItemViewType(i) == 0) continue;
            ModelMsgDetail detail = detail(adapter, i);
            click(row(list, i).itemView);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // Action type 2 opens the web page screen with the action's value as its url. Any
            // other message here must be type 6 and open the details screen for manga m104.
            if (detail.getAction().getType() == 2) {
                assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(detail.getAction().getVal(), opened.getStringExtra("url"));
            } else {
                assertEquals(6, detail.getAction().getType());
                assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals("m104", opened.getStringExtra("manga_id"));
            }
        }
    }

    /**
     * Counts the header rows, which are the ones marked with "#".
     */
    private static int count(List<String> rows) {
        int n = 0;
        for (String r : rows) if (r.startsWith("#")) n++;
        return n;
    }

    @SuppressWarnings("unchecked")
    private static ModelMsgDetail detail(MessageAdapter adapter, int position) throws Exception {
        // The adapter keeps its models in a private field named messages, read here through
        // reflection, so renaming that field breaks these tests.
        Field messages = MessageAdapter.class.getDeclaredField("messages");
        messages.setAccessible(true);
        return ((List<com.norlerel.model.acoount.ModelMsg>) messages.get(adapter)).get(position).getDetail();
    }
}
