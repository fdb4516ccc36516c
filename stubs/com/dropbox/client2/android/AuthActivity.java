/*
 * Stand-in for the Dropbox SDK's sign-in screen, which no registry serves. The sign-in service
 * is not rebuilt (see README): AndroidAuthSession.startAuthentication has already issued the token
 * pair, so this screen closes at once and the screen that started it resumes.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
