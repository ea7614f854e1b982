/* Stand-in for Google Play services' GoogleSignInApi: the sign-in intent starts the stand-in SignInHubActivity, and its
 * result intent is read back into a GoogleSignInResult (successful when it carries an account). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    /** Null for no intent, as the real call gives. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra(SignInHubActivity.EXTRA_ID);
        return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id,
                data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME)));
    }
}
