// Stand-in for Google Play services Maps' Marker: a marker of the stand-in GoogleMap, shown there as
// a text view with its title (and icon); it carries a snippet and a tag and can show its info window.
package com.google.android.gms.maps.model;

import android.widget.TextView;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final TextView view;
    private final Consumer<Marker> infoWindowShower;
    private String snippet;
    private Object tag;

    public Marker(MarkerOptions options, TextView view, Consumer<Marker> infoWindowShower) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.view = view;
        this.infoWindowShower = infoWindowShower;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setCompoundDrawablesWithIntrinsicBounds(icon.resourceId, 0, 0, 0);
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
