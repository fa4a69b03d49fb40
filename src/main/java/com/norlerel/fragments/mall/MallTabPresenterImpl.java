/*
 * Runs the three-tab mall pager: it builds MallPagerAdapter, keeps the fragment each page shows in
 * fields, and forwards pause, resume and scroll-to-top to the fragment at the current tab. start
 * must come first, because it reads the featured-type setting, installs the adapter and registers
 * a ContentObserver on MangaDbManager.sourceUri; onDestroy unregisters it. The observer only sets
 * needsRefresh, and refreshIfNeeded later turns that flag into notifyDataSetChanged, which
 * rebuilds the pages that getItemPosition marks. Page 0 holds either FeaturedFragment or
 * HotsFragment, chosen by the value kept in gender.
 */
package com.norlerel.fragments.mall;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.norlerel.activities.search.SearchActivity;
import com.norlerel.activities.source.SourceSelectActivity;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.fragments.mall.featured.FeaturedFragment;
import com.norlerel.fragments.mall.rank.RankFragment;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;

public class MallTabPresenterImpl implements MallPresenter {

    private MallTabView view;
    private Context context;
    private Fragment fragment;
    /**
     * Index of the last page passed to onPageSelected, so the next selection knows which fragment
     * to pause; it starts at page 0.
     */
    private int currentTab = 0;
    private MallPagerAdapter pagerAdapter;
    private BaseFragment featuredFragment, latestFragment;
    private CategoryFragment categoryFragment;
    /**
     * Set by the observer and cleared by refreshIfNeeded, so any number of changes between checks
     * lead to a single pager rebuild.
     */
    private boolean needsRefresh = false;
    /**
     * The Handler is made here on the thread that builds the presenter, and onChange arrives
     * through it; changes after the view is destroyed are dropped.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (view.isViewDestroyed()) return;
            needsRefresh = true;
        }
    };

    /**
     * Its length sets getCount, so the pager has three pages, and indices 0 to 2 match every
     * switch in this class.
     */
    private String[] tabTitles = new String[]{
            "Featured",
            "Updated",
            "Category"};
    /**
     * The featured type the first page was built for: 1 picks FeaturedFragment and any other value
     * HotsFragment; instantiateItem compares it with the stored setting.
     */
    public int gender = 1;

    public MallTabPresenterImpl(Fragment fragment, MallTabView view) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.view = view;
    }

    @Override
    public void onPageSelected(int position) {
        // Switching from tab 1 to tab 2, for example, pauses the latest fragment and then resumes
        // the category fragment; a page not yet instantiated is skipped.
        switch (currentTab) {
            case 0:
                if (featuredFragment != null) featuredFragment.onPaused();
                break;
            case 1:
                if (latestFragment != null) latestFragment.onPaused();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.onPaused();
                break;
        }
        switch (position) {
            case 0:
                if (featuredFragment != null) featuredFragment.onResumed();
                break;
            case 1:
                if (latestFragment != null) latestFragment.onResumed();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.onResumed();
                break;
        }
        currentTab = position;
    }

    @Override
    public void selectTab(int position) {
        view.setCurrentTab(position);
    }

    @Override
    public void openSearch() {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    public void openSourceSelect() {
        fragment.startActivity(new Intent(context, SourceSelectActivity.class));
    }

    @Override
    public void start() {
        gender = ConstantPrefs.getFeaturedType(context);
        setupPagerAdapter();
        // Registered with descendants set to true, so changes under sub-URIs of sourceUri also
        // trigger the observer.
        context.getContentResolver().registerContentObserver(MangaDbManager.sourceUri, true, contentObserver);
    }

    private void setupPagerAdapter() {
        pagerAdapter = new MallPagerAdapter(fragment.getChildFragmentManager());
        view.setPagerAdapter(pagerAdapter);
    }

    @Override
    public void scrollCurrentToTop() {
        switch (view.getCurrentTab()) {
            case 0:
                if (featuredFragment != null) featuredFragment.scrollToTop();
                break;
            case 1:
                if (latestFragment != null) latestFragment.scrollToTop();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.scrollToTop();
                break;
        }
    }

    @Override
    public void onResume() {
        // Only the fragment on the visible tab is resumed; the other cached pages are left as they
        // are.
        switch (view.getCurrentTab()) {
            case 0:
                if (featuredFragment != null) featuredFragment.onResumed();
                break;
            case 1:
                if (latestFragment != null) latestFragment.onResumed();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.onResumed();
                break;
        }
    }

    @Override
    public void onPause() {
        switch (view.getCurrentTab()) {
            case 0:
                if (featuredFragment != null) featuredFragment.onPaused();
                break;
            case 1:
                if (latestFragment != null) latestFragment.onPaused();
                break;
            case 2:
                if (categoryFragment != null) categoryFragment.onPaused();
                break;
        }
    }

    @Override
    public void onDestroy() {
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void refreshIfNeeded() {
        if (needsRefresh) {
            // refreshIfNeeded must follow start, which creates pagerAdapter; before that the field
            // is null.
            pagerAdapter.notifyDataSetChanged();
            view.onContentChanged();
            needsRefresh = false;
        }
    }

    public class MallPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        public MallPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getItemPosition(Object object) {
            // These pages are recreated whenever the data set changes
            if (object instanceof FeaturedFragment || object instanceof HotsFragment || object instanceof LatestFragment || object instanceof RankFragment) {
                // -2 is PagerAdapter.POSITION_NONE. CategoryFragment is not listed, so it falls
                // through to the default and keeps its page.
                return -2;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                // super reuses the fragment the FragmentManager already holds or else calls
                // getItem, so the field is updated either way.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (fragment != null) {
                    featuredFragment = (BaseFragment) fragment;
                    String tag = fragment.getTag();
                    int type = ConstantPrefs.getFeaturedType(context);
                    // Swap the first page when the featured type setting has changed
                    if (gender != type) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.addToBackStack((String) null);
                        transaction.remove(fragment);
                        // Example: with gender 1 and a setting of 2, the FeaturedFragment is
                        // removed and a HotsFragment added; gender then becomes 2, so the next
                        // call makes no swap.
                        if (type == 1) {
                            fragment = new FeaturedFragment();
                        } else {
                            fragment = new HotsFragment();
                        }
                        featuredFragment = (BaseFragment) fragment;
                        // The old tag is reused so that FragmentPagerAdapter's tag lookup finds
                        // the replacement on later calls.
                        transaction.add(container.getId(), fragment, tag);
                        transaction.attach(fragment);
                        transaction.commit();
                        gender = type;
                    }
                }
                return fragment;
            } else {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // Positions 1 and 2 are cast to BaseFragment and CategoryFragment; only page 0 can
                // change type.
                if (position == 1) latestFragment = (BaseFragment) fragment;
                else if (position == 2) categoryFragment = (CategoryFragment) fragment;
                return fragment;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The cached fields mean getItem returns the same instance for a position until the
            // field is replaced; out-of-range positions get null.
            switch (position) {
                case 0:
                    return getFeaturedOrHotsFragment();
                case 1:
                    return getLatestFragment();
                case 2:
                    if (categoryFragment == null) categoryFragment = new CategoryFragment();
                    return categoryFragment;
                default:
                    return null;
            }
        }

        private Fragment getLatestFragment() {
            if (latestFragment == null) latestFragment = new LatestFragment();
            return latestFragment;
        }

        private Fragment getFeaturedOrHotsFragment() {
            if (featuredFragment == null) {
                if (gender == 1) featuredFragment = new FeaturedFragment();
                else featuredFragment = new HotsFragment();

                return featuredFragment;
            } else {
                return featuredFragment;
            }
        }
    }

}
