// Stand-in for the CameraView library's com.otaliastudios.cameraview.size.SizeSelector: picks the
// acceptable sizes, best first, from the sizes the camera offers.
package com.otaliastudios.cameraview.size;

import android.util.Size;

import java.util.List;

public interface SizeSelector {

    List<Size> select(List<Size> source);
}
