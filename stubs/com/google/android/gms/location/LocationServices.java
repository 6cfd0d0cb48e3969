// Stand-in for Google Play services Location's LocationServices: the location API handle and its
// settings check.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    private LocationServices() {}

    public static final Api<Void> API = new Api<>();

    public static final SettingsApi SettingsApi = new SettingsApi();
}
