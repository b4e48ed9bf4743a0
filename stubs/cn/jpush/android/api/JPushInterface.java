// Stand-in for the JPush push SDK's JPushInterface: no push service; only the members the app
// calls, and an alias/tags request that answers success (0) at once and keeps the alias the way the
// push service would (pushes for that alias reach this device).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static volatile String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /**
     * Calls back at once on the caller's thread and ignores the tags, unlike JPush, which answers
     * asynchronously.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    /** For tests only: the alias this device is bound to at the push service (null: none yet). */
    public static String boundAlias() {
        return alias;
    }

    /** For tests only: forgets the binding, as a fresh install has none. */
    public static void clearAlias() {
        alias = null;
    }
}
