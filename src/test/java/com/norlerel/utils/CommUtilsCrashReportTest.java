/*
 * Checks that when sortFavoritesByReadTime fails, the exception is logged under the tag "Bugtags"
 * and is not thrown to the caller.
 */
package com.norlerel.utils;

import com.norlerel.db.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A failure while sorting the favourites is caught and sent as a crash report through Bugtags. */
@RunWith(RobolectricTestRunner.class)
public class CommUtilsCrashReportTest {

    @Test
    public void aFailedFavouriteSortIsReportedNotThrown() {
        List<Favorite> favorites = new ArrayList<>();
        favorites.add(new Favorite());
        // The null entry makes the comparison fail with a NullPointerException partway through the
        // sort.
        favorites.add(null);

        CommUtils.sortFavoritesByReadTime(favorites);

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Bugtags");
        // Exactly one report is expected, and it must carry the original exception as its
        // throwable.
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).throwable instanceof NullPointerException);
    }
}
