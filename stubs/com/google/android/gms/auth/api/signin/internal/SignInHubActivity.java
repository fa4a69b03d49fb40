// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity, Google's sign-in
// screen: it signs in the user the run gives (system properties standin.signin.name and
// standin.signin.email) and returns RESULT_OK with them and a new account id, or RESULT_CANCELED when
// the run gave no name. There is no canned account.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = System.getProperty("standin.signin.name");
        if (TextUtils.isEmpty(name)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_ID, UUID.randomUUID().toString());
            data.putExtra(EXTRA_NAME, name);
            data.putExtra(EXTRA_EMAIL, System.getProperty("standin.signin.email"));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
