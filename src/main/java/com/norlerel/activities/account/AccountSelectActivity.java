/*
 * Account selection screen that hands Facebook and Google sign-in to a SocialLoginHandler.
 * initData creates and initialises the handler. It then receives every activity result and has its
 * trackers stopped in cleanup. The click handlers, onActivityResult and cleanup all need initData
 * to have run first.
 */
package com.norlerel.activities.account;

import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;

public class AccountSelectActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    private AccountLoginHandler presenter;

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.llFacebookAccount)
    void loginByFacebook() {
        presenter.loginByFacebook();
    }

    @OnClick(R.id.llGoogleAccount)
    void loginByGoogle() {
        presenter.loginByGoogle();
    }


    @Override
    protected void initData() {
        tvTitle.setText(R.string.account_select_title);
        presenter = new SocialLoginHandler(this);
        presenter.init();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the handler after super, so the handler can complete a pending
        // Facebook or Google sign-in.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_select;
    }

    @Override
    protected void cleanup() {
        presenter.stopTracking();
    }
}
