package com.norlerel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norlerel.utils.http.BookApi;

/**
 * Base for fragments whose layout is bound with ButterKnife; subclasses supply the layout id, view
 * setup and presenter release.
 */
public abstract class BaseFragment extends Fragment {
    private BookApi bookApi;
    private boolean viewDestroyed = false;
    private boolean paused = false;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        viewDestroyed = false;
        return view;
    }

    public boolean isViewDestroyed() {
        // Also true while isRemoving() reports true, so callers can skip view work before the onViewCreated
        // flag is reset or after it is set in onDestroyView().
        return viewDestroyed || isRemoving();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onDestroyView() {
        // Set before unbinding so any callback reached during release already sees the view as
        // gone.
        viewDestroyed = true;
        releasePresenter();
        // unbind() throws if called twice, so onDestroyView() must run at most once per onCreateView.
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * 释放所有的对象
     */
    protected abstract void releasePresenter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched here rather than in the constructor because getContext() needs the fragment to be
        // attached.
        bookApi = BookApi.getInstance(getContext());
        // initViews runs before setupListeners so listeners can reference objects created in
        // initViews.
        initViews();
        setupListeners();
        onViewReady();
    }

    /**
     * Runs after initViews and setupListeners, so what initViews creates already exists.
     */
    protected void onViewReady() {
    }

    public boolean isDestroyedOrDetached() {
        return isViewDestroyed() || isDetached();
    }

    /**
     * Hooks for a host that shows and hides its fragments.
     */
    public void onFragmentShow() {
    }

    public void onFragmentHide() {
    }

    public void onResumed() {

    }

    public void onPaused() {

    }

    protected void setupListeners() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public abstract void scrollToTop();

    protected BookApi getBookApi() {
        return bookApi;
    }
}
