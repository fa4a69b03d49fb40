package com.norlerel.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reader blurs locked pages through this postprocessor.
 */
@RunWith(RobolectricTestRunner.class)
public class BlurPostprocessorTest {

    @Test
    public void sharpEdgeIsSmoothedAndFlatAreasKept() {
        Bitmap bitmap = Bitmap.createBitmap(40, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 4; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        new BlurPostprocessor(2).process(bitmap);
        int edge = Color.red(bitmap.getPixel(20, 2));
        assertTrue(edge > 0 && edge < 255);
        assertEquals(Color.BLACK, bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(39, 3));
    }

}
