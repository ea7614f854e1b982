/* Stand-in for Google Play services' GoogleSignInOptions: what sign-in asks for. The stand-in sign-in always gives the
 * account's id, email and name, so the options carry nothing. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {}

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
