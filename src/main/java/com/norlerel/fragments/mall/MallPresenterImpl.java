/*
 * Runs a three-tab store pager of featured, updated and category pages inside a parent fragment,
 * and tells each child fragment when it becomes visible or hidden. The inner FragmentPagerAdapter
 * creates the child fragments lazily and stores them in presenter fields, so tab changes and
 * lifecycle callbacks can be forwarded to them. A content observer on MangaDbManager.sourceUri only
 * sets a flag; refreshIfNeeded later makes the pager rebuild its pages. The first tab is either
 * a FeaturedFragment or a HotsFragment, depending on a stored preference, and instantiateItem
 * swaps it when that preference has changed. start registers the observer and onDestroy unregisters
 * it.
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
import com.norlerel.utils.Logger;
import com.norlerel.utils.db.MangaDbManager;

public class MallPresenterImpl implements MallPresenter {

    private Fragment parentFragment;
    private Context context;
    private MallView view;

    private MallPagerAdapter pagerAdapter;

    /**
     * Holds the tab last passed to onPageSelected. It starts at 0, the first tab, and decides
     * which fragment is hidden on the next change.
     */
    private int selectedPosition = 0;

    private BaseFragment featuredFragment;
    private BaseFragment latestFragment;
    private CategoryFragment categoryFragment;


    /**
     * Set by the observer and cleared by refreshIfNeeded, so any number of notifications
     * leads to a single pager rebuild.
     */
    private boolean sourceChanged = false;


    /**
     * getCount and getPageTitle both read this array, so its length fixes the tab count at three
     * and must match the cases handled in getItem.
     */
    private String[] tabTitles = new String[] { "Featured", "Updated", "Category"};
    /**
     * Records the type the first tab was built with: 1 builds a FeaturedFragment and any other
     * value builds a HotsFragment. instantiateItem compares it with the preference to detect a
     * switch.
     */
    public int featuredType = 1;

    /**
     * The Handler is bound to the thread that creates the presenter, so onChange runs there.
     * Notifications that arrive after the view is destroyed or detached are ignored.
     */
    private ContentObserver sourceObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!view.isDestroyedOrDetached()) {
                Logger.d("MallPresenterImpl", "mSourceObserver ");
                sourceChanged = true;
            }
        }
    };

    public MallPresenterImpl(Fragment parentFragment, MallView view) {
        this.parentFragment = parentFragment;
        this.context = parentFragment.getContext();
        this.view = view;
    }

    @Override
    public void openSearch() {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    public void onPageSelected(int position) {
        Logger.d("MallPresenterImpl", "onPageSelected position = " + position);
        // Hides the previously selected tab's fragment first, then shows the new one. Fragments
        // not yet created are skipped, and positions outside 0–2 do nothing.
        switch (selectedPosition) {
            case 0 :
                if (featuredFragment != null) {
                    featuredFragment.onFragmentHide();
                }
                break;
            case 1:
                if (latestFragment != null) {
                    latestFragment.onFragmentHide();
                }

                break;
            case 2:
                if (categoryFragment != null) {
                    categoryFragment.onFragmentHide();
                }
                break;
            default:
                break;
        }

        switch (position) {
            case 0 :
                if (featuredFragment != null) {
                    featuredFragment.onFragmentShow();
                }
                break;
            case 1:
                if (latestFragment != null) {
                    latestFragment.onFragmentShow();
                }

                break;
            case 2:
                if (categoryFragment != null) {
                    categoryFragment.onFragmentShow();
                }

                break;
            default:
                break;
        }
        // This is updated last, so the next call hides the fragment that is actually shown now.
        selectedPosition = position;
    }

    @Override
    public void selectTab(int position) {
        view.selectTab(position);
    }

    @Override
    public void openSourceSelect() {
        parentFragment.startActivity(new Intent(context, SourceSelectActivity.class));
    }

    @Override
    public void start() {
        // The preference is read before the pager is built, so getFeaturedFragment creates the
        // matching type.
        featuredType = ConstantPrefs.getFeaturedType(context);
        initPagerAdapter();
        // Passing true also reports changes to URIs beneath sourceUri.
        context.getContentResolver().registerContentObserver(MangaDbManager.sourceUri, true, sourceObserver);

    }

    private void initPagerAdapter() {
        pagerAdapter =  new MallPagerAdapter(parentFragment.getChildFragmentManager());
        view.setAdapter(pagerAdapter);
    }


    @Override
    public void scrollCurrentToTop() {
        // Uses the view's current page rather than selectedPosition, so it targets what is on
        // screen even if onPageSelected has not been called.
        switch (view.getCurrentPosition()) {
            case 0:
                if (featuredFragment != null) {
                    featuredFragment.scrollToTop();
                }
                break;
            case 1:
                if (latestFragment != null) {
                    latestFragment.scrollToTop();
                }
                break;
            case 2:
                if (categoryFragment != null) {
                    categoryFragment.scrollToTop();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        switch (view.getCurrentPosition()) {
            case 0:
                if (featuredFragment != null) {
                    featuredFragment.onFragmentShow();
                }
                break;
            case 1:
                if (latestFragment != null) {
                    latestFragment.onFragmentShow();
                }
                break;
            case 2:
                if (categoryFragment != null) {
                    categoryFragment.onFragmentShow();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume, so the visible child fragment gets a matching hide for each show.
        switch (view.getCurrentPosition()) {
            case 0:
                if (featuredFragment != null) {
                    featuredFragment.onFragmentHide();
                }
                break;
            case 1:
                if (latestFragment != null) {
                    latestFragment.onFragmentHide();
                }
                break;
            case 2:
                if (categoryFragment != null) {
                    categoryFragment.onFragmentHide();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        context.getContentResolver().unregisterContentObserver(sourceObserver);
    }

    @Override
    public void refreshIfNeeded() {
        if (sourceChanged) {
            // notifyDataSetChanged makes the pager call getItemPosition for each page. The
            // POSITION_NONE answers make it destroy and re-instantiate those pages.
            pagerAdapter.notifyDataSetChanged();
            view.notifyDataChanged();
            sourceChanged = false;
        }
    }

    public class MallPagerAdapter extends FragmentPagerAdapter {
        public MallPagerAdapter(FragmentManager fm) {
            super(fm);
            // This manager is kept for the swap transaction in instantiateItem.
            fragmentManager = fm;
        }

        private FragmentManager fragmentManager;

        @Override
        public int getItemPosition(Object object) {

            // The CategoryFragment is not listed here, so it keeps its page position across a
            // source-change refresh.
            if (object instanceof FeaturedFragment ||
                    object instanceof HotsFragment ||
                    object instanceof LatestFragment ||
                    object instanceof RankFragment) {
                return POSITION_NONE;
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
        public Object instantiateItem(final ViewGroup container, final int position) {
            Logger.d("MallPagerAdapter", "instantiateItem position = " + position);
            Fragment fragment = null;
            // Only the first page can change type. super.instantiateItem returns the fragment
            // already held for the page, or one from getItem. If the preference differs from
            // featuredType, the old fragment is removed and its replacement is added under the
            // same tag in one transaction. For example, with featuredType 1 and a preference of 2,
            // the FeaturedFragment is replaced by a HotsFragment and featuredType becomes 2.
            if (position == 0) {
                fragment = (Fragment) super.instantiateItem(container, position);
                Logger.d("MallPagerAdapter", "instantiateItem fragment = " + fragment);
                if (fragment != null) {
                    featuredFragment = (BaseFragment) fragment;
                    final String tag = fragment.getTag();
                    int newFeaturedType = ConstantPrefs.getFeaturedType(context);
                    Logger.d("MallPagerAdapter", "instantiateItem featured_type = " + newFeaturedType
                            + " mCurrentFeaturedType = " + featuredType);
                    if (featuredType != newFeaturedType) {
                        final FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.addToBackStack(null);
                        transaction.remove(fragment);
                        BaseFragment fragmentTemp;
                        if (newFeaturedType == 1) {
                            fragmentTemp = new FeaturedFragment();
                        } else {
                            fragmentTemp = new HotsFragment();
                        }
                        // featuredFragment now points to the replacement, so onPageSelected and
                        // the lifecycle forwarding reach the fragment that is shown.
                        featuredFragment = fragmentTemp;
                        transaction.add(container.getId(), fragmentTemp, tag);
                        transaction.attach(fragmentTemp);
                        transaction.commit();
                        // Updating the type stops later instantiateItem calls from swapping the
                        // fragment again.
                        featuredType = newFeaturedType;
                        return fragmentTemp;
                    }

                }
            } else {
                fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 1) {
                    latestFragment = (BaseFragment) fragment;
                } else if (position == 2) {
                    categoryFragment = (CategoryFragment) fragment;
                }
            }
            return fragment;
        }


        @Override
        public Fragment getItem(int position) {
            Logger.d("MallPagerAdapter", "getItem position = " + position + " featured type = " + featuredType);

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = getFeaturedFragment();
                    break;
                case 1:
                    fragment = getLatestFragment();
                    break;
                case 2:
                    if (categoryFragment == null) {
                        categoryFragment = new CategoryFragment();
                    }
                    fragment = categoryFragment;
                    break;
                default:
                    break;
            }

            return fragment;
        }
        private Fragment getLatestFragment() {
            Logger.d("MallPagerAdapter", "getFragmentLatest fmLatest = " + latestFragment);
            if (latestFragment == null) {
                latestFragment = new LatestFragment();
            }
            return latestFragment;
        }

        private Fragment getFeaturedFragment() {
            Logger.d("MallPagerAdapter", "getFragmentFeatured fmFeatured = " + featuredFragment);
            // The type is fixed when the fragment is created; later preference changes are handled
            // in instantiateItem, not here.
            if (featuredFragment == null) {
                if (featuredType == 1) {
                    featuredFragment = new FeaturedFragment();
                } else {
                    featuredFragment = new HotsFragment();
                }
                return featuredFragment;
            } else {
                return featuredFragment;
            }
        }
    }
}
