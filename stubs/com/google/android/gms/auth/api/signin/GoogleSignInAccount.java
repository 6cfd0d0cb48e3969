// Stand-in for Google Play services Auth's GoogleSignInAccount: the account fields the account
// picker returned.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Only holds the five values it was built with; unlike Play services, it offers no display name or
 * ID token.
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String givenName;
    private final String familyName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String givenName, String familyName, String email, Uri photoUrl) {
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
