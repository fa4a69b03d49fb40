package com.norlerel.activities.account;

import android.view.View;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;

/**
 * The "contribute" screen opened from the contribution history, with no extras: a title bar with
 * back.
 */
public class ContributeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contribute;
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.contribute);
        findViewById(R.id.ivTitleLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void cleanup() {

    }
}
