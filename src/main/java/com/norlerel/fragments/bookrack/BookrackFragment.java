/*
 * Hosts a three-tab pager of favorites, downloads and history. It keeps references to the child
 * fragments so it can forward scroll-to-top, resume and pause to whichever tab is current. The
 * pager adapter creates each child once and caches it in a field. instantiateItem then refreshes
 * that field with the instance the pager actually uses. A page-change listener pauses the tab
 * being left and resumes the tab being entered, tracking the last page in currentPage. Manage
 * mode, driven by the download tab, locks swiping, and the SAQ entry shows its mark until it is
 * opened once.
 */
package com.norlerel.fragments.bookrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.view.CustomTextView;
import com.norlerel.view.CustomViewPager;
import com.norlerel.view.util.PagerSlidingTabStrip;

public class BookrackFragment extends BaseFragment {
	/**
	 * Last page seen by the page-change listener. It starts at 0 to match the pager's first page.
	 */
	private int currentPage = 0;

	@BindView(R.id.vpBook)
	CustomViewPager vpBook;
	@BindView(R.id.tbTop)
	PagerSlidingTabStrip tbTop;

	@BindView(R.id.fl_saq)
	View flSAQ;
	@BindView(R.id.iv_saq_mark)
	View ivSAQMark;
	@BindView(R.id.tv_manage_title)
    CustomTextView tvManageTitle;

	/**
	 * The SAQ entry is marked as seen before the page opens, so the next onResume hides the mark.
	 */
	@OnClick(R.id.fl_saq)
	void turnToSAQ() {
		ConstantPrefs.markSaqShowed(getContext());
		startActivity(new Intent(getContext(), WebViewActivity.class)
				.putExtra("title", getString(R.string.sqo_web_title))
				.putExtra("url", ConstantPrefs.getSaqUrl(getContext())));
	}

	/**
	 * The SAQ container is always made visible; its mark is shown only while the SAQ page has
	 * never been opened.
	 */
	public void showSaqBadge() {
		flSAQ.setVisibility(View.VISIBLE);
		ivSAQMark.setVisibility(ConstantPrefs.getSaqShowed(getContext()) ? View.GONE : View.VISIBLE);
	}

	private FavoritesFragment favoritesFragment;
	private HistoryFragment historyFragment;
	private DownloadManagerFragment downloadFragment;

    /**
     * In manage mode, swiping is disabled on both the pager and the tab strip, so the user cannot
     * leave the download tab mid-selection.
     */
    public void setManageMode(boolean manageMode) {
	    if (manageMode) {
	        tvManageTitle.setVisibility(View.VISIBLE);
	        vpBook.setCanScroll(false);
	        tbTop.setCanScroll(false);
        } else {
            tvManageTitle.setVisibility(View.GONE);
            vpBook.setCanScroll(true);
            tbTop.setCanScroll(true);
        }
    }

    /**
     * This method and the next two forward to the download tab, and do nothing until the adapter
     * has created it.
     */
    public void toggleDownloadEditMode() {
        if (downloadFragment != null) {
            downloadFragment.onEditClick();
        }
    }

	public void toggleSelectAllDownloads() {
		if (downloadFragment != null) {
			downloadFragment.toggleSelectAll();
		}
	}

	public void deleteSelectedDownloads() {
		if (downloadFragment != null) {
			downloadFragment.deleteSelected();
		}
	}

	@Override
	protected void initViews() {
		vpBook.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
		// With three pages, a limit of 2 keeps every page alive, so the cached child fields keep
		// pointing at live fragments.
		vpBook.setOffscreenPageLimit(2);
		tbTop.setViewPager(vpBook);
	}

	@Override
	public void scrollToTop() {
		if (vpBook == null) return;

		// Page indices follow the adapter order: 0 favorites, 1 download, 2 history.
		switch (vpBook.getCurrentItem()) {
		case 0:
			if (favoritesFragment != null)
				favoritesFragment.scrollToTop();
			break;
		case 1:
			if (downloadFragment != null)
				downloadFragment.scrollToTop();
			break;
		case 2:
			if (historyFragment != null)
				historyFragment.scrollToTop();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		onResumed();

        // The SAQ entry appears only when preferences allow it, and is re-checked on every resume.
        if (ConstantPrefs.getCanShowSaq(getContext()))
            showSaqBadge();
	}

	@Override
	public void onPause() {
		// The current child is paused before the fragment's own pause runs.
		onPaused();

		super.onPause();
	}

	public int getCurrentPage() {
		// Returns -1 while the view is gone or the fragment is detached or being removed.
		// DownloadManagerFragment compares the result with 1, so -1 never counts as the download
		// tab.
		if (vpBook != null && !isDetached() && !isRemoving()) {
			return vpBook.getCurrentItem();
		} else {
			return -1;
		}
	}

	@Override
	public void onResumed() {
		if (vpBook == null) return;

		switch (vpBook.getCurrentItem()) {
		case 0:
			if (favoritesFragment != null)
				favoritesFragment.onResumed();
			break;
		case 1:
			if (downloadFragment != null)
				downloadFragment.onResumed();
			break;
		case 2:
			if (historyFragment != null)
				historyFragment.onResumed();
			break;
		}
	}

	@Override
	public void onPaused() {
		if (vpBook == null) return;

		switch (vpBook.getCurrentItem()) {
		case 0:
			if (favoritesFragment != null)
				favoritesFragment.onPaused();
			break;
		case 1:
			if (downloadFragment != null)
				downloadFragment.onPaused();
			break;
		case 2:
			if (historyFragment != null)
				historyFragment.onPaused();
			break;
		}
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		tbTop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// If favorites or history have not been created yet, the listener returns before
				// updating currentPage.
				if (historyFragment == null || favoritesFragment == null) return;
				if (position == 2) {
					// History loads its data when its tab is selected.
					historyFragment.loadWhenReady();
				}

				switch (position) {
				case 0:
					// For example, moving from download (1) to favorites (0) pauses download,
					// resumes favorites, and then sets currentPage to 0.
					if (currentPage == 1) {
						downloadFragment.onPaused();
					} else if (currentPage == 2) {
						historyFragment.onPaused();
					}
					favoritesFragment.onResumed();
					break;
				case 1:
					if (currentPage == 0) {
						favoritesFragment.onPaused();
					} else if (currentPage == 2) {
						historyFragment.onPaused();
					}
					downloadFragment.onResumed();
					break;
				case 2:
					if (currentPage == 1) {
						downloadFragment.onPaused();
					} else if (currentPage == 0) {
						favoritesFragment.onPaused();
					}
					historyFragment.onResumed();
					break;
				}
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_bookrack;
	}

	@Override
	protected void releasePresenter() {

	}

	public class TabPagerAdapter extends FragmentPagerAdapter {
		private final String[] tabTitles = {
				"Favorites",
				"Download",
				"History",
		};

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are fixed strings in tab order; a position outside 0 to 2 throws.
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				// The created instances are cached in the outer fields, and only favorites gets
				// loadWhenReady(). A recreated pager can hand back these same objects.
				if (favoritesFragment == null) {
					favoritesFragment = new FavoritesFragment();
					favoritesFragment.loadWhenReady();
				}
				return favoritesFragment;
			case 1:
				if (downloadFragment == null) {
					downloadFragment = new DownloadManagerFragment();
				}
				return downloadFragment;
			case 2:
				if (historyFragment == null) {
					historyFragment = new HistoryFragment();
				}
				return historyFragment;
			}
			// Reached only for positions outside 0 to 2, which getCount never produces.
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return a fragment the FragmentManager already holds instead of calling
			// getItem. The fields are overwritten so they point at the instance actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			switch (position) {
			case 0:
				favoritesFragment = (FavoritesFragment) fragment;
				break;
			case 1:
				downloadFragment = (DownloadManagerFragment) fragment;
				break;
			case 2:
				historyFragment = (HistoryFragment) fragment;
				break;
			}
			return fragment;
		}
	}

    /**
     * Empty and without a super call, so this fragment adds nothing to the saved-state bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

}
