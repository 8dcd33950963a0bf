/** Stand-in for the NetEase NIM SDK's Observer (the real SDK is not available here): receives the events a service reports. */
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
