/** Stand-in for the NetEase NIM SDK's RequestCallback (the real SDK is not available here): the answer to a service request. */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
