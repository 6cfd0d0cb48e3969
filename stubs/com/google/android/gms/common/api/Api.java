// Stand-in for Google Play services' Api: names an API (location, sign-in) added to a
// GoogleApiClient; O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
