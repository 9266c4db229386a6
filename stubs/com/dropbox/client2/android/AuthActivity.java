/*
 * Stand-in for the old Dropbox "client2" SDK (not served by any registry). Sign-in is not rebuilt: this
 * activity stands where the SDK's OAuth page would open. It grants a local session at once and closes,
 * so the caller resumes as it would after a successful sign-in.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    static String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = "local-" + System.currentTimeMillis();
        finish();
    }
}
