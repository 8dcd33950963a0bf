/** Stand-in for AMap's BitmapDescriptorFactory (the real SDK cannot run here): wraps a bitmap as a BitmapDescriptor. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
