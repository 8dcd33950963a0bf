/** Stand-in for the NetEase NIM SDK's Team (the real SDK is not available here): the type team observers receive. */
package com.netease.nimlib.sdk.team.model;

public interface Team {
}
