/*
 * Shows a manga's description, contributor, tags and comments in a vertically scrolling list, and
 * turns adapter clicks into screens for posting, browsing, contributor records and tip-offs.
 * Details may arrive through setDetails before or after initViews creates the adapter; whichever
 * runs second fills the adapter, and both paths start an ad load unless the detail is comics. Like
 * toggles change the row at once, send the request, and roll the row back on failure, with
 * pendingLikeIds blocking a second toggle of the same comment until the first one ends. Ads try
 * the CPM placement first and fall back to a second placement on error, and releasePresenter tears
 * down both ads and any queued handler posts.
 */
package com.norlerel.activities.details;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.norlerel.R;
import com.norlerel.activities.account.TipOffActivity;
import com.norlerel.activities.comment.CommentPostActivity;
import com.norlerel.activities.comment.CommentsActivity;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.model.comment.ModelComment;
import com.norlerel.model.details.ModelChapter;
import com.norlerel.model.details.ModelMangaDetail;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.Logger;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.view.scrollable.ScrollableHelper.ScrollableChild;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class DetailsCommentFragment extends BaseFragment implements ScrollableChild {
    @BindView(R.id.rv_container)
    RecyclerView rvComment;

    private DetailsCommentAdapter adapter;
    /**
     * A non-null value also marks the CPM ad as already requested, so loadCpmAd runs at most once
     * until releasePresenter clears it.
     */
    private NativeAd cpmAd;
    /**
     * Fallback ad, created only after the CPM ad reports an error; non-null means the fallback was
     * already requested.
     */
    private NativeAd secondAd;
    private ModelMangaDetail mangaDetail;
    /**
     * Owned list, refilled on every setDetails and passed whole to ContributeRecordActivity as a
     * parcelable list extra.
     */
    private ArrayList<ModelChapter> chapters = new ArrayList<>();
    /**
     * The no-argument Handler is tied to the looper of the thread that builds the fragment;
     * network callbacks post UI work here instead of touching views directly.
     */
    private Handler handler = new Handler();
    /**
     * Comment ids whose like or unlike request is still in flight.
     */
    private List<String> pendingLikeIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * Stores the detail either way; the adapter is filled here only if initViews has already run,
     * otherwise initViews fills it later from mangaDetail. Once the adapter exists, detail must be
     * non-null because its getters are called directly.
     */
    public void setDetails(ModelMangaDetail detail, ArrayList<ModelChapter> chapterList) {
        this.mangaDetail = detail;
        chapters.clear();
        if (chapterList != null) {
            chapters.addAll(chapterList);
        }

        if (adapter != null) {
            adapter.setData(detail.getDescription(), detail.getContributor(), detail.getTags(), detail.getComments());
            if (!detail.isComics()) {
                // Calling setDetails again does not request a second ad, since loadCpmAd returns
                // early while cpmAd is set.
                loadCpmAd();
            }
        }
    }

    @Override
    protected void initViews() {
        adapter = new DetailsCommentAdapter(getContext());
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvComment.setLayoutManager(llm);
        rvComment.setAdapter(adapter);

        // Covers the order where setDetails ran before the view existed.
        if (mangaDetail != null) {
            adapter.setData(mangaDetail.getDescription(), mangaDetail.getContributor(), mangaDetail.getTags(), mangaDetail.getComments());
            if (!mangaDetail.isComics()) {
                loadCpmAd();
            }
        }
    }

    @Override
    public void scrollToTop() {
        if (rvComment != null) {
            rvComment.scrollToPosition(0);
        }
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Every handler reads mangaDetail at click time, so it reflects the latest setDetails
        // rather than the state when the listener was set.
        adapter.setListener(new DetailsCommentAdapter.CommentActionListener() {
            @Override
            public void onReviewsClick() {
                Intent intent = new Intent(getContext(), CommentPostActivity.class);
                intent.putExtra("manga_id", mangaDetail.getMangaId());
                intent.putExtra("manga_name", mangaDetail.getName());
                intent.putExtra("manga_cover", mangaDetail.getCover());
                // The chapter extras are always empty strings here, since this screen has no
                // chapter selected.
                intent.putExtra("manga_chapter_id", "");
                intent.putExtra("manga_chapter_index", "");
                intent.putExtra("manga_chapter_name", "");
                intent.putExtra("manga_author", mangaDetail.getAuthor());
                intent.putExtra("flurry_type", "manga_details");
                startActivity(intent);
            }

            @Override
            public void onMoreClick() {
                Intent intent = new Intent(getContext(), CommentsActivity.class);
                intent.putExtra("manga_id", mangaDetail.getMangaId());
                intent.putExtra("manga_name", mangaDetail.getName());
                intent.putExtra("manga_cover", mangaDetail.getCover());
                intent.putExtra("manga_chapter_id", "");
                intent.putExtra("manga_chapter_index", "");
                intent.putExtra("manga_chapter_name", "");
                intent.putExtra("manga_author", mangaDetail.getAuthor());
                intent.putExtra("flurry_type", "manga_details");
                startActivity(intent);
            }

            @Override
            public void onLikeClick(int position, ModelComment comment) {
                // Asks for the opposite of the comment's current state: a liked comment is unliked
                // and the other way round.
                updateCommentLike(position, comment, !comment.isLike());
            }

            @Override
            public void onContributorClick() {
                Intent intent = new Intent(getContext(), ContributeRecordActivity.class);
                intent.putExtra("contributor", mangaDetail.getContributor());
                intent.putExtra("manga_id", mangaDetail.getMangaId());
                intent.putExtra("manga_name", mangaDetail.getName());
                intent.putExtra("source_id", String.valueOf(mangaDetail.getSourceId()));
                intent.putParcelableArrayListExtra("chapter_list", chapters);
                startActivity(intent);
            }

            @Override
            public void onTipOffClick() {
                Intent intent = new Intent(getContext(), TipOffActivity.class);
                intent.putExtra("manga_id", mangaDetail.getMangaId());
                intent.putExtra("manga_name", mangaDetail.getName());
                intent.putExtra("source_id", String.valueOf(mangaDetail.getSourceId()));
                intent.putExtra("contributor", mangaDetail.getContributor());
                startActivity(intent);
            }
        });
    }

    /**
     * Updates the row before the server answers and only undoes it on failure. For example, a
     * comment with isLike false gets isLike true: the row shows liked, likeComment is sent, and on
     * error or no network the row is set back to false.
     */
    private void updateCommentLike(final int position, final ModelComment comment, boolean isLike) {
        // A toggle while the same comment id is still pending is dropped, which stops repeated
        // taps from sending overlapping like and unlike requests.
        if (pendingLikeIds.contains(comment.getId())) return;
        pendingLikeIds.add(comment.getId());
        adapter.updateLike(position, isLike);

        if (isLike) {
            // like
            ApiClient.getInstance(getContext()).likeComment(comment.getId(), new HttpRequest2.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    pendingLikeIds.remove(comment.getId());
                }

                @Override
                public void onError(int errorCode) {
                    // Once the fragment is destroyed or detached, neither the toast nor the
                    // adapter is touched.
                    if (isDestroyedOrDetached()) return;

                    pendingLikeIds.remove(comment.getId());
                    // The toast and row rollback are posted through handler so they run on its
                    // looper, not on whatever thread delivers the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), R.string.error_load_data_network);
                            // Rolls back to false, the state before this like.
                            adapter.updateLike(position, false);
                        }
                    });
                }

                @Override
                public void onNoNetwork() {
                    // Runs the base callback's no-network handling before this fragment's own
                    // rollback.
                    super.onNoNetwork();
                    if (isDestroyedOrDetached()) return;

                    pendingLikeIds.remove(comment.getId());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), R.string.error_no_network);
                            adapter.updateLike(position, false);
                        }
                    });
                }
            });
        } else {
            // unlike
            ApiClient.getInstance(getContext()).unlikeComment(comment.getId(), new HttpRequest2.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // On success the optimistic row state already matches the server, so only the
                    // pending mark is cleared.
                    pendingLikeIds.remove(comment.getId());
                }

                @Override
                public void onError(int errorCode) {
                    if (isDestroyedOrDetached()) return;

                    pendingLikeIds.remove(comment.getId());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), R.string.error_load_data_network);
                            // Rolls back to true, the state before this unlike.
                            adapter.updateLike(position, true);
                        }
                    });
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    if (isDestroyedOrDetached()) return;

                    pendingLikeIds.remove(comment.getId());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), R.string.error_no_network);
                            adapter.updateLike(position, true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Ad fields are set to null so a later loadCpmAd or loadSecondAd would build fresh ads instead
     * of reusing released ones.
     */
    @Override
    protected void releasePresenter() {
        if (cpmAd != null) {
            cpmAd.destroy();
            cpmAd = null;
        }
        if (secondAd != null) {
            secondAd.destroy();
            secondAd = null;
        }
        if (handler != null) {
            // A null token removes every queued callback, so no rollback toast or adapter update
            // runs after teardown.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View getScrollableView() {
        return rvComment;
    }

    /**
     * show cpm ad
     */
    private void loadCpmAd() {
        // Stops when the preference disables detail ads or a CPM ad has already been requested.
        if (!ConstantPrefs.getAdDetailShow(getContext()) || cpmAd != null) return;

        cpmAd = new NativeAd(getContext(), getString(R.string.fan_placement_id_detail_cpm));
        cpmAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The fallback placement is tried only while the fragment is still alive.
                if (isDestroyedOrDetached()) return;
                Logger.d("DetailsCommentFragment", "NativeAdCPM loadAd error " + adError.getErrorCode() + ": " + adError.getErrorMessage());
                loadSecondAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.d("DetailsCommentFragment", "NativeAdCPM onAdLoaded success");
                if (isDestroyedOrDetached()) return;

                cpmAd.unregisterView();
                // Gives the loaded ad to the adapter, which shows it among the list rows.
                adapter.setNativeAd(cpmAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.d("DetailsPresenterImpl", "NativeAdCPM onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.d("DetailsPresenterImpl", "NativeAdCPM onLoggingImpression");
            }
        });

        // Only icon media is pre-cached before onAdLoaded fires.
        cpmAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
    }

    private void loadSecondAd() {
        // At most one fallback request per fragment until releasePresenter clears secondAd.
        if (secondAd != null) return;
        secondAd = new NativeAd(getContext(), getString(R.string.fan_placement_id_detail));
        secondAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // No further fallback exists; on this error the list simply shows no ad.
                Logger.d("DetailsCommentFragment", "showAdSecond NativeAd loadAd error " + adError.getErrorCode() + ": " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.d("DetailsCommentFragment", "showAdSecond NativeAd onAdLoaded success");
                if (isDestroyedOrDetached()) return;

                secondAd.unregisterView();
                // The fallback ad takes the same slot in the adapter that a loaded CPM ad would.
                adapter.setNativeAd(secondAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        secondAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
    }
}
