/*
 * Launches FAQDetailActivity with title and content extras under Robolectric. One test checks that
 * both extras are rendered as HTML and that the left title button finishes the page. The other
 * checks that a null title or an empty content makes it finish at once.
 */
package com.norlerel.activities;

import android.content.Intent;
import android.widget.TextView;

import com.norlerel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The FAQ page: nothing in the app starts it, so it runs by its Intent with "title" and "content". */
@RunWith(RobolectricTestRunner.class)
public class FAQDetailActivityTest {

    private static Intent faq(String title, String content) {
        return new Intent(RuntimeEnvironment.getApplication(), FAQDetailActivity.class)
                .putExtra("title", title).putExtra("content", content);
    }

    @Test
    public void showsTheQuestionAndAnswerAsHtml() {
        FAQDetailActivity activity = Robolectric.buildActivity(FAQDetailActivity.class,
                faq("How do I <b>download</b>?", "Open a manga<br>and tap download.")).setup().get();
        assertFalse(activity.isFinishing());
        // The title bar shows the fixed FAQ string, while the extras go to the separate question
        // and answer views.
        assertEquals(activity.getString(R.string.faq_title), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The asserted strings show the tags dropped from the question and <br> turned into a
        // newline in the answer.
        assertEquals("How do I download?", ((TextView) activity.findViewById(R.id.tv_faq_title)).getText().toString());
        assertEquals("Open a manga\nand tap download.", ((TextView) activity.findViewById(R.id.tv_faq_content)).getText().toString());
        activity.findViewById(R.id.ivTitleLeft).performClick();
        // lets ButterKnife's click debouncing, which is shared by every screen, take clicks again
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesWhenTitleOrContentIsMissing() {
        assertTrue(Robolectric.buildActivity(FAQDetailActivity.class, faq("Q", "")).setup().get().isFinishing());
        // This case has a null title; the line above covers an empty content with a title present.
        assertTrue(Robolectric.buildActivity(FAQDetailActivity.class, faq(null, "A")).setup().get().isFinishing());
    }
}
