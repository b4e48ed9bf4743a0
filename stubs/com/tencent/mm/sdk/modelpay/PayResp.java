// Stand-in for the WeChat SDK's PayResp: the reply to a PayReq, handed to wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
