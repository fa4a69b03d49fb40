package com.norlerel.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The spool of failed uploads: ApiClient and BookApi hand a failed batch to appendFeedbackLog
 * with its type, and UploadService reads the type's folder back and re-sends each record.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void everyUploadTypeIsSpooledInItsOwnFolder() throws Exception {
        String[][] types = {{"feedback", AppPaths.feedbackDir}, {"readerFeedback", AppPaths.readerFeedbackDir},
                {"media", AppPaths.mediaLogDir}, {"tipOff", AppPaths.tipOffDir}, {"log", AppPaths.clickLogDir},
                {"download", AppPaths.contentLogDir}, {"errContent", AppPaths.errContentLogDir}};
        for (String[] type : types) {
            File file = new File(type[1], TODAY + "_" + type[0]);
            file.delete();
            FileUtils.appendFeedbackLog(new JSONArray().put(new JSONObject().put("content", "a")), type[0]);
            FileUtils.appendFeedbackLog(new JSONArray().put(new JSONObject().put("content", "b")), type[0]);
            // A second failure on the same day is appended to the same file.
            assertEquals(type[0], "headTag@{\"content\":\"a\"}headTag@{\"content\":\"b\"}", FileUtils.readFileToString(file));
        }
    }

    @Test
    public void emptyBatchOrUnknownTypeWritesNothing() throws Exception {
        File feedback = new File(AppPaths.feedbackDir, TODAY + "_feedback");
        feedback.delete();
        FileUtils.appendFeedbackLog(new JSONArray(), "feedback");
        assertFalse(feedback.exists());
        FileUtils.appendFeedbackLog(new JSONArray().put(new JSONObject().put("content", "a")), "other");
        assertFalse(new File(AppPaths.logDir, TODAY + "_other").exists());
    }

}
