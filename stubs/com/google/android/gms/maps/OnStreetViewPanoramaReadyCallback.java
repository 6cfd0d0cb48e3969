// Stand-in for Google Play services Maps' OnStreetViewPanoramaReadyCallback: told by
// StreetViewPanoramaFragment when its panorama is ready.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
