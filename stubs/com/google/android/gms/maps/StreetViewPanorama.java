// Stand-in for Google Play services Maps' StreetViewPanorama: no imagery here; the panorama view
// shows the position it was moved to.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
    private final TextView view;

    StreetViewPanorama(TextView view) {
        this.view = view;
    }

    public void setPosition(LatLng position) {
        view.setText("Street View " + position.latitude + ", " + position.longitude);
    }
}
