/*
 * Gives each subclass screen one fixed setup and teardown order. onCreate inflates the layout from
 * getLayoutId, binds annotated views, then calls initView, initData and onPostInit, so those hooks
 * can already use bound views. Pause and resume keep the paused flag and the shared
 * AppPaths.foreground field in step. onDestroy marks the screen destroyed, then runs release and
 * cleanup.
 */
package com.norlerel.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norlerel.utils.AppPaths;

public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;
    private boolean destroyed = false;
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the views are looked up in the layout that
        // was just inflated.
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
        onPostInit();
        destroyed = false;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        AppPaths.foreground = true;
    }

    @Override
    protected void onPause() {
        paused = true;
        AppPaths.foreground = false;
        super.onPause();
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        release();
        cleanup();
        // Unbinding comes after release and cleanup so those hooks can still use bound views.
        // Afterwards the bound fields are null.
        unbinder.unbind();
        super.onDestroy();
    }

    protected abstract int getLayoutId();
    protected void initView() {}
    protected void initData() {}
    protected void release() {}
    protected void cleanup() {}

    protected void onPostInit() {

    }

    public Unbinder getUnbinder() {
        return unbinder;
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }
}
