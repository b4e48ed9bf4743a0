/*
 * Routes an incoming link by its "type" query parameter to a screen, a share or a server call,
 * then closes itself. All routing runs in onResume from the intent's data Uri, so it repeats on
 * every resume. If no other screen is open, the welcome screen is started first. Share types load
 * an image, send a WeChat web-page share and finish inside the image callbacks. The "api" type
 * POSTs to a path taken from "cburl" and returns the JSON, or "error", to the web page by local
 * broadcast.
 */
package com.galnera.zeroshop.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.galnera.zeroshop.utils.ShareUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bravorix.fast.utils.LUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * 跳转控制页
 */
public class ControlActiivity extends BaseActivity {
    /**
     * Kept as fields so the anonymous image and request callbacks can read query parameters from
     * uri after onResume has returned.
     */
    Intent intent;
    /**
     * Set only by the share callbacks and recycled in onDestroy.
     */
    Bitmap shareBitmap;
    Uri uri;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    /**
     * Routing lives here rather than in onCreate or initData, so a resume with the same intent
     * dispatches again.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        super.onResume();
        LUtils.i("mApplication.mScreenManager.getSize():", mApplication.mScreenManager.getSize() + "");
        // With fewer than two entries in the screen manager this link opened the app cold, so the
        // welcome screen is started under the routed one.
        if (mApplication.mScreenManager.getSize() < 2) {
            startActivity(new Intent(ControlActiivity.this, WelcomeActivity.class));
        }
        intent = getIntent();
        uri = intent.getData();
        // With no data Uri, or a type that matches no branch, nothing finishes the activity and it
        // stays open.
        if (uri != null) {
            /** 按 type 参数分发 */
            if ("ghid".equals(uri.getQueryParameter("type"))) {
                LUtils.i("即将打开指定商品");
                Intent intentOut = new Intent(ControlActiivity.this, ShopDetailActivity.class);
                try {//id 缺失或不是数字时不打开
                    // A missing "id" gives null, and Long.parseLong(null) also throws
                    // NumberFormatException, so both cases end in the catch; finish runs either
                    // way.
                    intentOut.putExtra("id", Long.parseLong(uri.getQueryParameter("id")));
                    startActivity(intentOut);
                } catch (NumberFormatException e) {
                    LUtils.i("链接的 id 无效");
                }
                finish();
            } else if ("gid".equals(uri.getQueryParameter("type"))) {//打开新商品
                LUtils.i("即将打开最新商品");
                Intent intentOut = new Intent(ControlActiivity.this, ShopDetailActivity.class);
                // The only difference from the "ghid" branch is this type extra of 1 passed to the
                // detail screen.
                intentOut.putExtra("type", 1);
                try {//id 缺失或不是数字时不打开
                    intentOut.putExtra("id", Long.parseLong(uri.getQueryParameter("id")));
                    startActivity(intentOut);
                } catch (NumberFormatException e) {
                    LUtils.i("链接的 id 无效");
                }
                finish();
            } else if ("sid".equals(uri.getQueryParameter("type"))) {//打开晒单详情
                Intent intentOut = new Intent(ControlActiivity.this, ShowPrizeDetailActivity.class);
                try {//id 缺失或不是数字时不打开
                    // The show-prize screen reads the id under the key "countId", not "id".
                    intentOut.putExtra("countId", Long.parseLong(uri.getQueryParameter("id")));
                    startActivity(intentOut);
                } catch (NumberFormatException e) {
                    LUtils.i("链接的 id 无效");
                }
                finish();
            } else if ("wxkf".equals(uri.getQueryParameter("type"))) {//打开微信关注页
                Intent intentOut = new Intent(ControlActiivity.this, AttentionWXActivity.class);
                startActivity(intentOut);
                finish();
            } else if ("getuserinfo".equals(uri.getQueryParameter("type"))) {//网页获取个人数据，未登录时先打开登录页
                LUtils.i("网页获取用户信息:");
                // Opening login does not wait: the broadcast below is sent at once whether or not
                // the user is logged in.
                if (mApplication.getUserInfo() == null) {
                    IntentUtils.Login(mActivity);
                }
                // "cb" is echoed back so the receiver of "com.native.callhtml" can tell which page
                // callback the reply belongs to.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent().
                        setAction("com.native.callhtml")
                        .putExtra("cb", uri.getQueryParameter("cb"))
                        .putExtra("type", uri.getQueryParameter("type")));
                finish();
            } else if ("home".equals(uri.getQueryParameter("type"))) {//打开首页
                mApplication.mScreenManager.popAllActivityExceptOne(HomeActivity.class);
                finish();
            } else if ("share".equals(uri.getQueryParameter("type"))) {//网页分享
                PreferenceUtils.getInstance(mActivity).saveString("cb", uri.getQueryParameter("cb"));
                // "share" clears "cburl" so a value saved by an earlier "shareapi" link is not
                // read for this share.
                PreferenceUtils.getInstance(mActivity).saveString("cburl", "");
                // The ImageView exists only as a display target; the activity finishes in the
                // callbacks, so it stays open until the image load ends.
                ImageView iv = new ImageView(mActivity);
                ((ZeroShopApplication) mActivity.getApplicationContext()).getImageLoader().displayImage(uri.getQueryParameter("img"), iv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LUtils.i("onLoadingStarted");
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        LUtils.i("onLoadingFailed");
                        LUtils.i("onLoadingCancelled");
                        // On a failed load the app icon is shared instead, so a share still goes
                        // out without the remote image.
                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_app);
                        LUtils.i("分享图片是否为空:" + (shareBitmap == null));
                        ShareUtils.shareWX(true, mActivity, uri.getQueryParameter("title"), uri.getQueryParameter("url"), uri.getQueryParameter("detail"), shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                        ControlActiivity.this.finish();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        LUtils.i("分享图片是否为空:" + (shareBitmap == null));
                        // The loaded image is scaled to a fixed 100 by 100 with filtering, so its
                        // aspect ratio is not kept.
                        shareBitmap = Bitmap.createScaledBitmap(loadedImage, 100, 100, true);
                        ShareUtils.shareWX(true, mActivity, uri.getQueryParameter("title"), uri.getQueryParameter("url"), uri.getQueryParameter("detail"), shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                        ControlActiivity.this.finish();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LUtils.i("onLoadingCancelled");
                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_app);
                        LUtils.i("分享图片是否为空:" + (shareBitmap == null));
                        ShareUtils.shareWX(true, mActivity, uri.getQueryParameter("title"), uri.getQueryParameter("url"), uri.getQueryParameter("detail"), shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                        ControlActiivity.this.finish();
                    }
                });

            } else if ("shareapi".equals(uri.getQueryParameter("type"))) {//网页分享
                PreferenceUtils.getInstance(mActivity).saveString("cb", uri.getQueryParameter("cb"));
                // Same flow as "share" except that the link's "cburl" is stored instead of being
                // cleared.
                PreferenceUtils.getInstance(mActivity).saveString("cburl", uri.getQueryParameter("cburl"));
                ImageView iv = new ImageView(mActivity);
                ((ZeroShopApplication) mActivity.getApplicationContext()).getImageLoader().displayImage(uri.getQueryParameter("img"), iv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LUtils.i("onLoadingStarted");
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        LUtils.i("onLoadingFailed");
                        LUtils.i("onLoadingCancelled");
                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_app);
                        LUtils.i("分享图片是否为空:" + (shareBitmap == null));
                        ShareUtils.shareWX(true, mActivity, uri.getQueryParameter("title"), uri.getQueryParameter("url"), uri.getQueryParameter("detail"), shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                        ControlActiivity.this.finish();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        LUtils.i("分享图片是否为空:" + (shareBitmap == null));
                        shareBitmap = Bitmap.createScaledBitmap(loadedImage, 100, 100, true);
                        ShareUtils.shareWX(true, mActivity, uri.getQueryParameter("title"), uri.getQueryParameter("url"), uri.getQueryParameter("detail"), shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                        ControlActiivity.this.finish();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LUtils.i("onLoadingCancelled");
                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_app);
                        LUtils.i("分享图片是否为空:" + (shareBitmap == null));
                        ShareUtils.shareWX(true, mActivity, uri.getQueryParameter("title"), uri.getQueryParameter("url"), uri.getQueryParameter("detail"), shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                        ControlActiivity.this.finish();
                    }
                });
            } else if ("api".equals(uri.getQueryParameter("type")) && uri.getQueryParameter("cburl") == null) {//没有回调地址
                finish();
            } else if ("api".equals(uri.getQueryParameter("type"))) {//网页调用
                // Starts from the app's common request parameters; the callback's own query values
                // are added on top.
                HashMap<String, String> map = ParamUtils.getParams(mApplication);
                // cburl 中以 "_" 代替 "="、以 "!" 代替 "&"；只取其路径，并以 "/" 开头，请求只发往本应用的服务器 (HOST)
                Uri cbUri = Uri.parse(uri.getQueryParameter("cburl").replaceAll("_", "=").replaceAll("!", "&"));
                final Set<String> names = cbUri.getQueryParameterNames();
                // Map.put replaces values, so a callback parameter with the same name as a common
                // parameter wins.
                for (Iterator<String> iterator = names.iterator(); iterator.hasNext(); ) {
                    String next = iterator.next();
                   map.put(next,cbUri.getQueryParameter(next));
                }
                // The anchored pattern adds a leading slash only when missing: "user/info" and
                // "/user/info" both become "/user/info".
                new JsonObjectRequest(mActivity, Request.Method.POST, cbUri.getEncodedPath().replaceFirst("^/?", "/"), map) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors reply with the literal "error" so the page can tell failure from
                        // a JSON body.
                        Intent reply = new Intent();
                        reply.putExtra("response","error");
                        reply.putExtra("cb", uri.getQueryParameter("cb"));
                        reply.putExtra("type", uri.getQueryParameter("type"));
                        reply.setAction("com.native.callhtml");
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(reply);
                        ControlActiivity.this.finish();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Intent reply = new Intent();
                        reply.putExtra("response", response.toString());
                        reply.putExtra("cb", uri.getQueryParameter("cb"));
                        reply.putExtra("type", uri.getQueryParameter("type"));
                        reply.setAction("com.native.callhtml");
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(reply);
                        ControlActiivity.this.finish();
                    }
                };
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only here, after the share has been handed off and the activity
        // is gone.
        if (null != shareBitmap) {
            shareBitmap.recycle();
        }
    }
}
