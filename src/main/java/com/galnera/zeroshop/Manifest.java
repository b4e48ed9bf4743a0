/*
 * Exposes the app's custom JPush message permission name as a string constant.
 */
package com.galnera.zeroshop;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.galnera.zeroshop.permission.JPUSH_MESSAGE";
    }
}
