/*
 * Hosts a points-mall web page in a WebView and forwards the page's script calls to app code.
 * initData colours the title bar from the intent, turns on JavaScript and DOM storage, registers a
 * CreditBridge under EXPOSE_NAME, mirrors each page title into the bar and loads "url". Each
 * bridge method posts a runnable to the UI thread, and that runnable calls the matching method of
 * the static creditsListener if one is set when it runs. Back walks the WebView history before
 * leaving the screen.
 */
package com.galnera.zeroshop.activity.duiba;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 积分商城
 * Shows the points-mall page "url" with the bar in "navColor" and its text in "titleColor". The
 * page asks the app for things through the JS object EXPOSE_NAME (share, login, copyCode,
 * localRefresh); each request is handed to the static creditsListener, which the opener sets.
 */
public class CreditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Global name through which page scripts reach the bridge, e.g. creditApp.login().
     */
    public static final String EXPOSE_NAME = "creditApp";

    /** Read when the page asks, so an opener may set it just after starting this screen. */
    public static CreditsListener creditsListener;

    @ViewInject(id = R.id.layout_title)
    private LinearLayout layout_title;
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(id = R.id.webview)
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initData() {
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        String navColor = getIntent().getStringExtra("navColor");
        String titleColor = getIntent().getStringExtra("titleColor");
        if (!TextUtils.isEmpty(navColor)) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for text it cannot parse.
            layout_title.setBackgroundColor(Color.parseColor(navColor));
        }
        if (!TextUtils.isEmpty(titleColor)) {
            // Only the back text and the title take titleColor; the right view is hidden anyway.
            mTvLeft.setTextColor(Color.parseColor(titleColor));
            mTvCentre.setTextColor(Color.parseColor(titleColor));
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Registered before loadUrl, because WebView exposes an added object only to pages loaded
        // after the call.
        mWebView.addJavascriptInterface(new CreditBridge(), EXPOSE_NAME);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The bar follows the title of each page loaded, including pages reached through
                // links.
                mTvCentre.setText(title);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one page step; only when no history is left does the screen
        // close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * What the page may call. JS calls arrive off the UI thread, so each is passed on from the UI
     * thread; with no listener set they are ignored.
     */
    public class CreditBridge {

        @JavascriptInterface
        public void share(final String shareUrl, final String thumbnail, final String title, final String subtitle) {
            // The four strings are captured as finals and passed on unchanged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) {
                        creditsListener.onShareClick(mWebView, shareUrl, thumbnail, title, subtitle);
                    }
                }
            });
        }

        @JavascriptInterface
        public void login() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) {
                        // The URL is read when the runnable runs on the UI thread, not at the
                        // moment the script called.
                        creditsListener.onLoginClick(mWebView, mWebView.getUrl());
                    }
                }
            });
        }

        @JavascriptInterface
        public void copyCode(final String code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) {
                        // The code text goes to the listener as the page sent it; nothing is
                        // copied here.
                        creditsListener.onCopyCode(mWebView, code);
                    }
                }
            });
        }

        @JavascriptInterface
        public void localRefresh(final String credits) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) {
                        // The credits value stays a string; any parsing is left to the listener.
                        creditsListener.onLocalRefresh(mWebView, credits);
                    }
                }
            });
        }
    }

    /**
     * Every callback also receives this screen's WebView, so the listener can act on the page that
     * made the call.
     */
    public interface CreditsListener {
        void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

        void onLoginClick(WebView webView, String currentUrl);

        void onCopyCode(WebView webView, String code);

        void onLocalRefresh(WebView webView, String credits);
    }
}
