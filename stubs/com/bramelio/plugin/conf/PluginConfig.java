// Stand-in for the pay plugin's PluginConfig: the respCode values a payment result carries.
package com.bramelio.plugin.conf;

public class PluginConfig {
    public static final String CALL_MERCHANT_TRADE_SUCCESS = "00";
    public static final String CALL_MERCHANT_TRADE_FAIL = "01";
    public static final String CALL_MERCHANT_TRADE_CANCEL = "02";
    public static final String CALL_MERCHANT_TRADE_UNKNOWN = "04";
}
