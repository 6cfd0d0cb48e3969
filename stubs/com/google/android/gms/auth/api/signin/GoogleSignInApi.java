// Stand-in for Google Play services Auth's GoogleSignInApi: the sign-in intent (action
// "com.google.android.gms.auth.SIGN_IN") goes to whatever account picker handles it, which answers
// with the account in the result intent's extras "id", "given_name", "family_name", "email" and
// "photo_url". No intent, or one without an id, is a failed sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null);
        }
        String photoUrl = data.getStringExtra("photo_url");
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("given_name"), data.getStringExtra("family_name"),
                data.getStringExtra("email"), photoUrl == null ? null : Uri.parse(photoUrl)));
    }
}
