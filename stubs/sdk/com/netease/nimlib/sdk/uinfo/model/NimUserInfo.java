/** Stand-in for the NetEase NIM SDK's NimUserInfo (the real SDK is not available here): the type user-info observers receive. */
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo {
}
