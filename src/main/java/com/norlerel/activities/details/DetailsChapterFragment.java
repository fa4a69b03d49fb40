package com.norlerel.activities.details;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.norlerel.R;
import com.norlerel.activities.reader.ReaderActivity;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.model.details.ModelChapter;
import com.norlerel.model.details.ModelMangaDetail;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.database.DBHelper;
import com.norlerel.view.LoadingDialogs;
import com.norlerel.view.scrollable.ScrollableHelper;

import java.util.List;

public class DetailsChapterFragment extends BaseFragment implements ScrollableHelper.ScrollableChild {

    @BindView(R.id.rv_container)
    RecyclerView rvChapter;

    private ModelMangaDetail mangaDetail;
    private ChapterAdapter adapter;

    private List<Integer> chapterFlags;
    /**
     * Kept only so initViews can apply them if they arrived before the adapter was created.
     */
    private List<Integer> chapterNumbers;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * Safe to call before initViews: the detail is stored and applied when the adapter is built.
     */
    public void setMangaDetail(ModelMangaDetail mangaDetail) {
        this.mangaDetail = mangaDetail;
        if (adapter != null) {
            adapter.setChapters(mangaDetail.getChapters());
        }
    }

    public void setChapterData(List<Integer> chapterNumbers, List<Integer> chaptetFlags) {
        this.chapterNumbers = chapterNumbers;
        this.chapterFlags = chaptetFlags;
        if (adapter != null) {
            adapter.setIndexes(chapterNumbers, chapterFlags);
        }
    }

    @Override
    protected void initViews() {
        // The adapter is created here, so onViewReady, which installs its listener, relies on this
        // having run first.
        adapter = new ChapterAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvChapter.setLayoutManager(layoutManager);
        rvChapter.setAdapter(adapter);
        // Applies data delivered before the views existed; both may be null if nothing has arrived
        // yet.
        if(mangaDetail != null) {
            adapter.setChapters(mangaDetail.getChapters());
        }
        if (chapterNumbers != null) {
            adapter.setIndexes(chapterNumbers, chapterFlags);
        }
    }

    @Override
    public void scrollToTop() {
        // Guards against a call before the view has been bound.
        if(rvChapter != null) {
            rvChapter.scrollToPosition(0);
        }
    }

    @Override
    protected void releasePresenter() {

    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Chapter clicks build an Intent carrying the whole detail plus the chapter index, which
        // ReaderActivity reads under the keys "manga_detail" and "manga_chapter".
        adapter.setListener(new ChapterAdapter.ChapterListener() {
            @Override
            public void onChapterClick(ModelChapter chapter) {
                final Intent intent = new Intent(getActivity(), ReaderActivity.class);
                intent.putExtra("manga_detail", mangaDetail);
                intent.putExtra("manga_chapter", chapter.getIndex());
                // The dialog is skipped once the manga has been marked or once the preference is
                // off, so each manga prompts at most once.
                if (!DBHelper.getInstance(getContext()).isMangaMarked(mangaDetail.getMangaId()) && ConstantPrefs.getCopyRightShow(getContext())) {
                    LoadingDialogs.showConfirmDialog(getContext(), new LoadingDialogs.ConfirmListener() {
                        @Override
                        public void onConfirm(boolean isChecked) {
                            DBHelper.getInstance(getContext()).setMangaMarked(mangaDetail.getMangaId());
                            // Storing the negation means that ticking the dialog's checkbox turns
                            // the prompt off for all later chapters.
                            ConstantPrefs.setCopyRightShow(getContext(), !isChecked);
                            // Started from the activity, not the fragment, so the result with
                            // request code 0 is delivered to the activity.
                            getActivity().startActivityForResult(intent, 0);
                        }
                    });
                } else {
                    getActivity().startActivityForResult(intent, 0);
                }
            }

            @Override
            public void onSortClick() {
                Analytics.logEvent("click_page_manga_details_reorder");
                // Only flips the adapter's order; no data is reloaded.
                adapter.reverseChapters();
            }
        });
    }

    /**
     * Hands the list to the scrollable container so it can tell whether the list can still scroll.
     */
    @Override
    public View getScrollableView() {
        return rvChapter;
    }
}
