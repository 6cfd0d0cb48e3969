// Stand-in for the CameraView library's com.otaliastudios.cameraview.CameraListener: camera events,
// each ignored unless overridden.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(PictureResult result) {
    }

    public void onOrientationChanged(int orientation) {
    }
}
