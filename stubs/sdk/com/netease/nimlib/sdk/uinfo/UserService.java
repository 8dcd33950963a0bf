/** Stand-in for the NetEase NIM SDK's UserService (the real SDK is not available here): keeps the user-info fields of the logged-in account in memory. */
package com.netease.nimlib.sdk.uinfo;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UserService {

    /** Answered when no account is logged in. */
    private static final int NOT_LOGGED_IN = 401;

    private final Map<String, Map<UserInfoFieldEnum, Object>> users = new HashMap<>();

    private UserService() {
    }

    /** Stores the fields for the logged-in account and answers success; fails when nobody is logged in. */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        String account = loggedInAccount();
        if (account == null) {
            return answer(NOT_LOGGED_IN);
        }
        synchronized (users) {
            Map<UserInfoFieldEnum, Object> user = users.get(account);
            if (user == null) {
                user = new EnumMap<>(UserInfoFieldEnum.class);
                users.put(account, user);
            }
            if (fields != null) {
                user.putAll(fields);
            }
        }
        return answer(0);
    }

    /** AuthService's account is private to its package (the SDK has no public getter the app uses), so it is read reflectively. */
    private static String loggedInAccount() {
        try {
            Field field = AuthService.class.getDeclaredField("account");
            field.setAccessible(true);
            return (String) field.get(NIMClient.getService(AuthService.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static InvocationFuture<Void> answer(final int failCode) {
        return new InvocationFuture<Void>() {
            @Override
            public void setCallback(final RequestCallback<Void> callback) {
                if (callback == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failCode == 0) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailed(failCode);
                        }
                    }
                });
            }
        };
    }
}
