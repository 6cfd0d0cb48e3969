// Stand-in for the CameraView library's com.otaliastudios.cameraview.size.AspectRatio: a width to
// height ratio.
package com.otaliastudios.cameraview.size;

public class AspectRatio {

    private final float value;

    private AspectRatio(float value) {
        this.value = value;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio((float) x / y);
    }

    float toFloat() {
        return value;
    }
}
