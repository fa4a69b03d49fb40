/*
 * Drives the account settings screen. BaseFragment binds the layout, then initViews builds an
 * AccountPresenter2, the loading dialog and the read-mode popup, and only after that does
 * setupListeners wire the notification switch and the popup's confirm button. Click handlers
 * either start activities directly or pass the request to the presenter, which calls back through
 * the AccountView methods (setAccount, setSourceName, progress and share items) to update the
 * bound views. The read mode is stored in ConstantPrefs as 0, 1 or 2 and is copied into the radio
 * group and label by updateReadModeView. Both popups dim the activity window to 0.4 alpha while
 * open and restore 1 on dismiss.
 */
package com.norlerel.fragments.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.activities.account.AboutActivity;
import com.norlerel.activities.account.FeedbackActivity;
import com.norlerel.activities.source.SourceSelectActivity;
import com.norlerel.adapter.ShareAdapter;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.model.LauncherItem;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ScreenUtils;
import com.norlerel.utils.ShareUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.TypefaceUtils;
import com.norlerel.view.LoadingDialog;
import com.norlerel.view.SwitchButton;

import java.util.List;

public class AccountFragment extends BaseFragment implements AccountView {
    @BindView(R.id.ivAccountAvatar)
    SimpleDraweeView ivAccountAvatar;

    @BindView(R.id.swbNotification)
    SwitchButton swbNotification;// 允许消息推送

    @BindView(R.id.tvAccountLoginUserName)
    TextView tvAccountLoginUserName;

    @BindView(R.id.tvAccountLogout)
    TextView tvAccountLogout;// 退出登录

    @BindView(R.id.ivDiverWithLogout)
    ImageView ivDiverWithLogout;// 退出登录分隔线

    @BindView(R.id.sv_account)
    ScrollView mScrollView;

    @BindView(R.id.tvReadMode)
    TextView tvReadMode;

    @BindView(R.id.tvSourceName)
    TextView tvSourceName;//数据源名称

    /**
     * Created in initViews and released through releasePresenter; click handlers reach it only
     * while the view is bound, which is after initViews has run.
     */
    private AccountPresenter presenter;
    private RadioGroup readModeGroup;
    private TextView readModeConfirm;
    /**
     * Built once per view in initReadModeDialog; readModeGroup and readModeConfirm live inside its
     * content view.
     */
    private PopupWindow readModePopup;
    /**
     * Null until the presenter delivers items through setShareItems, so share() does nothing
     * before then; each delivery replaces the previous popup.
     */
    private PopupWindow sharePopup;
    private Dialog loadingDialog;

    private boolean loaded = false;


    @Override
    public void onResume() {
        super.onResume();
        onResumed();
        // Reapplies the stored read mode each time the screen returns, so a change made elsewhere
        // shows up here.
        updateReadModeView();
    }

    @Override
    public void onPause() {
        onPaused();
        super.onPause();
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onPaused() {
    }

    @OnClick(R.id.llSelectLanguage)
    void changeLanguage() {

    }

    @OnClick(R.id.llSelectSource)
    void turnToSelectSource() {
        // Navigation clicks use getContext(); they fire only while the view is bound, so the fragment is
        // attached.
        startActivity(new Intent(getContext(), SourceSelectActivity.class));
    }

    @OnClick(R.id.llSelectReadMode)
    void selectReadMode() {
        // Resets the radio selection to the stored mode first, so a choice the user left
        // unconfirmed last time is discarded.
        updateReadModeView();

        // Dims the window before showing; the dismiss listener set in initReadModeDialog restores
        // full alpha.
        ScreenUtils.setWindowAlpha(getActivity(), 0.4f);
        readModePopup.showAtLocation(tvReadMode, Gravity.CENTER, 0, 0);
    }

    @OnClick(R.id.llNotificationSwitch)
    void switchNotification() {
        // Flipping the switch fires its checked-change listener, which writes the new value to
        // ConstantPrefs.
        swbNotification.setChecked(!swbNotification.isChecked());
    }

    @OnClick(R.id.llClearCache)
    void clearCache() {
        presenter.showClearCacheDialog();
    }

    @OnClick(R.id.tvAccountLogout)
    void logout() {
        presenter.showLogoutDialog();
    }

    @OnClick(R.id.ivAccountAvatar)
    void turnToAccount() {
        // Avatar and name share one path, so both end in presenter.login().
        turnToSelectAccount();
    }

    @OnClick(R.id.tvAccountLoginUserName)
    void turnToSelectAccount() {
        presenter.login();
    }

    @OnClick(R.id.tvUpgrade)
    void checkUpgrade() {
        presenter.checkUpgrade();
    }

    @OnClick(R.id.tvFeedback)
    void turnToFeedback() {
        startActivity(new Intent(getContext(), FeedbackActivity.class));
    }

    @OnClick(R.id.tvRateUs)
    void turnToRate() {
        try {
            // Tries the store app's market URI first; if starting it throws, for example because
            // nothing handles that scheme, the web listing for the same package is opened instead,
            // and a second failure is only logged.
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @OnClick(R.id.tvShare)
    void share() {
        // sharePopup exists only after setShareItems has run.
        if (sharePopup != null) {
            Rect visibleFrame = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            // The y offset lifts the bottom-anchored popup by the strip of the decor view outside
            // the visible frame; with a decor height of 1920 and a visible bottom of 1794 it sits
            // 126 px up.
            int windowHeight = getActivity().getWindow().getDecorView().getHeight();

            sharePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, (windowHeight - visibleFrame.bottom));

            // Dimmed after showing here, unlike selectReadMode; the popup's dismiss listener
            // restores alpha 1.
            ScreenUtils.setWindowAlpha(getActivity(), 0.4f);
        }
    }

    @OnClick(R.id.tvAccountAbout)
    void turnToAbout() {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account;
    }

    @Override
    protected void setupListeners() {
        // Persists every change immediately; it is attached after initViews has set the initial
        // state, so that restore is not written back.
        swbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConstantPrefs.setNotification(getContext(), isChecked);
            }
        });

        readModeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps each radio button to its stored mode: horizontal 0, vertical 1,
                // right-to-left horizontal 2. If none is checked (id -1), nothing is saved and the
                // popup stays open.
                int id = readModeGroup.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.rb_read_horizontal:
                        ConstantPrefs.setReadMode(getContext(), 0);
                        readModePopup.dismiss();
                        break;

                    case R.id.rb_read_rtl_horizontal:
                        ConstantPrefs.setReadMode(getContext(), 2);
                        readModePopup.dismiss();
                        break;

                    case R.id.rb_read_vertical:
                        ConstantPrefs.setReadMode(getContext(), 1);
                        readModePopup.dismiss();
                        break;
                }

                // Runs on every confirm so the label in the menu row matches the stored mode.
                updateReadModeView();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the presenter without filtering on requestCode.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void releasePresenter() {
        // May be called from onDestroyView() before initViews ran, so the presenter can be null.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void initViews() {
        // Passes the fragment for both constructor arguments. start() runs before loadingDialog is
        // created; showProgress and hideProgress check it for null, so a call made that early is
        // ignored.
        presenter = new AccountPresenter2(this, this);
        presenter.start();
        loadingDialog = LoadingDialog.create(getContext());
        // Sets the stored state without raising a change event; the listener is attached later, in
        // setupListeners.
        swbNotification.setCheckedImmediatelyNoEvent(ConstantPrefs.getNotification(getContext()));
        // Must run here, before setupListeners, because that method attaches a listener to
        // readModeConfirm, which this creates.
        initReadModeDialog();
    }

    private void initReadModeDialog() {
        View readModePopupView = View.inflate(getContext(), R.layout.layout_account_read_setting, null);
        readModeGroup = (RadioGroup) readModePopupView.findViewById(R.id.rg_reading_mode);
        readModeConfirm = (TextView) readModePopupView.findViewById(R.id.tv_read_mode_confirm);

        TypefaceUtils.TYPEFACE.applyTo((RadioButton) readModePopupView.findViewById(R.id.rb_read_horizontal));
        TypefaceUtils.TYPEFACE.applyTo((RadioButton) readModePopupView.findViewById(R.id.rb_read_rtl_horizontal));
        TypefaceUtils.TYPEFACE.applyTo((RadioButton) readModePopupView.findViewById(R.id.rb_read_vertical));


        // A fixed 320 dp width, converted to pixels for the current density; the height wraps the
        // content.
        int width = CommUtils.dpToPx(getContext(), 320f);
        // Focusable (last argument true). With outside touch enabled and the empty background
        // drawable set below, tapping outside dismisses it.
        readModePopup = new PopupWindow(readModePopupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        readModePopup.setTouchable(true);
        readModePopup.setOutsideTouchable(true);
        readModePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        readModePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.4 alpha set in selectReadMode, however the popup closes.
                ScreenUtils.setWindowAlpha(getActivity(), 1f);
            }
        });
    }

    private void updateReadModeView() {
        // A stored value other than 0, 1 or 2 matches no case and leaves the group and label as
        // they were.
        switch (ConstantPrefs.getReadMode(getContext())) {
            case 0:
                readModeGroup.check(R.id.rb_read_horizontal);
                tvReadMode.setText(R.string.label_horizontal);
                break;

            case 1:
                readModeGroup.check(R.id.rb_read_vertical);
                tvReadMode.setText(R.string.label_vertical);
                break;

            case 2:
                readModeGroup.check(R.id.rb_read_rtl_horizontal);
                tvReadMode.setText(R.string.label_rtl_horizontal);
                break;
        }
    }

    @Override
    public void scrollToTop() {
        // mScrollView is null after unbind, so a call that arrives after the view is gone does
        // nothing.
        if (mScrollView != null){
            mScrollView.smoothScrollTo(0,0);
        }
    }

    @Override
    public void setAccount(String name, Uri avatar) {
        // A null or empty name means signed out: the name view becomes an outlined login button
        // with 16 dp side padding, the avatar is cleared, and the logout row and its divider are
        // hidden. Otherwise the name is shown plainly, the avatar is loaded and logout is shown.
        if (TextUtils.isEmpty(name)) {
            tvAccountLoginUserName.setText(R.string.account_login);
            tvAccountLoginUserName.setBackgroundResource(R.drawable.round_white_stroke);
            int padding = CommUtils.dpToPx(getContext(), 16f);
            tvAccountLoginUserName.setPadding(padding, 0, padding, 0);
            ivAccountAvatar.setImageURI("");
            tvAccountLogout.setVisibility(View.GONE);
            ivDiverWithLogout.setVisibility(View.GONE);
        } else {
            tvAccountLoginUserName.setText(name);
            tvAccountLoginUserName.setBackgroundResource(R.color.transparent);
            tvAccountLoginUserName.setPadding(0, 0, 0, 0);
            ivAccountAvatar.setImageURI(avatar);
            tvAccountLogout.setVisibility(View.VISIBLE);
            ivDiverWithLogout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSourceName(String sourceName) {
        tvSourceName.setText(sourceName);
    }

    @Override
    public void showProgress() {
        // loadingDialog is null before initViews.
        if (loadingDialog != null){
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Dismisses only when showing, so repeated hides are harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setShareItems(List<LauncherItem> items) {
        // Builds a fresh view and popup on each call; an earlier sharePopup is replaced, not
        // reused.
        View sharePopupView = View.inflate(getContext(), R.layout.layout_share_view, null);
        GridView shareMenu = (GridView) sharePopupView.findViewById(R.id.gv_share);
        TextView cancel = (TextView) sharePopupView.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
            }
        });

        sharePopup = new PopupWindow(sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setTouchable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sharePopup.setAnimationStyle(R.style.popup_window_bottom_anim);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.setWindowAlpha(getActivity(), 1f);
            }
        });

        // Final so the item listener can ask it for the clicked entry.
        final ShareAdapter shareAdapter = new ShareAdapter(getContext(), items);
        shareMenu.setAdapter(shareAdapter);
        shareMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LauncherItem item = shareAdapter.getShareItem(position);
                // Entries with an intent are launched directly, and a failure is only logged.
                // Without one, the last position copies the share URL to the clipboard and shows a
                // toast, and any other intent-less position shares the content text followed by
                // the URL.
                if (item.getIntent() != null){
                    try {
                        startActivity(item.getIntent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (position == shareAdapter.getCount() - 1){
                        CommUtils.copyToClipboard(getContext(), getString(R.string.share_url));
                        ToastUtils.showToastById(getContext(), R.string.account_share_copy_success);
                    } else {
                        ShareUtils.shareText(getContext(), getString(R.string.share_content) + getString(R.string.share_url));
                    }
                }

                // Every item click closes the popup, which restores window alpha through its
                // dismiss listener.
                if (sharePopup != null){
                    sharePopup.dismiss();
                }
            }
        });
    }
}
