/**
 * Stand-in for Umeng social's UMShareAPI (the real SDK is not available here): getPlatformInfo
 * stands in for the QQ/WeChat authorisation screen with a dialog, and answers with an identity
 * made from the platform and this device's ANDROID_ID.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static UMShareAPI instance;
    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            shareConfig = config;
        }
    }

    /** The stand-in's dialogs answer directly, so there is no activity result to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (activity == null || platform == null) {
            listener.onError(platform, 0, new IllegalArgumentException("activity and platform are required"));
            return;
        }
        final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            listener.onError(platform, 0, new IllegalStateException("this device has no ANDROID_ID"));
            return;
        }
        CharSequence app = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        new AlertDialog.Builder(activity)
                .setTitle("授权登录 " + label(platform))
                .setMessage("允许「" + app + "」使用你的" + label(platform) + "账号登录？")
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onComplete(platform, 0, profile(platform, androidId));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(platform, 0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel(platform, 0);
                    }
                })
                .show();
    }

    /** The platform's name as a user sees it; ShareAction uses it too. */
    static String label(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN ? "微信" : String.valueOf(platform);
    }

    /**
     * The map holds only openid, uid, accessToken and name, all derived from the platform and
     * ANDROID_ID, so they stay the same on one device. Umeng's map instead comes from the
     * platform's own profile and also carries fields such as iconurl and gender.
     */
    private static Map<String, String> profile(SHARE_MEDIA platform, String androidId) {
        String openId = platform.name() + "-" + androidId;
        Map<String, String> data = new HashMap<>();
        data.put("openid", openId);
        data.put("uid", openId);
        data.put("accessToken", UUID.nameUUIDFromBytes((platform.name() + ":" + androidId).getBytes(StandardCharsets.UTF_8)).toString());
        data.put("name", label(platform) + "用户" + androidId.substring(Math.max(0, androidId.length() - 4)));
        return data;
    }
}
