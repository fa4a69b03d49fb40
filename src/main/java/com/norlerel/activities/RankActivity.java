/*
 * Hosts a RankFragment in the fl_rank container under a title bar showing the rank title. The back
 * arrow finishes the screen.
 */
package com.norlerel.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.fragments.mall.rank.RankFragment;

public class RankActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    private Fragment fragment;

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.rank_title);
        fragment = new RankFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is tagged with its class's simple name, so findFragmentByTag can find it
        // later.
        transaction.add(R.id.fl_rank, fragment, RankFragment.class.getSimpleName());
        transaction.show(fragment);
        // commit is asynchronous, so the fragment attaches after initData returns.
        transaction.commit();
    }

    @Override
    protected void cleanup() {

    }
}
