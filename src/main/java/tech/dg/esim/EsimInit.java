/*
 * Sets up the NetEase IM client: init stores the Application, then builds SDK options and passes
 * them with the login info to NIMClient.init.
 */
package tech.dg.esim;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.io.IOException;

public class EsimInit {

    public static Application application;


    public static void init(Application application, LoginInfo loginInfo, UserInfoProvider userInfoProvider, StatusBarNotificationConfig statusBarNotificationConfig) {
        // Must run before options(), which reads this field to find the storage root.
        EsimInit.application = application;
        NIMClient.init(application, loginInfo,
                options(userInfoProvider, statusBarNotificationConfig));
    }

    private static SDKOptions options(UserInfoProvider userInfoProvider, StatusBarNotificationConfig statusBarNotificationConfig) {
        SDKOptions options = new SDKOptions();

        options.statusBarNotificationConfig = statusBarNotificationConfig;

        // The SDK keeps its files in a "nim" folder under the cache directory, e.g. "<cache>/nim".
        options.sdkStorageRootPath = getAppCacheDir(application) + "/nim";


        options.preloadAttach = true;

        options.thumbnailSize = 400;


        options.userInfoProvider = userInfoProvider;

        return options;
    }

    /**
     * Prefers the canonical external cache path. If that directory is unavailable or its path
     * can't be resolved, it falls back to the external storage root plus the package name, e.g.
     * "<storage>/tech.dg.esim".
     */
    static String getAppCacheDir(Context context) {
        String storageRootPath = null;
        try {
            if (context.getExternalCacheDir() != null) {
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(storageRootPath)) {
            storageRootPath = Environment.getExternalStorageDirectory() + "/"
                    + context.getPackageName();
        }

        return storageRootPath;
    }

    private static LoginInfo loginInfo() {
        return null;
    }

}
