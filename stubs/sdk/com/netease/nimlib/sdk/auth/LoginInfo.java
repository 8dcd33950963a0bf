/** Stand-in for the NetEase NIM SDK's LoginInfo (the real SDK is not available here): an IM account and its token, in plain fields so Gson can store and restore it. */
package com.netease.nimlib.sdk.auth;

public class LoginInfo {
    private String account;
    private String token;

    private LoginInfo() {
    }

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }
}
