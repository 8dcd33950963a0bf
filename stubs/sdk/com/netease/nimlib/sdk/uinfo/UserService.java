/** Stand-in for the NetEase NIM SDK's UserService (the real SDK is not available here): keeps the user-info fields of the logged-in account in memory. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Answer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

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
        String account = NIMClient.getService(AuthService.class).loggedInAccount();
        if (account == null) {
            return Answer.of(null, NOT_LOGGED_IN);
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
        return Answer.of(null, 0);
    }
}
