/*
 * Looks up each of AccountFragment's annotated views in the inflated layout, assigns them to the
 * fragment's fields and attaches click listeners that call its handler methods. Each view that
 * carries a click handler is also kept in a private field here, because unbind must detach that
 * listener later. The constructor runs when BaseFragment binds the view, and unbind runs when the
 * view is destroyed. After unbind the fragment's view fields are null, and any further unbind
 * throws.
 */
package com.norlerel.fragments.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.view.SwitchButton;

/**
 * Binds AccountFragment's views and click handlers; unbind reverses it for BaseFragment.onDestroyView().
 */
public class AccountFragment_ViewBinding implements Unbinder {
    /**
     * Cleared at the start of unbind; a null value marks the bindings as already released.
     */
    private AccountFragment target;

    /**
     * Kept only so unbind can remove their click listeners; views with no handler are not stored
     * here.
     */
    private View avatarView;
    private View loginNameView;
    private View logoutView;
    private View upgradeView;
    private View feedbackView;
    private View rateView;
    private View shareView;
    private View aboutView;

    private View sourceView;
    private View languageView;
    private View readModeView;
    private View notificationView;
    private View cacheView;


    public AccountFragment_ViewBinding(final AccountFragment target, View source) {
        this.target = target;

        // Fails at bind time with an exception that names the description string when the id is
        // missing from the layout or the view has another type.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.sv_account, "field 'mScrollView'", ScrollView.class);

        View view;
        // A view that is both a field and a click target is found once and then cast, so one
        // lookup serves both.
        view = Utils.findRequiredView(source, R.id.ivAccountAvatar, "field 'ivAccountAvatar' and method 'turnToAccount'");
        target.ivAccountAvatar = Utils.castView(view, R.id.ivAccountAvatar, "field 'ivAccountAvatar'", SimpleDraweeView.class);
        avatarView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToAccount();
            }
        });

        view = Utils.findRequiredView(source, R.id.tvAccountLoginUserName, "field 'tvAccountLoginUserName' and method 'turnToSelectAccount'");
        target.tvAccountLoginUserName = Utils.castView(view, R.id.tvAccountLoginUserName, "field 'tvAccountLoginUserName'", TextView.class);
        loginNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToSelectAccount();
            }
        });

        target.tvSourceName = Utils.findRequiredViewAsType(source, R.id.tvSourceName, "field 'tvSourceName'", TextView.class);
        target.swbNotification = Utils.findRequiredViewAsType(source, R.id.swbNotification, "field 'swbNotification'", SwitchButton.class);

        view = Utils.findRequiredView(source, R.id.tvAccountLogout, "field 'tvAccountLogout' and method 'logout'");
        target.tvAccountLogout = Utils.castView(view, R.id.tvAccountLogout, "field 'tvAccountLogout'", TextView.class);
        logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.logout();
            }
        });
        target.tvReadMode = Utils.findRequiredViewAsType(source, R.id.tvReadMode, "field 'tvReadMode'", TextView.class);
        target.ivDiverWithLogout = Utils.findRequiredViewAsType(source, R.id.ivDiverWithLogout, "field 'ivDiverWithLogout'", ImageView.class);

        // Views bound only for a handler, like this one, have no matching field on the fragment.
        upgradeView = Utils.findRequiredView(source, R.id.tvUpgrade, "method 'checkUpgrade'");
        upgradeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkUpgrade();
            }
        });


        feedbackView = Utils.findRequiredView(source, R.id.tvFeedback, "method 'turnToFeedback'");
        feedbackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToFeedback();
            }
        });

        rateView = Utils.findRequiredView(source, R.id.tvRateUs, "method 'turnToRate'");
        rateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToRate();
            }
        });

        shareView = Utils.findRequiredView(source, R.id.tvShare, "method 'share'");
        shareView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.share();
            }
        });

        aboutView = Utils.findRequiredView(source, R.id.tvAccountAbout, "method 'turnToAbout'");
        aboutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToAbout();
            }
        });

        sourceView = Utils.findRequiredView(source, R.id.llSelectSource, "method 'turnToSelectSource'");
        sourceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToSelectSource();
            }
        });

        languageView = Utils.findRequiredView(source, R.id.llSelectLanguage, "method 'changeLanguage'");
        languageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeLanguage();
            }
        });

        readModeView = Utils.findRequiredView(source, R.id.llSelectReadMode, "method 'selectReadMode'");
        readModeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectReadMode();
            }
        });

        notificationView = Utils.findRequiredView(source, R.id.llNotificationSwitch, "method 'switchNotification'");
        notificationView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchNotification();
            }
        });

        cacheView = Utils.findRequiredView(source, R.id.llClearCache, "method 'clearCache'");
        cacheView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearCache();
            }
        });
    }

    @Override
    public void unbind() {
        AccountFragment target = this.target;
        // Because target is cleared before any field work, a second call throws instead of nulling
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Leaves the fragment holding no views once its view is destroyed; scrollToTop's null
        // check depends on this.
        target.mScrollView = null;
        target.ivAccountAvatar = null;
        target.tvAccountLoginUserName = null;
        target.tvSourceName = null;
        target.swbNotification = null;
        target.tvAccountLogout = null;
        target.tvReadMode = null;
        target.ivDiverWithLogout = null;

        // Removing each listener drops that anonymous listener's reference to the fragment, so the
        // detached views no longer keep the fragment reachable.
        avatarView.setOnClickListener(null);
        avatarView = null;

        loginNameView.setOnClickListener(null);
        loginNameView = null;

        logoutView.setOnClickListener(null);
        logoutView = null;
        upgradeView.setOnClickListener(null);
        upgradeView = null;

        feedbackView.setOnClickListener(null);
        feedbackView = null;

        rateView.setOnClickListener(null);
        rateView = null;

        shareView.setOnClickListener(null);
        shareView = null;

        aboutView.setOnClickListener(null);
        aboutView = null;

        sourceView.setOnClickListener(null);
        sourceView = null;

        languageView.setOnClickListener(null);
        languageView = null;

        readModeView.setOnClickListener(null);
        readModeView = null;

        notificationView.setOnClickListener(null);
        notificationView = null;

        cacheView.setOnClickListener(null);
        cacheView = null;
    }
}
