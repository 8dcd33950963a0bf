/** Stand-in for Umeng social's UMImage (the real SDK is not available here): a share thumbnail from an app resource. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
