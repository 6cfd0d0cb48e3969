// Stand-in for the CameraView library's com.otaliastudios.cameraview.CameraUtils: decodes picture
// data and hands the bitmap to the callback on the main thread.
package com.otaliastudios.cameraview;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {

    public static void decodeBitmap(final byte[] source, final BitmapCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapReady(BitmapFactory.decodeByteArray(source, 0, source.length));
            }
        });
    }
}
