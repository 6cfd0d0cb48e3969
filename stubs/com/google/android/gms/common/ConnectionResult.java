// Stand-in for Google Play services' ConnectionResult: the outcome handed to a GoogleApiClient's
// OnConnectionFailedListener (the stand-in client has no service to fail, so none is made here).
package com.google.android.gms.common;

public final class ConnectionResult {
}
