/** Part of the NetEase NIM SDK stand-in (no such class in the SDK): makes the future a service request returns, answering on the main thread. */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public final class Answer {

    private Answer() {
    }

    /** A future that answers success with the value, or fails with failCode when it is not 0. */
    public static <T> InvocationFuture<T> of(final T value, final int failCode) {
        return new InvocationFuture<T>() {
            @Override
            public void setCallback(final RequestCallback<T> callback) {
                if (callback == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failCode == 0) {
                            callback.onSuccess(value);
                        } else {
                            callback.onFailed(failCode);
                        }
                    }
                });
            }
        };
    }
}
