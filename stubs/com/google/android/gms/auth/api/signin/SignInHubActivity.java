/* Stand-in for Google Play services' sign-in screen: it finishes at once, as if the user had picked the account
 * (accountId, accountEmail, accountName), with RESULT_OK and the account in the result intent. Setting
 * nextResultCanceled makes the next sign-in answer RESULT_CANCELED with no account, then it resets.
 * The activity must be declared in the manifest. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    static final String EXTRA_ID = "id";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_DISPLAY_NAME = "display_name";

    /** The next sign-in is cancelled by the user; reset once used. */
    public static volatile boolean nextResultCanceled;
    public static volatile String accountId = "104857600123456789012";
    public static volatile String accountEmail = "player@example.com";
    public static volatile String accountName = "Sample Player";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (nextResultCanceled) {
            nextResultCanceled = false;
            setResult(RESULT_CANCELED, new Intent());
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, accountId)
                    .putExtra(EXTRA_EMAIL, accountEmail)
                    .putExtra(EXTRA_DISPLAY_NAME, accountName));
        }
        finish();
    }
}
