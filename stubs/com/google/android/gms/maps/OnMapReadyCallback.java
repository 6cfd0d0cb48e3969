// Stand-in for Google Play services Maps' OnMapReadyCallback: told by SupportMapFragment when its map
// is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
