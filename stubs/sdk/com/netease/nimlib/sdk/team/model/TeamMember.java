/** Stand-in for the NetEase NIM SDK's TeamMember (the real SDK is not available here): the type team-member observers receive. */
package com.netease.nimlib.sdk.team.model;

public interface TeamMember {
}
