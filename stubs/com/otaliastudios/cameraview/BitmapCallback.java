// Stand-in for the CameraView library's com.otaliastudios.cameraview.BitmapCallback: receives a
// decoded picture, or null when the data is no image.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmapReady(Bitmap bitmap);
}
