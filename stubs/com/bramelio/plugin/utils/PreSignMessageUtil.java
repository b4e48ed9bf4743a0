// Stand-in for the pay plugin's PreSignMessageUtil: the merchant's order fields, joined into the
// string the merchant server signs.
package com.bramelio.plugin.utils;

import java.util.Map;
import java.util.TreeMap;

public class PreSignMessageUtil {
    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderTimeOut;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtCharset;
    public String mhtReserved;
    public String consumerId;
    public String consumerName;
    public String payChannelType;

    /** key=value of every non-empty field, in key order, joined with "&". */
    public String generatePreSignMessage() {
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("appId", appId);
        fields.put("mhtOrderNo", mhtOrderNo);
        fields.put("mhtOrderName", mhtOrderName);
        fields.put("mhtOrderType", mhtOrderType);
        fields.put("mhtCurrencyType", mhtCurrencyType);
        fields.put("mhtOrderAmt", mhtOrderAmt);
        fields.put("mhtOrderDetail", mhtOrderDetail);
        fields.put("mhtOrderTimeOut", mhtOrderTimeOut);
        fields.put("mhtOrderStartTime", mhtOrderStartTime);
        fields.put("notifyUrl", notifyUrl);
        fields.put("mhtCharset", mhtCharset);
        fields.put("mhtReserved", mhtReserved);
        fields.put("consumerId", consumerId);
        fields.put("consumerName", consumerName);
        fields.put("payChannelType", payChannelType);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() == null || field.getValue().length() == 0) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(field.getKey()).append('=').append(field.getValue());
        }
        return sb.toString();
    }
}
