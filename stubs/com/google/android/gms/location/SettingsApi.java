// Stand-in for Google Play services Location's SettingsApi: checks the device's own location
// providers. Satisfied when any provider (other than the passive one) is on; when all are off the
// resolution is the system location settings screen; with no providers at all it cannot be fixed.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        int code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            if (manager.isProviderEnabled(provider)) {
                code = LocationSettingsStatusCodes.SUCCESS;
                break;
            }
            code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        }
        Intent resolution = code == LocationSettingsStatusCodes.RESOLUTION_REQUIRED
                ? new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS) : null;
        return new PendingResult<>(new LocationSettingsResult(new Status(code, resolution)));
    }
}
