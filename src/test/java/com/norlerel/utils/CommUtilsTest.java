package com.norlerel.utils;

import com.google.gson.reflect.TypeToken;
import com.norlerel.model.ModelRankTitle;
import com.norlerel.model.init.ModelInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * fromJson turns a reply's data into the model the caller assigns it to, by class or by type.
 */
@RunWith(RobolectricTestRunner.class)
public class CommUtilsTest {

    @Test
    public void fromJsonGivesTheTypedModel() {
        ModelInit init = CommUtils.fromJson(" {\"csc\":true,\"serverTime\":5,\"upgrade\":{\"versionCode\":9,\"url\":\"u\"}} ", ModelInit.class);
        assertTrue(init.isCsc());
        assertEquals(5L, init.getServerTime());
        assertEquals(9, init.getUpgrade().getVersionCode());

        List<ModelRankTitle> titles = CommUtils.fromJson("[{\"name\":\"a\"},{\"name\":\"b\"}]", new TypeToken<List<ModelRankTitle>>() { }.getType());
        assertEquals("b", titles.get(1).getName());
    }

}
