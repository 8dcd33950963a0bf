/** Stand-in for the NetEase NIM SDK's IMMessage (the real SDK is not available here): the type message observers receive. */
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage {
}
