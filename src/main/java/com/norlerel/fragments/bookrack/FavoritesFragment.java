/*
 * Shows the favorites grid with pull-to-refresh, an invitation header and a count header, and
 * passes loading, paging and item clicks to a FavoritesPresenterImpl. A random-manga button opens
 * DetailsActivity for a result, and the returned extras decide whether it is opened again. While
 * the fragment is resumed, a self-repeating handler message wiggles an egg image. Loading is
 * deferred: loadWhenReady called before initViews only sets pendingLoad, and initViews replays it
 * after attach, loading only if attach returned true. A content observer on the invitation uri
 * keeps the invitation header's count, or its removal, in step with stored preferences.
 */
package com.norlerel.fragments.bookrack;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.adapter.FavoritesAdapter;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.GridViewWithHeaderAndFooter;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshFooterGridView;

public class FavoritesFragment extends BaseFragment implements FavoritesView {

    @BindView(R.id.gvFavorites)
    PullToRefreshFooterGridView gvFavorites;

    @BindView(R.id.v_empty)
    View vEmptyView;
    @BindView(R.id.iv_random_manga_egg)
    ImageView ivRandomMangaEgg;
    private View invitationHeaderView;
    private RelativeLayout invitationLayout;
    private TextView invitationCountView;
    private TextView learnMoreView;
    private ImageView closeInvitationView;
    private TextView favoriteCountView;

    private FavoritesPresenter presenter;
    private View footerView;
    /**
     * Holds the result of presenter.attach; loadWhenReady loads only when it is true.
     */
    private boolean dataLoaded = false;
    private static final int MSG_EGG_ANIMATION = 11;
    private static final int REQUEST_CODE_RANDOM = 1;
    private static final int REQUEST_CODE_RANDOM_AGAIN = 2;
    /**
     * Sent as the event_source extra on every random-manga launch.
     */
    private static final int EVENT_SOURCE_RANDOM = 12;
    // the number of click on random manga button
    private int randomClickCount = 0;
    /**
     * Built with no looper argument, so messages run on the thread that created the fragment. Each
     * MSG_EGG_ANIMATION starts a wiggle and queues the next one 4000 ms later, so the loop runs
     * until stopEggAnimation removes the pending message.
     */
    private Handler eggHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_EGG_ANIMATION){
                startEggAnimation();
                sendEmptyMessageDelayed(MSG_EGG_ANIMATION, 4000);
            }
        }
    };

    /**
     * The count is incremented here but is not sent with this launch; only the
     * REQUEST_CODE_RANDOM_AGAIN path adds it as random_number.
     */
    @OnClick(R.id.iv_random_manga) void randomMangaDetail() {
        randomClickCount ++;
        // Send EVENT_SOURCE_RANDOM to DetailsActivity
        startActivityForResult(new Intent(getContext(), DetailsActivity.class).putExtra("event_source",
                EVENT_SOURCE_RANDOM),REQUEST_CODE_RANDOM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode){
            case REQUEST_CODE_RANDOM:
                if (resultCode == Activity.RESULT_OK){
                    randomClickCount = intent.getIntExtra("click_number", 0);
                    if (intent.getBooleanExtra("isAD", false)){
                        startActivityForResult(new Intent(getContext(), DetailsActivity.class).putExtra("event_source",
                                EVENT_SOURCE_RANDOM),REQUEST_CODE_RANDOM);
                    }
                }
                break;
            case REQUEST_CODE_RANDOM_AGAIN:
                if (resultCode == Activity.RESULT_OK){
                    randomClickCount ++;
                    startActivityForResult(new Intent(getContext(), DetailsActivity.class).putExtra("event_source",
                            EVENT_SOURCE_RANDOM).putExtra("random_number", randomClickCount),REQUEST_CODE_RANDOM);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorites;
    }

    private void startEggAnimation() {
        // The rotation steps through 19 keyframes between -10 and 10 degrees in 1000 ms and ends
        // at 0, so the image comes to rest upright. The interpolator makes the swings speed up
        // over the run.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivRandomMangaEgg, "rotation", 0F, -10F, 0F, 10F, 0F,
                -10F, 0F, 10F, 0F, -10F, 0F, 10F, 0F, -10F, 0F, 10F, 0F, -10F, 0F);
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        objectAnimator.start();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        gvFavorites
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                        presenter.refreshTop();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                        presenter.loadMore();
                    }

                });

        gvFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onItemClick(position);
            }
        });

        invitationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getContext(), WebViewActivity.class).
                    putExtra("url", ConstantPrefs.getInvitationUrl(getContext())));
            }
        });

        closeInvitationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The closed flag is stored first, so updateInvitationCount keeps the header
                // removed later.
                ConstantPrefs.setInvitationClosed(getContext(), true);
                // With both headers added the count is 2; after the invitation is removed it is 1,
                // so this check stops a second removal.
                if(gvFavorites.getRefreshableView().getHeaderViewCount() > 1) {
                    gvFavorites.getRefreshableView().removeHeaderView(invitationHeaderView);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        invitationHeaderView = View.inflate(getContext(), R.layout.item_favorite_header_invitation, null);
        invitationLayout = (RelativeLayout) invitationHeaderView.findViewById(R.id.rl_invitation);
        invitationCountView = (TextView) invitationHeaderView.findViewById(R.id.tv_invitation_count);
        learnMoreView = (TextView) invitationHeaderView.findViewById(R.id.tv_invitation_learn_more);
        closeInvitationView = (ImageView) invitationHeaderView.findViewById(R.id.iv_invitation_close);
        gvFavorites.getRefreshableView().addHeaderView(invitationHeaderView);

        View favoriteHeaderView = View.inflate(getContext(), R.layout.item_favorite_header, null);
        favoriteCountView = (TextView) favoriteHeaderView.findViewById(R.id.tv_count);
        gvFavorites.getRefreshableView().addHeaderView(favoriteHeaderView);

        footerView = View.inflate(getContext(), R.layout.layout_favorites_footer, null);
        footerView.setVisibility(View.GONE);
        gvFavorites.getRefreshableView().addFooterView(footerView);

        presenter = new FavoritesPresenterImpl(getContext(), this);
        dataLoaded = presenter.attach();
        if (pendingLoad) {
            loadWhenReady();
        }
        getContext().getContentResolver().registerContentObserver(MangaDbManager.invitationUri,
                true, favoritesObserver);
        updateInvitationCount();
    }

    /**
     * Its Handler ties onChange to the thread that created the fragment. Changes arriving after
     * the fragment is detached are ignored.
     */
    private ContentObserver favoritesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isDetached())
                return;
            updateInvitationCount();
        }
    };

    /**
     * Scroll to the position 0
     */
    @Override
    public void scrollToTop() {
        gvFavorites.getRefreshableView().smoothScrollToPosition(0);
    }

    /**
     * Show egg animation
     */
    @Override
    public void onResumed() {
        // The first wiggle starts 300 ms after resume, and eggHandler repeats it every 4000 ms
        // after that.
        eggHandler.sendEmptyMessageDelayed(MSG_EGG_ANIMATION, 300);
    }

    /**
     * Stop egg animation
     */
    @Override
    public void onPaused() {
        stopEggAnimation();
    }

    private void stopEggAnimation() {
        ivRandomMangaEgg.clearAnimation();
        // Removing every queued message ends the repeating loop started in onResumed.
        eggHandler.removeCallbacksAndMessages(null);
    }

    private void updateInvitationCount() {
        // The header is removed when the user has closed it or when the stored show flag is false;
        // otherwise only the count text is updated.
        if (ConstantPrefs.getInvitationClosed(getContext())) {
            if(gvFavorites.getRefreshableView().getHeaderViewCount() > 1) {
                gvFavorites.getRefreshableView().removeHeaderView(invitationHeaderView);
            }
            return;
        }

        if(!ConstantPrefs.getInvitationShow(getContext())) {
            if(gvFavorites.getRefreshableView().getHeaderViewCount() > 1) {
                gvFavorites.getRefreshableView().removeHeaderView(invitationHeaderView);
            }
            return;
        }

        int count = ConstantPrefs.getInvitationCount(getContext());
        invitationCountView.setText(getString(R.string.label_invitation_count, count));
    }

    @Override
    public void releasePresenter() {
        // The observer is unregistered before the presenter is released, so no change callbacks
        // arrive afterwards.
        getContext().getContentResolver().unregisterContentObserver(favoritesObserver);
        presenter.release();
    }

    /**
     * Set when loadWhenReady runs before the presenter has attached successfully; initViews checks
     * it once.
     */
    boolean pendingLoad = false;

    public void loadWhenReady() {
        if (dataLoaded) {
            presenter.loadData();
        } else {
            pendingLoad = true;
        }
    }

    @Override
    public void setAdapter(FavoritesAdapter adapter) {
        gvFavorites.setAdapter(adapter);
    }

    @Override
    public void stopRefresh() {
        gvFavorites.onRefreshComplete();
    }

    @Override
    public void stopLoadMore() {
        gvFavorites.onRefreshComplete();
    }

    @Override
    public void scrollToTopAndRefresh() {
        gvFavorites.setRefreshing(true);
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        gvFavorites.setMode(mode);
    }

    @Override
    public void openDetails(String mangaId) {
        // Favorites opens details with event_source 1 and the manga id, without asking for a
        // result.
        startActivity(new Intent(getContext(), DetailsActivity.class).
                putExtra("event_source", 1).
                putExtra("manga_id", mangaId));
    }

    @Override
    public void showEmptyView() {
        vEmptyView.setVisibility(View.VISIBLE);
        gvFavorites.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        vEmptyView.setVisibility(View.GONE);
        gvFavorites.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateCount(int favoritesCount) {
        favoriteCountView.setText(getString(R.string.label_favorite_count, favoritesCount));
        // The footer shows only above 6 favorites: 6 keeps it GONE, 7 makes it VISIBLE.
        footerView.setVisibility(favoritesCount <= 6 ? View.GONE : View.VISIBLE);
    }
}
