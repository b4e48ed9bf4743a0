/*
 * Shows a web page with the JSListener bridge and an optional share button. initData reads the
 * four share extras, decides whether the right button is visible, sets up the WebView, registers
 * mJSListener under JSListener.EXPOSE_NAME and loads "loadUrl". Links with schemes other than
 * http, https and file are handed to the system, and a tap on share forwards the non-empty fields
 * to ShareActivity. onDestroy releases the listener and then destroys the WebView.
 */
package com.galnera.zeroshop.activity.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ShareActivity;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.js.JSListener;
import com.bravorix.fast.view.ViewInject;

/**
 * 网页
 * Shows the page given as "loadUrl" with the JS bridge. When the caller passes share fields
 * (share_title, share_content, share_url, share_icon) the right button shares them. Back steps
 * through the page history first.
 */
public class WebViewOnlineActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvRight;
    @ViewInject(id = R.id.webview)
    private WebView mWebView;

    /**
     * Created in initData and used again in onDestroy, which depends on initData having run.
     */
    private JSListener mJSListener;
    private String shareTitle, shareContent, shareUrl, shareIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_online);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initData() {
        mTvLeft.setText("返回");
        mTvRight.setText("分享");
        Intent intent = getIntent();
        shareTitle = intent.getStringExtra("share_title");
        shareContent = intent.getStringExtra("share_content");
        shareUrl = intent.getStringExtra("share_url");
        shareIcon = intent.getStringExtra("share_icon");
        // The share button shows only for pages the caller gave a share link or title for.
        mTvRight.setVisibility(TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(shareTitle) ? View.INVISIBLE : View.VISIBLE);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mJSListener = new JSListener(mActivity, mWebView);
        mWebView.addJavascriptInterface(mJSListener, JSListener.EXPOSE_NAME);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTvCentre.setText(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also matches https. Returning false lets the WebView load
                // these URLs itself.
                if (url.startsWith("http") || url.startsWith("file")) {
                    return false;
                }
                // Other schemes belong to outside apps.
                try {
                    // e.g. a tel: or mailto: link opens whichever app handles that scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // true stops the WebView from loading the URL, whether or not an outside app
                // opened it.
                return true;
            }
        });
        mWebView.loadUrl(intent.getStringExtra("loadUrl"));
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        } else if (v == mTvRight) {
            // Fields the page left empty keep ShareActivity's defaults (its text, link and the app icon).
            Intent intent = new Intent(mActivity, ShareActivity.class);
            // The extra keys are renamed on the way: share_content becomes shareText and
            // share_icon becomes shareBitmap.
            if (!TextUtils.isEmpty(shareTitle)) intent.putExtra("shareTitle", shareTitle);
            if (!TextUtils.isEmpty(shareContent)) intent.putExtra("shareText", shareContent);
            if (!TextUtils.isEmpty(shareUrl)) intent.putExtra("shareUrl", shareUrl);
            if (!TextUtils.isEmpty(shareIcon)) intent.putExtra("shareBitmap", shareIcon);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is released before the WebView it was built with is destroyed.
        mJSListener.onDestory();
        mWebView.destroy();
        super.onDestroy();
    }
}
