package com.norlerel.utils;

import com.norlerel.model.ModelRankTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The mall screens keep their last lists in the DB cache as serialized bytes and show them before
 * the network answers; a missing or broken record reads as null, which they skip.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectSerializerTest {

    @Test
    public void cachedListReadsBackAndBrokenRecordIsNull() {
        List<ModelRankTitle> titles = new ArrayList<>();
        titles.add(new ModelRankTitle());
        titles.add(new ModelRankTitle());
        List<?> back = (List<?>) ObjectSerializer.deserialize(ObjectSerializer.serialize(titles));
        assertEquals(2, back.size());
        assertEquals(ModelRankTitle.class, back.get(0).getClass());

        assertNull(ObjectSerializer.deserialize(null));
        assertNull(ObjectSerializer.deserialize(new byte[]{1, 2, 3}));
    }

}
