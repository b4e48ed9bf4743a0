/*
 * Shares content to WeChat through the WX SDK, and to QQ or Qzone through the Tencent SDK. shareWX
 * creates and registers an IWXAPI and checks that WeChat is installed and that its supported API
 * level is high enough. It then builds a WXMediaMessage whose media object depends on the share
 * type, using bmpToByteArray for thumbnails and buildTransaction for a time-based id, and sends it
 * to the session or timeline scene. sendToQQ fills a Bundle of share parameters and posts the
 * actual share call to the main thread.
 */
package com.galnera.zeroshop.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnera.zeroshop.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareUtils {

    ///////////////////////////////////////// 微信分享 /////////////////////////////////////////////////
    public static final int SHARE_TYPE_IMAGE = 1;//图片
    /**
     * shareWX has cases only for IMAGE, TEXT and WEBPAGE, so for any other type value its switch
     * sets no media object.
     */
    public static final int SHARE_TYPE_TEXT = 2;//文本
    public static final int SHARE_TYPE_MUSIC = 3;//音乐
    public static final int SHARE_TYPE_VIDEO = 4;//视频
    public static final int SHARE_TYPE_WEBPAGE = 5;//网页

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APPSECRET = "YOUR_WX_APP_SECRET";
    /**
     * Lowest getWXAppSupportAPI value that shareWX accepts; a lower value shows an upgrade message
     * instead of sharing.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * isPYQ picks the timeline scene when true and the chat session scene otherwise. shareBitmap
     * is needed for IMAGE and WEBPAGE, and it gets recycled when it is turned into the thumbnail.
     */
    public static void shareWX(boolean isPYQ,Context context, String shareTitle,String shareUrl,String shareText, Bitmap shareBitmap,int shareType){
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        if(api == null){
            api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
            api.registerApp(WX_APP_ID);
        }

        // If either check fails, a centred message is shown and nothing is sent.
        if(!api.isWXAppInstalled()){
            MessageUtils.alertMessageCENTER("您还没有安装微信");
        }else if(api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION){
            MessageUtils.alertMessageCENTER("您的微信版本太低,请升级，请升级到最新版本");
        }else {
            WXMediaMessage msg = new WXMediaMessage();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            switch (shareType){
                case SHARE_TYPE_IMAGE:
                    WXImageObject imgObj = new WXImageObject(shareBitmap);
                    msg.mediaObject = imgObj;
                    // The whole bitmap is PNG-compressed as the thumbnail, with no scaling here.
                    // The image object is created on the line above, before bmpToByteArray
                    // recycles the bitmap.
                    msg.thumbData = bmpToByteArray(shareBitmap, true);  // 设置缩略图
                    req.transaction = buildTransaction("img");
                    break;
                case SHARE_TYPE_WEBPAGE:
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    msg.mediaObject = webpage;
                    msg.title = shareTitle;
                    msg.description = shareText;
                    msg.thumbData = bmpToByteArray(shareBitmap, true);
                    req.transaction = buildTransaction("webpage");
                    break;
                case SHARE_TYPE_TEXT:
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = shareText;
                    msg.mediaObject = textObj;
                    // The TEXT case never touches shareBitmap, so it may be null for this type.
                    msg.description = shareText;
                    req.transaction = buildTransaction("text");
                    break;
            }
            req.message = msg;
            req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    /**
     * Compresses the bitmap to PNG at quality 100 in memory and returns the bytes. When
     * needRecycle is true the bitmap is recycled right after compressing, so callers must not use
     * it again. The bytes are copied out before the stream is closed, and a close failure is only
     * printed.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String buildTransaction(final String type) {
        // Prefixes the current time in milliseconds with the type: "img" at time 1234 ms gives
        // "img1234". A null type yields just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

///////////////////////////////////////////////////// QQ分享 /////////////////////////////////////////////


    public static void sendToQQ(final boolean isQzone,final Context context, final String shareTitle,final String shareUrl,final String shareText, final
    String shareImageUrl, final IUiListener qZoneShareListener, final int type) {
        // A new Tencent instance is created on every call, using the app id from the QQ_APP_ID
        // string resource.
        String qqAppId = context.getString(R.string.QQ_APP_ID);
        final Tencent mTencent = Tencent.createInstance(qqAppId, context);
        final Bundle params = new Bundle();
        // The same fixed req_type and cflag values are sent with every share, and title and
        // summary go in as given.
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareText);
        params.putInt("cflag", 0);

        // targetUrl is added only when StringUtil.isNotEmpty accepts shareUrl; otherwise the
        // Bundle has no such key.
        if(StringUtil.isNotEmpty(shareUrl)) {
            params.putString("targetUrl", shareUrl);
        }
        // Qzone takes the image as a list and QQ as a single string, so the list is prepared here
        // and the choice between them is made in run().
        final ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareImageUrl);

        // The share call is posted to the main looper, so it runs after sendToQQ has returned,
        // whichever thread called it. qZoneShareListener is handed to both share calls.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isQzone){
                    params.putStringArrayList("imageUrl", imageUrls);
                    // context is cast to Activity inside the posted task, so a Context that is not
                    // an Activity throws ClassCastException there rather than in sendToQQ.
                    mTencent.shareToQzone((Activity)context, params, qZoneShareListener);
                }else{
                    params.putString("imageUrl", shareImageUrl);
                    mTencent.shareToQQ((Activity)context, params, qZoneShareListener);
                }
            }
        });
    }
}
