/*
 * Shows the about screen. It fills the title and a version line built from the app's version name,
 * closes the screen from the back icon, and opens TeamsServiceActivity from the team-service link.
 */
package com.norlerel.activities.account;

import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.utils.DeviceInfo;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.tvVersion)
    TextView tvVersion;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_team_service)
    void turnToService() {
        startActivity(new Intent(this, TeamsServiceActivity.class));
    }

    @Override
    protected void initData() {
        // The version name is passed as the format argument of the about_version string resource.
        tvVersion.setText(getString(R.string.about_version, DeviceInfo.getVersionName(this)));
        tvTitle.setText(R.string.about_title);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void cleanup() {

    }
}
