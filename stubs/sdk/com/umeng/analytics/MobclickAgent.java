package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent. The served analytics jar (8.0.0, with common 2.0.0)
 * was tried: its classes fail the JVM's bytecode verifier in the app's host here. The app only
 * reports page resumes and pauses, which nothing here collects.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
