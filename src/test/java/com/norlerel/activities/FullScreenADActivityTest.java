/*
 * Starts FullScreenADActivity with no extras and drains the main looper. It then checks the no-ad
 * outcome: the activity finishes, a load-error toast appears and the ad container is hidden.
 */
package com.norlerel.activities;

import android.view.View;

import com.norlerel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The full-screen ad page on the ad stand-in, where no ad ever loads: the page takes its no-ad path. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenADActivityTest {

    @Test
    public void withNoAdItTellsTheUserAndCloses() {
        FullScreenADActivity activity = Robolectric.buildActivity(FullScreenADActivity.class).setup().get();
        // Posted work runs before the checks, so an outcome reached through the looper is also
        // seen.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_load_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_ad_full_screen).getVisibility());
    }
}
