/** Stand-in for the NetEase NIM SDK's AuthService (the real SDK is not available here): logs an account in and out, in memory. */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.Answer;
import com.netease.nimlib.sdk.InvocationFuture;

public class AuthService {

    /** Answered when the LoginInfo or its account is missing. */
    private static final int BAD_LOGIN_INFO = 400;

    private volatile String account;

    private AuthService() {
    }

    /** Remembers the account and answers success; a missing account fails. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount())) {
            return Answer.of(null, BAD_LOGIN_INFO);
        }
        account = info.getAccount();
        return Answer.of(info, 0);
    }

    public void logout() {
        account = null;
    }

    /** The logged-in account, or null (not an SDK member: UserService of the stand-in reads it). */
    public String loggedInAccount() {
        return account;
    }
}
