package com.norlerel.utils;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The "info" header that both HTTP clients send with every request.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void infoHeaderIsSentEncrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String info = DeviceInfo.getEncryptedInfo(context);
        byte[] bytes = Base64.decode(info, Base64.NO_WRAP);
        // AES blocks, and none of the plain JSON text shows.
        assertTrue(bytes.length > 0);
        assertEquals(0, bytes.length % 16);
        assertFalse(new String(bytes, "ISO-8859-1").contains("versionCode"));
        assertEquals(info, DeviceInfo.getEncryptedInfo(context));
    }

}
