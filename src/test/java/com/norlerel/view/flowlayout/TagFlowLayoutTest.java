/*
 * Lays out three tags of 100 by 40 px in a TagFlowLayout 250 px wide, inside a FrameLayout set as
 * an activity's content, and sends touch down/up pairs through that parent. The click and select
 * listeners append to reports in call order. The tests check that a tap reports the tag and then
 * the updated selection, that tapping a selected tag deselects it, and that a layout that is not
 * clickable leaves taps unhandled.
 */
package com.norlerel.view.flowlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    private TagFlowLayout layout;
    private FrameLayout parent;
    /**
     * The record is shared by both listeners, so its order shows the click report coming before
     * the selection report.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        layout = new TagFlowLayout(activity);
        // 250 px wide: two tags on the first line, the third wraps
        parent.addView(layout, new FrameLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
        // attached, so that the click a tap posts runs
        activity.setContentView(parent);
        TagAdapter<String> adapter = new TagAdapter<String>() {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                TextView view = new TextView(parent.getContext());
                view.setText(tag);
                // With fixed 100 px widths, two tags fill 200 of the 250 px, and a third would
                // need 300, so it wraps.
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 40));
                return view;
            }
        };
        adapter.setData(Arrays.asList("one", "two", "three"));
        layout.setAdapter(adapter);
        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                reports.add("tag " + position + " " + ((TextView) view).getText());
                return true;
            }
        });
        layout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelect(Set<Integer> selectPosSet) {
                reports.add("selected " + selectPosSet);
            }
        });
        // Runs the pending main-thread work, including layout, so that child positions are set
        // before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whether the parent handled the down event. The up event is sent at the same point,
     * 50 ms later.
     */
    private boolean tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        boolean handled = parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the click posted by the up event run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void tapOnATagReportsItAndTogglesItsSelection() {
        // The third tag starts at y 40, one row below the first line.
        assertEquals(40, layout.getChildAt(2).getTop());

        // (150, 20) falls on tag 1 ("two", x 100–200 on the first row), and (50, 60) falls on tag
        // 2 ("three", second row). The selection grows from [1] to [1, 2].
        tap(150, 20);
        tap(50, 60);
        assertEquals("[tag 1 two, selected [1], tag 2 three, selected [1, 2]]", reports.toString());
        assertTrue(layout.getChildAt(1).isSelected());

        reports.clear();
        // Tapping tag 1 again removes it from the set and leaves [2].
        tap(150, 20);
        assertEquals("[tag 1 two, selected [2]]", reports.toString());
        assertFalse(layout.getChildAt(1).isSelected());
    }

    @Test
    public void unclickableLayoutLeavesTapsToItsParent() {
        layout.setClickable(false);
        // With the layout not clickable, the down event is not handled and no listener is called.
        assertFalse(tap(150, 20));
        assertTrue(reports.isEmpty());
    }
}
