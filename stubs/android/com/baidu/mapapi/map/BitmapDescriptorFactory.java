// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: images from a drawable resource or a rendered view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        Bitmap b = null;
        Context ctx = SDKInitializer.getContext();
        try {
            if (ctx != null) b = BitmapFactory.decodeResource(ctx.getResources(), resId);
        } catch (RuntimeException ignored) {
        }
        return new BitmapDescriptor(b, null, resId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, null, 0);
    }

    /** Like the SDK, renders the view as it is now into a bitmap; the view itself is kept too. */
    public static BitmapDescriptor fromView(View view) {
        Bitmap b = null;
        try {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
                b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(b));
            }
        } catch (RuntimeException ignored) {
        }
        return new BitmapDescriptor(b, view, 0);
    }
}
