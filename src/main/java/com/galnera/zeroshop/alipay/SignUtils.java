package com.galnera.zeroshop.alipay;

/**
 * Order signing for the payment SDK. The server signs every order it hands out, so nothing here
 * is needed by the app.
 */
public final class SignUtils {
    /**
     * No instances; the class has no other members.
     */
    private SignUtils() {
    }
}
