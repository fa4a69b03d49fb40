/*
 * Drives a PullToRefreshRecyclerView under Robolectric with synthetic touch gestures and records
 * which refresh callbacks fire. setUp measures and lays out the view at 480x800, so it has a real
 * size before any touch arrives. It also registers a two-way listener that logs "down" or "up"
 * into the shared calls list. Each test then drags, switches the mode or starts a refresh in code,
 * and checks the logged calls, isRefreshing and the reported state.
 */
package com.norlerel.view.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRecyclerViewTest {

    private PullToRefreshRecyclerView view;
    /**
     * Log of listener callbacks in call order. JUnit 4 builds a new test object per test method,
     * so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        view = new PullToRefreshRecyclerView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                calls.add("up");
            }
        });
    }

    /**
     * Sends one gesture at x=100: DOWN at fromY, ten MOVE events each a tenth further, then UP at
     * toY 200 ms after the down. For example, drag(10, 600) moves 59 px per step: 69, 128, and so
     * on up to 600.
     */
    private void drag(float fromY, float toY) {
        // Every event reuses t as its downTime, which ties the DOWN, MOVE and UP events into a
        // single gesture.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0);
        view.dispatchTouchEvent(down);
        for (int i = 1; i <= 10; i++) {
            MotionEvent move = MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0);
            view.dispatchTouchEvent(move);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownRefreshesUntilComplete() {
        // A 590 px pull from near the top, in the default mode, fires only the pull-down callback
        // and leaves the view refreshing.
        drag(10, 600);
        assertEquals("[down]", calls.toString());
        assertTrue(view.isRefreshing());
        // no second refresh while one runs
        drag(10, 600);
        assertEquals(1, calls.size());

        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        assertEquals(PullToRefreshBase.State.RESET, view.getState());
    }

    @Test
    public void pullUpLoadsMoreOnlyWhenTheModeAllowsIt() {
        // In the default mode an upward pull logs nothing. After setMode(BOTH), the same gesture
        // reaches onPullUpToRefresh.
        drag(600, 10);
        assertTrue(calls.isEmpty());

        view.setMode(PullToRefreshBase.Mode.BOTH);
        drag(600, 10);
        assertEquals("[up]", calls.toString());
    }

    @Test
    public void shortOrDisabledPullsDoNotRefresh() {
        // A 50 px pull (10 to 60) is too short to refresh: no callback fires and the state is
        // RESET again after the release.
        drag(10, 60);
        assertTrue(calls.isEmpty());
        assertEquals(PullToRefreshBase.State.RESET, view.getState());

        // DISABLED ignores even the 590 px pull that refreshed in the first test.
        view.setMode(PullToRefreshBase.Mode.DISABLED);
        drag(10, 600);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void setRefreshingCallsTheRefreshListener() {
        final List<PullToRefreshBase.State> states = new ArrayList<>();
        // Replaces the two-way listener from setUp with the single-callback form. setRefreshing
        // then calls it without any touch input.
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                calls.add("refresh");
            }
        });
        // Collects every state the pull-event listener reports, in order.
        view.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                states.add(state);
            }
        });
        view.setRefreshing();
        assertEquals("[refresh]", calls.toString());
        assertTrue(view.isRefreshing());
        view.onRefreshComplete();
        // Only two states are reported: setRefreshing goes straight to REFRESHING without passing
        // through any pull states, and onRefreshComplete moves it to RESET.
        assertEquals("[REFRESHING, RESET]", states.toString());
    }
}
