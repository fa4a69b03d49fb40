/*
 * Opens the transaction records screen under Robolectric with a local account server and checks
 * its two-tab pager. In one test a server login stores a session token first, and each tab's list
 * is awaited until its empty view shows. In the other no token is stored, and the screen is
 * expected to finish and start the account select screen. open() advances the main looper past the
 * tabs' delayed start, so loading has begun before any test polls.
 */
package com.norlerel.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norlerel.R;
import com.norlerel.fragments.account.PurchaseRecordFragment;
import com.norlerel.fragments.account.RechargeRecordFragment;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.norlerel.activities.account.AccountTestSupport.await;
import static com.norlerel.activities.account.AccountTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transaction records, opened by their Intent, in two tabs filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stopServer();
    }

    private TransactionDetailsActivity open() {
        TransactionDetailsActivity activity = Robolectric.buildActivity(TransactionDetailsActivity.class,
                new Intent(context, TransactionDetailsActivity.class)).setup().get();
        // the tabs start loading half a second after they are shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    /**
     * Reaches a tab by asking the pager's adapter to instantiate the item at that position. The
     * tests use the returned fragment's type and its view.
     */
    private static Fragment tab(TransactionDetailsActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_transaction);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void bothTabsShowTheAccountsRecordsFromTheServer() throws Exception {
        // The token comes from the server's login endpoint and must be stored before open(),
        // because the tabs start loading from there.
        ConstantPrefs.setToken(context, call("api/user/login", null, "nickName", "Mira", "type", "2").getJSONObject("data").getString("token"));
        final TransactionDetailsActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_transaction);
        assertEquals(context.getString(R.string.transaction_recharge_title), pager.getAdapter().getPageTitle(0));
        assertEquals(context.getString(R.string.transaction_purchase_title), pager.getAdapter().getPageTitle(1));
        assertTrue(tab(activity, 0) instanceof RechargeRecordFragment);
        assertTrue(tab(activity, 1) instanceof PurchaseRecordFragment);
        // the stand-in sells nothing, so each list ends empty and says so
        for (int i = 0; i < 2; i++) {
            final View page = tab(activity, i).getView();
            await("tab " + i + " loaded", new Callable<Boolean>() {
                public Boolean call() {
                    return page.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE;
                }
            });
            assertEquals(View.GONE, page.findViewById(R.id.rv_transaction).getVisibility());
            // The adapter must also hold zero rows, so a list that was filled but hidden would
            // still fail.
            assertEquals(0, ((PullToRefreshRecyclerView) page.findViewById(R.id.rv_transaction)).getRefreshableView().getAdapter().getItemCount());
        }
        // No toast at all means neither tab's load was reported as an error.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutASessionTheRecordsLeadToSignIn() throws Exception {
        // Nothing in this test stores a token, so the records requests run without a session.
        final TransactionDetailsActivity activity = open();
        await("the sign-in screen", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Robolectric records the started intent instead of launching it, so the test can read its
        // target class.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountSelectActivity.class.getName(), next.getComponent().getClassName());
    }
}
