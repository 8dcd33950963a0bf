/** Stand-in for Umeng social's SHARE_MEDIA (the real SDK is not available here): the platforms the app logs in with and shares to. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN
}
