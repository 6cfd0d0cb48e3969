// Stand-in for the CameraView library's com.otaliastudios.cameraview.gesture.GestureAction.
package com.otaliastudios.cameraview.gesture;

public enum GestureAction {
    AUTO_FOCUS
}
