/*
 * Splits the payment SDK's raw answer into resultStatus and result; memo is never stored. A null
 * answer is treated as "", and any key that is absent or has no closing brace reads as "".
 */
package com.galnera.zeroshop.alipay;

/**
 * The payment SDK's raw answer, of the form resultStatus={..};memo={..};result={..}.
 */
public class PayResult {

    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            rawResult = "";
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * The text between "key={" and the last "}" before the next ";otherKey={" (or the end).
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        // Example: raw "resultStatus={9000};memo={};result={ok}" gives "9000" for resultStatus,
        // since the key starts the string, and "ok" for result. For result, the start index is
        // found at ";result={", the value is cut at the end of the string, and the last "}" is
        // dropped.
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return "";
        }
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.length();
        for (String other : KEYS) {
            int i = raw.indexOf(";" + other + "={", start);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        // When no "}" lies after the value's start and before the next key (a truncated
        // "result={"), close is below start and "" is returned.
        int close = raw.lastIndexOf('}', end - 1);
        return close < start ? "" : raw.substring(start, close);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
