/*
 * Handles messages about payment results. A SDK_PAY_FLAG message carries a result string that is
 * parsed into a PayResult. Its status selects a success, pending or failure alert, and only
 * success calls the listener, if one is set. A SDK_CHECK_FLAG message shows its object as a check
 * result.
 */
package com.galnera.zeroshop.alipay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galnera.zeroshop.utils.MessageUtils;

public class ZFBHandler extends Handler{

    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CHECK_FLAG = 2;

    ZFBPaySucessListener mListener;
    public  ZFBHandler(){}
    public   ZFBHandler(ZFBPaySucessListener listener){
        this.mListener=listener;
    }

    public void setmListener(ZFBPaySucessListener listener){
        this.mListener=listener;
    }

    public interface ZFBPaySucessListener{
        public void paySucess();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Status "9000" counts as success and "8000" as still being confirmed. Any other
                // status, including null, is reported as a failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    MessageUtils.alertMessageCENTER("支付成功");
                    if(mListener!=null){
                        mListener.paySucess();
                    }
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        MessageUtils.alertMessageCENTER("支付结果确认中");

                    } else {
                        MessageUtils.alertMessageCENTER("支付失败");
                    }
                }
                break;
            }
            // msg.obj is joined into the text with string concatenation, so a null object shows as
            // "null".
            case SDK_CHECK_FLAG: {
                MessageUtils.alertMessageCENTER("检查结果为：" + msg.obj);
                break;
            }
            default:
                break;
        }
    }



}
