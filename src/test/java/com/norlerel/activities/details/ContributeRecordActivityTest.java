/*
 * Opens ContributeRecordActivity with contributor, manga and source extras and an optional
 * parcelable chapter list, then reads its rows by binding holders directly. The list is one header
 * followed by one row per chapter, so the item count is the chapter count plus one. The header's
 * buttons start ContributeActivity and TipOffActivity, and the latter carries the manga, source
 * and contributor extras on.
 */
package com.norlerel.activities.details;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.account.ContributeActivity;
import com.norlerel.activities.account.TipOffActivity;
import com.norlerel.model.details.ModelChapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contribution history, opened with the extras the detail comments header sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ContributeRecordActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ContributeRecordActivity open(ArrayList<ModelChapter> chapters) {
        Intent intent = new Intent(context, ContributeRecordActivity.class)
                .putExtra("contributor", "Ann").putExtra("manga_id", "m101")
                .putExtra("manga_name", "Lantern Knight").putExtra("source_id", "1");
        // With null the extra is left out entirely, which is the case where only the header shows.
        if (chapters != null) intent.putParcelableArrayListExtra("chapter_list", chapters);
        return Robolectric.buildActivity(ContributeRecordActivity.class, intent).setup().get();
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Creates and binds a fresh holder outside any layout, so rows can be read without measuring
     * the list.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void showsOneRowPerChapterUnderTheHeader() throws Exception {
        ArrayList<ModelChapter> chapters = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ModelChapter chapter = new ModelChapter();
            // Gives indexes 0 and 1 with the names Chapter 1 and Chapter 2.
            chapter.setIndex(i);
            chapter.setName("Chapter " + (i + 1));
            chapters.add(chapter);
        }
        ContributeRecordActivity activity = open(chapters);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_container);
        // Two chapters plus the header make three items.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.contribution_history),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView.ViewHolder header = row(list, 0);
        assertEquals("Lantern Knight", text(header, R.id.tv_manga_name));
        RecyclerView.ViewHolder second = row(list, 2);
        // Row 2 is the second chapter because row 0 is the header; the chapter name is shown
        // wrapped in double quotes.
        assertEquals("\"Chapter 2\"", text(second, R.id.tv_chapter));
        assertEquals(context.getString(R.string.submitted, "Ann"), text(second, R.id.tv_contributor));

        // Each getNextStartedActivity call takes the next started intent, so the two taps are
        // checked in the order they were made.
        header.itemView.findViewById(R.id.tv_contribute).performClick();
        assertEquals(ContributeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        header.itemView.findViewById(R.id.tv_tip_off).performClick();
        Intent tipOff = shadowOf(activity).getNextStartedActivity();
        assertEquals(TipOffActivity.class.getName(), tipOff.getComponent().getClassName());
        assertEquals("m101", tipOff.getStringExtra("manga_id"));
        assertEquals("Lantern Knight", tipOff.getStringExtra("manga_name"));
        assertEquals("1", tipOff.getStringExtra("source_id"));
        assertEquals("Ann", tipOff.getStringExtra("contributor"));
    }

    @Test
    public void withoutAChapterListOnlyTheHeaderShows() {
        ContributeRecordActivity activity = open(null);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_container)).getAdapter().getItemCount());
    }
}
