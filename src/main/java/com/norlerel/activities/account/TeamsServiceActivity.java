/*
 * Shows a server-hosted disclaimer page in a JavaScript-enabled WebView and covers it with a
 * loading dialog while pages load. initView creates the dialog before installing the clients,
 * because onPageStarted and onPageFinished show and dismiss it, then loads the page. Links
 * followed inside the page load in this same WebView. onPause dismisses the dialog so it is not
 * left over a paused screen.
 */
package com.norlerel.activities.account;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.utils.UrlConfig;
import com.norlerel.utils.Logger;
import com.norlerel.view.LoadingDialogs;

public class TeamsServiceActivity extends BaseActivity {
    @BindView(R.id.wvService)
    WebView wvService;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    private Dialog dialog;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_teamservice;
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog!= null){
            dialog.dismiss();
        }
    }

    @Override
    protected void release() {

    }

    @Override
    protected void initView() {
        // Built first because the WebViewClient callbacks and onPause below all use it without a
        // null check, except onPause.
        dialog = LoadingDialogs.createDialog(this);
        tvTitle.setText(R.string.service_title);
        wvService.getSettings().setJavaScriptEnabled(true);

        wvService.setWebChromeClient(new WebChromeClient(){

            @Override
            public final void onReceivedTitle(WebView view, String title) {
                Logger.debug("TeamsServiceActivity", "onReceivedTitle title  = " + title);
            }
        });
        wvService.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.debug("TeamsServiceActivity", "onLoadResource url = " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("TeamsServiceActivity", "onPageStarted");
                super.onPageStarted(view, url, favicon);
                dialog.show();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("TeamsServiceActivity", "onPageFinished  url = " + url);
                dialog.dismiss();

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Logger.debug("TeamsServiceActivity", "onreceivehttpError");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.debug("TeamsServiceActivity", "onreceivehttpError");
            }
        });
        // Shown right away so the dialog is already up before the first onPageStarted arrives.
        dialog.show();
        // The path has no leading slash, so BASE_URL is expected to end with one.
        wvService.loadUrl(UrlConfig.baseUrl + "api/disclaimer/index");

    }
}
