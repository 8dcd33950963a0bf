/** Stand-in for the NetEase NIM SDK's InvocationFuture (the real SDK is not available here): the pending answer of a service request, delivered to the callback on the main thread. */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
