/*
 * Displays one page from the "loadUrl" extra in a WebView with JavaScript on. initData reads
 * "loadType" before setting up the WebChromeClient, which checks it to decide whether page titles
 * may replace the bar text. Type 1 fixes the title to the agreement name. Back walks the WebView
 * history before closing the screen.
 */
package com.galnera.zeroshop.activity.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 本地网页
 * Shows a plain page, local or online, given as "loadUrl"; no sharing and no JS bridge.
 * "loadType" 1 is the user agreement.
 */
public class WebViewLocationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(id = R.id.webview)
    private WebView mWebView;

    private int loadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_location);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        // Defaults to 0 when absent, which lets each page's own title show.
        loadType = getIntent().getIntExtra("loadType", 0);
        if (loadType == 1) {
            mTvCentre.setText("用户协议");
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Keeps link navigation inside this WebView instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The agreement keeps its fixed title; other pages show their own.
                if (loadType != 1) {
                    mTvCentre.setText(title);
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("loadUrl"));
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // e.g. after following two links, two back presses return to the first page and a third
        // closes the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
