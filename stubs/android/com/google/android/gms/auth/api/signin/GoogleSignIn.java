// Stand-in for Google Sign-In (no Google Play services here): see README.md, "Stand-ins".
// The sign-in screen is answered by whoever runs the app (the start, a test): the result's data
// holds the account as the extras EXTRA_ID and EXTRA_DISPLAY_NAME.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.WeakHashMap;

public class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    /** The status code of a cancelled sign-in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    /** The account last signed in during this run of each application. */
    private static final Map<Context, GoogleSignInAccount> lastAccounts = new WeakHashMap<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Forgets the account when the app restarts, unlike Google Sign-In, which keeps it.
        return lastAccounts.get(context.getApplicationContext());
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME));
        lastAccounts.put(ActivityThread.currentApplication(), account);
        return new Task<>(account, null);
    }
}
