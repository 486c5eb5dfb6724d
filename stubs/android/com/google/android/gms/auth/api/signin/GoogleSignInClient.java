// Stand-in for Google Sign-In (no Google Play services here): see README.md, "Stand-ins".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Google Sign-In's client also offers signOut and silentSignIn.
 */
public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The sign-in screen; whoever answers it puts the account in the result's data. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }
}
