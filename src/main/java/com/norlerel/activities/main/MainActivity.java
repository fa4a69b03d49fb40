/*
 * Hosts the main screen's three bottom tabs and the download edit bar, and hands tab choice,
 * Back-key handling and launch intents to a MainPresenter. Taps on the bottom icons or the account
 * row call presenter.selectTab. The presenter calls back highlightTab and updateTab. updateTab
 * adds each tab's fragment to its own container the first time it is shown, and switchFragment
 * hides the old fragment and shows the new one in one transaction. The bookrack fragment is wired
 * to the edit bar through setEditMode and updateSelectionBar, and the bar's buttons call back into
 * that fragment. presenter is only set in initData, and onNewIntent, onKeyUp and the tab listeners
 * use it directly, so it must exist before any of them run.
 */
package com.norlerel.activities.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.fragments.account.AccountFragment;
import com.norlerel.fragments.bookrack.BookrackFragment;
import com.norlerel.fragments.mall.MallFragment;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.view.CustomTextView;
import com.norlerel.view.LoadingDialog;

import java.util.List;

public class MainActivity extends BaseActivity implements MainView {

    /**
     * Index order is bookrack, mall, account, which matches the tab numbers 0, 1 and 2 used by the
     * presenter, updateTab and switchFragment.
     */
    @BindViews({R.id.ivBookrack, R.id.ivMall, R.id.ivAccount})
    List<ImageView> ivBottoms;

    /**
     * A second tap target for the account tab, outside the icon list.
     */
    @BindView(R.id.rlAccount)
    RelativeLayout rlAccount;

    /**
     * Besides being shown and hidden by setEditMode, its visibility is what onKeyUp checks to
     * decide whether Back should leave edit mode.
     */
    @BindView(R.id.ll_manga_edit)
    LinearLayout llMangaEdit;
    @BindView(R.id.tv_manga_select_all_toggle)
    CustomTextView tvMangaSelectAllToggle;
    @BindView(R.id.tv_manga_delete)
    CustomTextView tvMangaDelete;


    private MainPresenter presenter;
    /**
     * Each fragment field stays null until updateTab first shows that tab, so every user of these
     * fields except onKeyUp checks for null.
     */
    private BookrackFragment bookrackFragment;
    private MallFragment mallFragment;
    private AccountFragment accountFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void cleanup() {

    }

    @OnClick(R.id.tv_manga_select_all_toggle)
    void mangaSelectAllToggle() {
        // Does nothing if the bookrack tab has never been opened.
        if (bookrackFragment != null)
            bookrackFragment.toggleSelectAllDownloads();
    }

    @Override
    protected void onDestroy() {
        // Cancels the presenter's pending handler messages before the activity is torn down, so no
        // delayed exit-flag reset, config dialog or upload runs afterwards.
        if (presenter != null)
            presenter.release();
        super.onDestroy();
    }

    @OnClick(R.id.tv_manga_delete)
    void mangaDelete() {
        // Deletion only happens in onConfirm, so cancelling the dialog leaves the selection as it
        // was.
        LoadingDialog.create(this,
                getString(R.string.dlg_cancel),
                getString(R.string.dlg_confirm),
                getString(R.string.dlg_download_content_delete_manga),
                new LoadingDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (bookrackFragment != null)
                            bookrackFragment.deleteSelectedDownloads();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, true).show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the edit bar is showing, Back only leaves edit mode and consumes the key, so
            // the two-press exit logic in the presenter is not started.
            if (llMangaEdit.getVisibility() == View.VISIBLE) {
                bookrackFragment.toggleDownloadEditMode();
                return true;
            }
            // The presenter always returns true here, so Back never reaches the default handling
            // that would finish the activity.
            return presenter.onBackKey(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void initData() {
        // The activity is passed as both the host and the view. start selects the default tab,
        // handles the launch intent and requests the server config.
        presenter = new MainPresenterImpl(this, this);
        presenter.start(getIntent());

        // The prompt appears only when the ConstantPrefs date check is false and the named package
        // is not installed. The first button opens its store page and finishes this activity. The
        // second only records the date, which is what later makes the date check pass.
        if (!ConstantPrefs.isCheckNewVersionToday(this) && !isPackageInstalled("com.norlerel.reader")) {
            LoadingDialog.create(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.norlerel.reader");
                    Intent intentRead = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentRead);
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConstantPrefs.setCheckNewVersionDate(MainActivity.this);
                }
            }).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an already running instance are routed the same way start routes
        // the launch intent, which may switch tabs or open another screen.
        presenter.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust session tracking is paired with onPause so the SDK sees when the screen is in the
        // foreground.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        Adjust.onPause();
        super.onPause();
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        int count = ivBottoms.size();
        for (int i = 0; i < count; i++) {
            // The index is copied to a final local so each anonymous listener keeps its own tab
            // number.
            final int position = i;
            ivBottoms.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.selectTab(position);
                }
            });
        }

        rlAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tab number as the third icon, so both open the account tab.
                presenter.selectTab(2);
            }
        });
    }

    @Override
    public void highlightTab(int tab) {
        int count = ivBottoms.size();
        // Exactly one icon is marked selected for a tab from 0 to 2. A value outside that range,
        // such as -1, clears every icon.
        for (int i = 0; i < count; i++) {
            if (i == tab) {
                ivBottoms.get(i).setSelected(true);
            } else {
                ivBottoms.get(i).setSelected(false);
            }
        }
    }


    public boolean isBookrackTab() {
        // getCurrentTab reports 1 before any tab has been chosen, so this is false until the
        // bookrack tab is selected.
        return presenter.getCurrentTab() == 0;
    }

    @Override
    public void updateTab(int old, int tab) {
        // The transaction is only committed inside switchFragment. Example: first launch has old =
        // -1 and tab = 1, so the mall fragment is created and added, switchFragment hides nothing,
        // shows and commits it, then onResumed runs. Tapping the same tab again only scrolls to
        // top and commits nothing. A tab outside 0 to 2 matches no case.
        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        switch (tab) {
            case 0:
                if (bookrackFragment == null) {
                    bookrackFragment = new BookrackFragment();
                    manager.add(R.id.rlMainBookrack, bookrackFragment, BookrackFragment.class.getSimpleName());
                }
                if (old == tab) {
                    bookrackFragment.scrollToTop();
                } else {
                    switchFragment(manager, old, bookrackFragment);
                    bookrackFragment.onResumed();
                }
                break;
            case 1:
                if (mallFragment == null) {
                    mallFragment = new MallFragment();
                    manager.add(R.id.rlMainMall, mallFragment, MallFragment.class.getSimpleName());
                }
                if (old == tab) {
                    mallFragment.scrollToTop();
                } else {
                    switchFragment(manager, old, mallFragment);
                    mallFragment.onResumed();
                }
                break;
            case 2:
                if (accountFragment == null) {
                    accountFragment = new AccountFragment();
                    manager.add(R.id.rlMainAccount, accountFragment, AccountFragment.class.getSimpleName());
                }
                if (old == tab) {
                    accountFragment.scrollToTop();
                } else {
                    switchFragment(manager, old, accountFragment);
                    accountFragment.onResumed();
                }
                break;
        }
    }

    @Override
    public void showSaqBadge() {
        if (bookrackFragment != null) {
            bookrackFragment.showSaqBadge();
        }
    }

    public void setEditMode(boolean isEditMode) {
        // GONE rather than INVISIBLE, so the bar takes no space when edit mode ends.
        if (isEditMode) {
            llMangaEdit.setVisibility(View.VISIBLE);
        } else {
            llMangaEdit.setVisibility(View.GONE);
        }
    }

    public void updateSelectionBar(int checked, int total) {
        // Example: 3 of 3 checked enables delete and shows the cancel-all label. 1 of 3 shows
        // select-all. 0 checked disables delete, even when total is also 0, because the zero case
        // is tested first.
        if (checked != 0) {
            tvMangaDelete.setEnabled(true);
            if (checked == total) {
                tvMangaSelectAllToggle.setText(R.string.download_select_all_cancel);
            } else {
                tvMangaSelectAllToggle.setText(R.string.download_select_all);
            }
        } else {
            tvMangaDelete.setEnabled(false);
            tvMangaSelectAllToggle.setText(R.string.download_select_all);
        }
        // The delete label always shows the current count, including 0.
        tvMangaDelete.setText(getString(R.string.download_select_delete, checked));
    }

    // Hides the fragment of the previous tab, then shows the given one and commits.
    private void switchFragment(FragmentTransaction manager, int tab, Fragment fragment) {
        // Here tab is the previous tab. -1 on first use or an unknown value hides nothing, and
        // only the new fragment is shown.
        switch (tab) {
            case 0:
                if (bookrackFragment != null) {
                    manager.hide(bookrackFragment);
                    bookrackFragment.onPaused();
                }
                break;
            case 1:
                if (mallFragment != null) {
                    manager.hide(mallFragment);
                    mallFragment.onPaused();
                }
                break;
            case 2:
                if (accountFragment != null) {
                    manager.hide(accountFragment);
                    accountFragment.onPaused();
                }
                break;
        }
        manager.show(fragment);
        manager.commit();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which leaves packageInfo
     * null and gives false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
