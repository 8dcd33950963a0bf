/** Stand-in for the NetEase NIM SDK's UserInfoFieldEnum (the real SDK is not available here): the user-info fields the app updates. */
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    Name, AVATAR, EXTEND
}
