/** Stand-in for JPush's JPushInterface (the real SDK is not available here): keeps the device's push alias in memory; no push service runs. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean initialised;
    private static String alias;

    private JPushInterface() {
    }

    public static void init(Context context) {
        initialised = true;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }
}
