package com.galnera.zeroshop.alipay;

/**
 * Payment SDK helpers. The server builds the order string (data.preStr), so nothing here is needed
 * by the app.
 */
public final class ZFBUtils {
    /**
     * No instances; the class has no other members.
     */
    private ZFBUtils() {
    }
}
