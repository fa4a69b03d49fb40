/*
 * Shows the user's transaction history as two swipeable tabs, recharge records and purchase
 * records, under a title bar with a back button and a feedback mail button. initView connects a
 * ViewPager to the tab strip through TransactionPagerAdapter. The adapter's positions match the
 * rechargeTab and purchaseTab constants and the order of its title array. It creates each record
 * fragment on first request and keeps it in an activity field, so later requests for that position
 * reuse it. Analytics page timing starts in initView and ends in release.
 */
package com.norlerel.activities.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.fragments.account.PurchaseRecordFragment;
import com.norlerel.fragments.account.RechargeRecordFragment;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.view.util.PagerSlidingTabStrip;

public class TransactionDetailsActivity extends BaseActivity {

    @BindView(R.id.tb_transaction)
    PagerSlidingTabStrip tbTransaction;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.vp_transaction)
    ViewPager vpTransaction;
    private PurchaseRecordFragment purchaseFragment;
    private RechargeRecordFragment rechargeFragment;

    /**
     * These are final with constant initializers, so they are compile-time constants; that is what
     * lets getItem use them as switch case labels. They must stay in the same order as
     * titleResIds.
     */
    final int rechargeTab = 0;
    final int purchaseTab = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transaction_details;
    }

    @OnClick(R.id.iv_feedback)
    void feedback() {
        Analytics.logEvent("click_mail_button", "right_pay_details");
        CommUtils.sendSimpleFeedbackEmail(this);
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.account_transactions_title);
        vpTransaction.setAdapter(new TransactionPagerAdapter(getSupportFragmentManager()));
        // There are only two pages, so a limit of 2 keeps both fragments attached instead of
        // letting the pager destroy the one off screen.
        vpTransaction.setOffscreenPageLimit(2);
        tbTransaction.setViewPager(vpTransaction);
        Analytics.onPageStart("page_pay_details");
    }

    @Override
    protected void initData() {
        super.initData();
        tbTransaction.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void release() {
        Analytics.onPageEnd("page_pay_details");
    }

    public class TransactionPagerAdapter extends FragmentPagerAdapter {

        /**
         * Index 0 is the recharge title and index 1 the purchase title. getCount is derived from
         * this array, so adding a tab means adding a title here and a matching case in getItem.
         */
        private int[] titleResIds = {R.string.transaction_recharge_title, R.string.transaction_purchase_title};

        public TransactionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited behaviour returns POSITION_UNCHANGED, so the pager never swaps out the
            // existing fragments when it is notified of a data change.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleResIds[position]);
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside the two cases leave this null; getCount keeps the pager to
            // positions 0 and 1.
            BaseFragment fragment = null;
            switch (position) {
                case rechargeTab:
                    if (rechargeFragment == null) {
                        rechargeFragment = new RechargeRecordFragment();
                    }
                    fragment = rechargeFragment;
                    break;
                case purchaseTab:
                    if (purchaseFragment == null) {
                        purchaseFragment = new PurchaseRecordFragment();
                    }
                    fragment = purchaseFragment;
                    break;
            }
            return fragment;
        }
    }

}
