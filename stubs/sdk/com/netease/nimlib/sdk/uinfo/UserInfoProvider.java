/** Stand-in for the NetEase NIM SDK's UserInfoProvider (the real SDK is not available here): the type of SDKOptions.userInfoProvider; the stand-in asks nothing of it. */
package com.netease.nimlib.sdk.uinfo;

public interface UserInfoProvider {
}
