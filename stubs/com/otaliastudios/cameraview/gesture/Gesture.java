// Stand-in for the CameraView library's com.otaliastudios.cameraview.gesture.Gesture.
package com.otaliastudios.cameraview.gesture;

public enum Gesture {
    TAP
}
