// Stand-in for the CameraView library's com.otaliastudios.cameraview.PictureResult: a taken picture
// as JPEG data.
package com.otaliastudios.cameraview;

public class PictureResult {

    private final byte[] data;

    PictureResult(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
