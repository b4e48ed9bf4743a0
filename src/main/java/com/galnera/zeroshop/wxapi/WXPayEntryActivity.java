package com.galnera.zeroshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.galnera.zeroshop.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat calls back here with the result of a PayReq. A paid result is passed on as the
 * com.zeroshop.charmoney broadcast, inside the app only (LocalBroadcastManager), which
 * OrderSureActivity's WXReceiver answers by buying the order; any other result just closes the
 * screen.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from resources and must match the one the payment was made with.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WX_APP_ID));
        // An intent WeChat does not handle just closes the screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent() keeps getIntent() in step with the latest callback.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful PayResp is broadcast. Cancelled or failed payments send nothing, so
        // the receiver never sees them.
        if (resp instanceof PayResp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zeroshop.charmoney"));
        }
        // The screen always closes after a response.
        finish();
    }
}
