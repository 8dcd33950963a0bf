/** Stand-in for the NetEase NIM SDK's RecentContact (the real SDK is not available here): one conversation in the recent-contacts list. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    SessionTypeEnum getSessionType();

    int getUnreadCount();
}
