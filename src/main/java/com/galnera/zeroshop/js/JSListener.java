/*
 * Serves as the object a WebView's JavaScript calls into, through the @JavascriptInterface methods
 * for alerts, clipboard copy and native sharing. It calls back into the page by loading
 * "javascript:" URLs through nativeCallWebView. The constructor registers two receivers: one on
 * the context for share-success broadcasts, and one through LocalBroadcastManager for
 * native-to-page requests. onDestory must be called to unregister them. htmlCallNativeShare stores
 * the page's callback name in callHtmlMethod, and the share listener reads that field once a share
 * completes.
 */
package com.galnera.zeroshop.js;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.utils.BitmapUtils;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.FileUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.galnera.zeroshop.utils.ShareUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bravorix.fast.utils.LUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * JS监听
 */
public class JSListener {
    public static final String API_ACTION = "com.galnera.api.action";
    /**
     * Registered with LocalBroadcastManager, so it only receives broadcasts sent inside this
     * process with the action NativeCallHtmlMentodBroadcastReceiverString.
     */
    private  NativeCallHtmlMentodBroadcastReceiver nativeCallHtmlReceiver;
    public static final String NativeCallHtmlMentodBroadcastReceiverString="com.native.callhtml";

    protected Context mContext;
    public WebView mWebView;
    /**
     * Holds the image used by the current share. This is a URL starting with "http", a local file
     * path, or the default webShare.jpg path that is filled in when the page passes no image.
     */
    public String mShareImageUrl;
    /**
     * Starts as the app icon and is replaced by a downloaded or decoded image. For file-based
     * shares it stays null if that decoding fails.
     */
    public Bitmap shareBitmap;

    /**
     * Each instance registers its own pair of receivers. The share receiver goes through
     * context.registerReceiver, so it is not limited to in-process senders the way the local one
     * is.
     */
    public JSListener(Context context, WebView webview) {
        mContext = context;
        mWebView = webview;
        shareBitmap= BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_app);
        //掉JAVA方法实现分享后掉动JS函数
         shareSucessfulBroadCastReceiver=new ShareSucessfulBroadCastReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction(ShareSucessfulBroadCastReceiver.ACTION);
        context.registerReceiver(shareSucessfulBroadCastReceiver, filter);

        nativeCallHtmlReceiver=new NativeCallHtmlMentodBroadcastReceiver();
        IntentFilter filterNativeCallHtmlreceiver=new IntentFilter();
        filterNativeCallHtmlreceiver.addAction(NativeCallHtmlMentodBroadcastReceiverString);
        LocalBroadcastManager.getInstance(context).registerReceiver(nativeCallHtmlReceiver, filterNativeCallHtmlreceiver);

    }

    @JavascriptInterface
    public void alert(String message) {
       MessageUtils.alertMessageCENTER(message);
    }

    /**
     * 复制到粘贴板
     * @param copyString 要复制到内容
     */
    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void copy(String copyString){
        ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        //版本大于10
        if(CommonUtils.getSDK()>10){
            ClipData myClip=ClipData.newPlainText(null, copyString);
            cm.setPrimaryClip(myClip);
        }else{//小于11
            cm.setText(copyString);
        }
        MessageUtils.alertMessageCENTER("\u5df2\u6210\u529f\u4e3a\u60a8\u590d\u5236:"+copyString);
    }

    /**
     * HTML调用原生分享
     * @param type
     *              1 手机QQ分享
     *              2 QQ空间
     *              3 微信好友
     *              4 微信朋友圈
     * @param shareTitle  分享标题
     * @param shareUrl    分享点击后跳转的链接
     * @param shareText   分享内容
     * @param image       分享图片地址
     *                     为空时使用默认图片
     *                      http开头为网络图片，否则为本地文件路径
     * @param callHtmlMethod  分享成功后调用的JS方法
     */
    @JavascriptInterface
    public void htmlCallNativeShare(int type,String shareTitle,String shareUrl,String shareText,String image,String callHtmlMethod){
        mShareImageUrl=image;
       // onComplete reads the field callHtmlMethod, not the parameter, when the share finishes. A
       // later share call that overwrites the field therefore changes which page function gets
       // called. onError does nothing.
       IUiListener qZoneShareListener= new IUiListener() {
            @Override
            public void onCancel() {
                MessageUtils.alertMessageCENTER("\u5206\u4eab\u5df2\u53d6\u6d88");
            }
            @Override
            public void onComplete(Object response) {
                MessageUtils.alertMessageCENTER("\u5206\u4eab\u6210\u529f");
                nativeCallWebView(JSListener.this.callHtmlMethod);
            }
            @Override
            public void onError(UiError e) {
            }
        };
        //分享成功后调用回调js
        this.callHtmlMethod = callHtmlMethod;
        if (TextUtils.isEmpty(mShareImageUrl)) {
            // The icon is decoded again only when shareBitmap exists but has been recycled.
            if (shareBitmap != null && shareBitmap.isRecycled()) shareBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_app);
            mShareImageUrl=((ZeroShopApplication)mContext.getApplicationContext()).IMAGE_PATH+"/webShare.jpg";

            File file=new File(mShareImageUrl);
            // The default image file is written only if it does not exist yet. Later shares reuse
            // it.
            if(!file.exists()){
                FileUtils.createDirectory(((ZeroShopApplication)mContext.getApplicationContext()).IMAGE_PATH);
                if(null!=shareBitmap){
                    BitmapUtils.saveBitmap(shareBitmap,mShareImageUrl,100,true);
                }
            }
            if(null!=shareBitmap){
                LUtils.i("\u5206\u4eab\u56fe\u7247\u662f\u5426\u4e3a\u7a7a:" + (shareBitmap == null));
                // The type picks the target. Types 1 and 2 call sendToQQ with true or false and
                // the image file path, while 3 and 4 call shareWX with true or false and the
                // bitmap. Any other type does nothing, and the same mapping is repeated in the
                // other two branches.
                if (type == 1) {
                    ShareUtils.sendToQQ(true, mContext, shareTitle, shareUrl, shareText, mShareImageUrl, qZoneShareListener, ShareUtils.SHARE_TYPE_WEBPAGE);
                } else if (type == 3) {
                    ShareUtils.shareWX(true, mContext, shareTitle, shareUrl, shareText, shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                } else if (type == 4) {
                    ShareUtils.shareWX(false, mContext, shareTitle, shareUrl, shareText, shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                } else if (type == 2) {
                    ShareUtils.sendToQQ(false, mContext, shareTitle, shareUrl, shareText, mShareImageUrl, qZoneShareListener, ShareUtils.SHARE_TYPE_WEBPAGE);
                }
            }
        }else {
            if(mShareImageUrl.startsWith("http")){
                // The remote image is loaded through the application's image loader into a
                // throwaway ImageView. The share therefore happens later, in onLoadingComplete. A
                // failed or cancelled load only logs and never shares.
                final ImageView imageView=new ImageView(mContext);
                ((ZeroShopApplication)mContext.getApplicationContext()).getImageLoader().displayImage(mShareImageUrl, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LUtils.i("onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        LUtils.i("onLoadingFailed");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The downloaded image is scaled to 100×100 before being passed to
                        // shareWX.
                        shareBitmap=Bitmap.createScaledBitmap(loadedImage, 100, 100, true);
                        LUtils.i("\u5206\u4eab\u56fe\u7247\u662f\u5426\u4e3a\u7a7a:" + (shareBitmap == null));
                        if (type == 1) {
                            ShareUtils.sendToQQ(true, mContext, shareTitle, shareUrl, shareText, mShareImageUrl, qZoneShareListener, ShareUtils.SHARE_TYPE_WEBPAGE);
                        } else if (type == 3) {
                            ShareUtils.shareWX(true, mContext, shareTitle, shareUrl, shareText, shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                        } else if (type == 4) {
                            ShareUtils.shareWX(false, mContext, shareTitle, shareUrl, shareText, shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                        } else if (type == 2) {
                            ShareUtils.sendToQQ(false, mContext, shareTitle, shareUrl, shareText, mShareImageUrl, qZoneShareListener, ShareUtils.SHARE_TYPE_WEBPAGE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LUtils.i("onLoadingCancelled");
                    }
                });}
                else{ shareBitmap= BitmapFactory.decodeFile(mShareImageUrl);
                LUtils.i("\u5206\u4eab\u56fe\u7247\u662f\u5426\u4e3a\u7a7a:" + (shareBitmap == null));
                if (type == 1) {
                    ShareUtils.sendToQQ(true, mContext, shareTitle, shareUrl, shareText, mShareImageUrl, qZoneShareListener, ShareUtils.SHARE_TYPE_WEBPAGE);
                } else if (type == 3) {
                    ShareUtils.shareWX(true, mContext, shareTitle, shareUrl, shareText, shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                } else if (type == 4) {
                    ShareUtils.shareWX(false, mContext, shareTitle, shareUrl, shareText, shareBitmap, ShareUtils.SHARE_TYPE_WEBPAGE);
                } else if (type == 2) {
                    ShareUtils.sendToQQ(false, mContext, shareTitle, shareUrl, shareText, mShareImageUrl, qZoneShareListener, ShareUtils.SHARE_TYPE_WEBPAGE);
                }

            }

        }

    }
    /**
     * 原生主动调用html
     * @param methodName
     */
    @JavascriptInterface
    public void nativeCallWebView(String methodName){
        // methodName must be a complete JavaScript expression, such as "done('ok')". It is
        // appended to "javascript:" as it stands.
        mWebView.loadUrl("javascript:" + methodName);
    }

    /**
     * 转义后放入JS单引号字符串
     */
    private static String escapeJsString(String value){
        if(value == null){
            return null;
        }
        // Backslashes are escaped before quotes. If the order were reversed, the backslash added
        // in front of each quote would be doubled again. Example: a'b\c becomes a\'b\\c. A null
        // value is returned as null, and string concatenation then turns it into "null".
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 接收本地广播并回调网页方法
     */

    class NativeCallHtmlMentodBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            LUtils.i("\u672c\u5730\u8c03\u7528\u7f51\u9875");
            // For "getuserinfo", the callback named in the "cb" extra receives the user's id.
            // Example: cb "f" with id 5 runs f(5). With no user, the bare name "f" is evaluated
            // without being called.
            if("getuserinfo".equals(intent.getStringExtra("type"))){
                ZeroShopApplication application = (ZeroShopApplication)context.getApplicationContext();
                    if (application.getUserInfo() != null) {
                        nativeCallWebView(intent.getStringExtra("cb") + "(" + application.getUserInfo().id + ")");
                    } else {
                        nativeCallWebView("" + intent.getStringExtra("cb"));
                    }
            }
            else if("api".equals(intent.getStringExtra("type"))){
                // For "api", the "response" extra is escaped and passed as one single-quoted
                // string argument to the "cb" function.
                nativeCallWebView(intent.getStringExtra("cb") + "('" + escapeJsString(intent.getStringExtra("response"))+"')");
            }
        }
    }

    /**
     * Assigned in the constructor and unregistered in onDestory.
     */
    ShareSucessfulBroadCastReceiver shareSucessfulBroadCastReceiver;
    /**
     * 分享成功后回调网页，或先请求回调接口
     */

    class ShareSucessfulBroadCastReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.share.action";
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onReceive(final Context context, Intent intent) {
            // The default "cburl" is not empty, so the direct-callback branch runs only when an
            // empty string is stored under "cburl". A missing key goes to the request branch.
            final String cbUrl=PreferenceUtils.getInstance(context).getString("cburl", "cburl");
            if(TextUtils.isEmpty(cbUrl)){
                LUtils.i("\u5206\u4eab\u6210\u529f");
                LUtils.i("\u56de\u8c03\u5730\u5740:"+ PreferenceUtils.getInstance(context).getString("cb", "cb") + "()");
                // Without a callback URL, the stored "cb" function is called with no arguments.
                nativeCallWebView(PreferenceUtils.getInstance(context).getString("cb", "cb") + "()");
            }else {
                HashMap<String, String> map = ParamUtils.getParams((ZeroShopApplication) mContext.getApplicationContext());
                // The stored URL encodes "=" as "_" and "&" as "!". Example: "/api/add?uid_7!n_2"
                // becomes "/api/add?uid=7&n=2".
                Uri uriApi = Uri.parse(cbUrl.replaceAll("_","=").replaceAll("!","&"));
                Set<String> set = uriApi.getQueryParameterNames();
                Iterator<String> iterator = set.iterator();
                // Query parameters from the URL are added over the common request parameters,
                // replacing any value stored under the same key.
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, uriApi.getQueryParameter(key));
                }
                LUtils.i("\u8bf7\u6c42URl" + uriApi.toString().split("[?]")[0]);
                LUtils.i("\u8bf7\u6c42\u53c2\u6570" + map.toString());
                    // Only the path is sent to the request helper, and the regex gives it exactly
                    // one leading slash. Example: "api/add" becomes "/api/add", and "/api/add" is
                    // unchanged.
                    new JsonObjectRequest(context, Request.Method.POST, uriApi.getEncodedPath().replaceFirst("^/?", "/"), map) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            LUtils.i("\u8bf7\u6c42\u52a0\u6b21\u6570\u63a5\u53e3\u5931\u8d25:" + error.toString());
                            // A failed request still notifies the page, by calling the stored "cb"
                            // function with the argument 'error'.
                            nativeCallWebView(PreferenceUtils.getInstance(context).getString("cb", "cb") + "('error')");
                        }
                        public void onResponse(JSONObject response) {
                            super.onResponse(response);
                            LUtils.i("\u8bf7\u6c42\u52a0\u6b21\u6570\u63a5\u53e3:" + response.toString());
                            // A successful response is turned into JSON text, escaped, and passed
                            // to the "cb" function as one single-quoted string.
                            nativeCallWebView(PreferenceUtils.getInstance(context).getString("cb", "cb") + "('" + escapeJsString(response.toString()) + "')");
                        }
                    };
                }
            }
        }
    /**
     * Undoes both registrations made in the constructor, using the same context and the same
     * LocalBroadcastManager instance.
     */
    public void onDestory(){
        if(null!=shareSucessfulBroadCastReceiver){
            mContext.unregisterReceiver(shareSucessfulBroadCastReceiver);
        }
        if(null!=nativeCallHtmlReceiver){
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(nativeCallHtmlReceiver);
        }
    }
    public static final String EXPOSE_NAME = "colorful";
    /**
     * Name of the page function to call after a share completes. It is set by htmlCallNativeShare
     * and read by its share listener.
     */
    public String callHtmlMethod;
}
