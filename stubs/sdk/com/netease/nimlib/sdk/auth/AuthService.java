/** Stand-in for the NetEase NIM SDK's AuthService (the real SDK is not available here): logs an account in and out, in memory. */
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

public class AuthService {

    /** Answered when the LoginInfo or its account is missing. */
    private static final int BAD_LOGIN_INFO = 400;

    /** The logged-in account, or null; UserService reads it. */
    private volatile String account;

    private AuthService() {
    }

    /** Remembers the account and answers success; a missing account fails. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount())) {
            return answer(null, BAD_LOGIN_INFO);
        }
        account = info.getAccount();
        return answer(info, 0);
    }

    public void logout() {
        account = null;
    }

    private static <T> InvocationFuture<T> answer(final T value, final int failCode) {
        return new InvocationFuture<T>() {
            @Override
            public void setCallback(final RequestCallback<T> callback) {
                if (callback == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failCode == 0) {
                            callback.onSuccess(value);
                        } else {
                            callback.onFailed(failCode);
                        }
                    }
                });
            }
        };
    }
}
