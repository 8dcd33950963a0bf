/** Stand-in for the NetEase NIM SDK's UserServiceObserve (the real SDK is not available here): keeps the user-info observers. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserServiceObserve {

    private final List<Observer<List<NimUserInfo>>> userInfoObservers = new CopyOnWriteArrayList<>();

    private UserServiceObserve() {
    }

    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        if (register) {
            if (!userInfoObservers.contains(observer)) {
                userInfoObservers.add(observer);
            }
        } else {
            userInfoObservers.remove(observer);
        }
    }
}
