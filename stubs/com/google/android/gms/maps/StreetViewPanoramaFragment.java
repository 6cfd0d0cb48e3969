// Stand-in for Google Play services Maps' StreetViewPanoramaFragment, a framework (android.app)
// fragment: its view is a plain text view, and it hands its StreetViewPanorama to
// getStreetViewPanoramaAsync callbacks once that view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StreetViewPanoramaFragment extends Fragment {
    private final List<OnStreetViewPanoramaReadyCallback> waiting = new ArrayList<>();
    private StreetViewPanorama panorama;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        panorama = new StreetViewPanorama(view);
        for (OnStreetViewPanoramaReadyCallback callback : waiting) {
            getStreetViewPanoramaAsync(callback);
        }
        waiting.clear();
        return view;
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama == null) {
            waiting.add(callback);
            return;
        }
        StreetViewPanorama ready = panorama;
        new Handler(Looper.getMainLooper()).post(() -> callback.onStreetViewPanoramaReady(ready));
    }
}
