/*
 * Shows the Facebook sign-up layout and nothing more; no listeners, fields or authentication calls
 * are set up here.
 */
package com.eltara.app.activities.signup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.eltara.app.R;

public class SignUpFacebookActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view layout
        setContentView(R.layout.activity_auth_facebook);
    }
}
