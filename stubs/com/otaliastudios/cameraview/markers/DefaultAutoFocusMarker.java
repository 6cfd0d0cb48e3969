// Stand-in for the CameraView library's com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker:
// the marker drawn where focus is asked for.
package com.otaliastudios.cameraview.markers;

public class DefaultAutoFocusMarker {
}
