// Stand-in for the CameraView library's com.otaliastudios.cameraview.controls.Flash. The app stores
// the ordinal, so the order OFF, ON, AUTO, TORCH must stay.
package com.otaliastudios.cameraview.controls;

public enum Flash {
    OFF, ON, AUTO, TORCH
}
