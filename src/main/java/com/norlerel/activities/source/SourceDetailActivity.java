/*
 * Shows one source's description, website and a numeric remark, all taken from the intent that
 * newIntent builds; the title-bar left icon closes the screen. If no description arrives, an error
 * toast is shown and the screen finishes.
 */
package com.norlerel.activities.source;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.utils.ToastUtils;

public class SourceDetailActivity extends BaseActivity {

    @BindView(R.id.tvSourceDetailDescription)
    TextView tvSourceDetailDescription;

    @BindView(R.id.tvSourceDetailWebsite)
    TextView tvSourceDetailWebsite;

    @BindView(R.id.tvSourceDetailRemark)
    TextView tvSourceDetailRemark;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Defaults that stay in place only when the activity has no intent.
     */
    private String description = "";
    private String website = "";
    private long remark = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_source_detail;
    }

    /**
     * The extra keys here must match those read in initData, and remark is put as a long so
     * getLongExtra finds it.
     */
    public static Intent newIntent(Context context, String description, String website, long remark) {
        Intent intent = new Intent(context, SourceDetailActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("website", website);
        intent.putExtra("remark", remark);
        return intent;
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null for an absent key, which replaces the "" default;
            // TextUtils.isEmpty treats null as empty.
            description = intent.getStringExtra("description");
            website = intent.getStringExtra("website");
            remark = intent.getLongExtra("remark", 0);
        }

        if (TextUtils.isEmpty(description)) {
            ToastUtils.showToastById(this, R.string.error_load_data);
            // finish does not stop this method, so the views below are still filled before the
            // screen closes.
            finish();
        }

        tvTitle.setText(R.string.source_detail_title);
        tvSourceDetailDescription.setText(description);
        // The remark number is formatted into the remark string, so 42 shows as that string with
        // 42.
        tvSourceDetailRemark.setText(getString(R.string.remark, remark));
        tvSourceDetailWebsite.setText(website);

    }

    @Override
    protected void cleanup() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
