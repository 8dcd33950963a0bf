/** Stand-in for the NetEase NIM SDK's SessionTypeEnum (the real SDK is not available here): private (P2P) or group (Team) chat. */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
