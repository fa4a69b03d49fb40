/*
 * Shows the chapter list of the manga passed in the "manga" extra and returns the tapped chapter
 * to the caller as an activity result. initData fills the header and adapter on the main thread. A
 * private HandlerThread then reads the read chapter indexes from MangaDbManager and posts them back so those rows
 * are dimmed. The sort button reverses the adapter's list in place. cleanup empties the worker's
 * queue and quits its thread.
 */
package com.norlerel.activities.reader;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.model.details.ModelMangaDetail;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.db.MangaDbManager;

import java.util.List;

public class ReaderChapterActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_chapters)
    TextView tvChapters;
    @BindView(R.id.iv_sort)
    ImageView ivSort;
    @BindView(R.id.lv_chapters)
    ListView lvChapters;

    private ChapterListAdapter chapterAdapter;
    private RotateAnimation sortAnimation;

    private ModelMangaDetail manga;

    private HandlerThread workerThread;
    private Handler workerHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reader_chapter;
    }

    @Override
    protected void initData() {
        // Without a manga there is nothing to list, so the screen closes. finish does not stop
        // this method, which is why the return follows it.
        manga = (ModelMangaDetail) getIntent().getParcelableExtra("manga");
        if (manga == null) {
            finish();
            return;
        }

        tvTitle.setText(manga.getName());
        tvChapters.setText(getString(R.string.label_chapter_count, manga.getChapters().size()));

        chapterAdapter = new ChapterListAdapter(this);
        lvChapters.setAdapter(chapterAdapter);
        // The adapter keeps this very list, so reversing the order later also reorders the manga's
        // own chapter list.
        chapterAdapter.setChapters(manga.getChapters());

        // The index lookup reads the database, so it runs on this dedicated thread and not the
        // main one. getLooper needs the thread started first, so start must come before the
        // Handler is built.
        workerThread = new HandlerThread("reader_chapters", android.os.Process.THREAD_PRIORITY_DEFAULT);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<Integer> indexes = MangaDbManager.getInstance(ReaderChapterActivity.this)
                        .loadReadIndexes(manga.getMangaId());

                // Checked on the worker thread so that no UI update is posted once the activity
                // reports being destroyed. The adapter then dims rows whose chapter index is in
                // the returned list.
                if (!isActivityDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chapterAdapter.setDimmedIndexes(indexes);
                        }
                    });
                }
            }
        });

        // The rotation pivots on the icon's centre. fillAfter keeps the icon at 180 degrees after
        // the animation ends, and each click replays the same 0-to-180 turn.
        sortAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        sortAnimation.setFillAfter(true);
        sortAnimation.setDuration(300);
        Analytics.onPageStart("page_chapter_manga_read");
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();

        lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.onEvent("trigger_page_chapter_manga_read");
                // The chapter's own index is returned, not the row position, so the result is
                // correct whichever way the list is sorted. For example, after reversing 10
                // chapters, position 0 holds the chapter that used to sit at position 9.
                int chapterIndex = chapterAdapter.getChapter(position).getIndex();
                Intent data = new Intent();
                data.putExtra("chapter_index", chapterIndex);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.iv_sort)
    void changeSort() {
        ivSort.startAnimation(sortAnimation);
        chapterAdapter.reverseOrder();
    }

    @Override
    protected void cleanup() {
        Analytics.onPageEnd("page_chapter_manga_read");
        if (workerHandler != null) {
            // Pending callbacks are dropped first so that a queued lookup does not run. quit then
            // ends the looper so the thread can finish. Both fields are nulled so that a repeated
            // cleanup does nothing.
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }
}
