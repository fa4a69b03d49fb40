/*
 * Displays a web page whose title and URL come from the launching intent, and exposes a JavaScript
 * object named Manga to that page. At each page start the WebViewClient compares the page's host
 * with the host of the starting URL, and every bridge method checks the result before acting. A
 * loading dialog covers page loads. A main-frame load error swaps the WebView for an empty view
 * that reloads when tapped. The page's own title fills the header only when no title extra was
 * given.
 */
package com.norlerel.activities;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.DeviceInfo;
import com.norlerel.utils.ToastUtils;
import com.norlerel.view.LoadingDialog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";
    private Dialog loadingDialog;

    @BindView(R.id.wv_web)
    WebView mWebView;
    //标题栏
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_empty_view)
    View mEmptyView;

    /**
     * getStringExtra returns null for a missing extra, so after initData either field may be null
     * despite these empty defaults.
     */
    private String url = "";
    private String title = "";
    /**
     * Kept for the bridge, whose methods the WebView calls on a background thread rather than the
     * UI thread.
     */
    private Context context;
    /** Set on each page start: the bridge answers only pages on the host this screen opened. */
    private volatile boolean bridgeAllowed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        context = this;
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        }
        // A null title shows as empty text, which onReceivedTitle can then fill in.
        tvTitle.setText(title);
        loadingDialog = LoadingDialog.create(this);
        initWebView();
    }

    @Override
    protected void cleanup() {
        // Runs from BaseActivity.onDestroy before the views are unbound, so mWebView is still set
        // here.
        mWebView.destroy();
    }

    @Override
    protected void onPostInit() {

    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page to call the Manga bridge at all.
        settings.setJavaScriptEnabled(true);

        // The bridge is registered before the first load, so the very first page already sees it.
        mWebView.addJavascriptInterface(new JavascriptBridge(), "Manga");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The flag is re-evaluated at every navigation. For example, a start URL on host A
                // followed by a link to host B sets it to false, and going back to host A sets it
                // to true again.
                bridgeAllowed = TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewActivity.this.url).getHost());
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Guarded because onPageFinished can fire when the dialog has already been
                // dismissed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document hides the page; failed subresources such as
                // images leave it visible.
                if (request.isForMainFrame()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The navigation stays inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same handling for the request-based variant of the callback.
                view.loadUrl(request.getUrl().toString());
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String titleText) {
                super.onReceivedTitle(view, titleText);
                // The page's title is used only when the intent supplied no title.
                if (TextUtils.isEmpty(title)) {
                    tvTitle.setText(titleText);
                }
            }
        });

        mWebView.loadUrl(url);
        // Shown right away so the dialog is already up before the first onPageStarted.
        loadingDialog.show();

    }

    @OnClick(R.id.ll_empty_view)
    void refresh() {
        // Retries the current page and shows the WebView again. A new main-frame error would hide
        // it once more.
        mWebView.reload();
        mEmptyView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    // Methods exposed to the page's JavaScript as "Manga", answered only while bridgeAllowed
    public class JavascriptBridge {
        /**
         * Puts plain text on the system clipboard under the given label.
         */
        @JavascriptInterface
        public void copy(String label, String text) {
            if (!bridgeAllowed) return;
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(label, text));
        }

        @JavascriptInterface
        public void toast(String toast) {
            if (!bridgeAllowed) return;
            ToastUtils.showToast(WebViewActivity.this, toast);
        }

        /**
         * A blocked call returns 0; otherwise the stored invitation count is returned.
         */
        @JavascriptInterface
        public int getInvitationCount() {
            if (!bridgeAllowed) return 0;
            return ConstantPrefs.getInvitationCount(WebViewActivity.this);
        }

        @JavascriptInterface
        public void submitInvitation() {
            if (!bridgeAllowed) return;
            ConstantPrefs.setInvitationClosed(WebViewActivity.this, true);
            finish();
        }

        @JavascriptInterface
        public void finishActivity() {
            if (!bridgeAllowed) return;
            finish();
        }

        /**
         * Returns the encrypted device info, or an empty string when the bridge is blocked or when
         * encryption throws one of the crypto exceptions caught below.
         */
        @JavascriptInterface
        public String getDeviceInfo() {
            if (!bridgeAllowed) return "";
            try {
                return DeviceInfo.getEncryptedInfo(context);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
