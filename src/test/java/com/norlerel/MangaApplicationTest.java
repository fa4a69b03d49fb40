/*
 * Checks under Robolectric that the application the runner creates is a MangaApplication. It also
 * checks that by the time the test runs, Fresco is initialized with an image pipeline and a
 * controller builder.
 */
package com.norlerel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MangaApplicationTest {

    @Test
    public void startsTheImagePipeline() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MangaApplication);
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(Fresco.getImagePipeline());
        assertNotNull(Fresco.newDraweeControllerBuilder());
    }

}
