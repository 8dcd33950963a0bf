/** Stand-in for the NetEase NIM SDK's StatusBarNotificationConfig (the real SDK is not available here): the notification settings, as public fields. */
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
}
