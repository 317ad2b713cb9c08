// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, kept as a bitmap and/or the source view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final View view;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, View view, int resourceId) {
        this.bitmap = bitmap;
        this.view = view;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() { return bitmap; }

    /** Stand-in accessor: the view given to fromView, or null. */
    public View getView() { return view; }

    /** Stand-in accessor: the resource id given to fromResource, or 0. */
    public int getResourceId() { return resourceId; }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }
}
