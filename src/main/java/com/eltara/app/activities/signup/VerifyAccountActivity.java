/*
 * Shows the account verification screen, and its button sends a verification email to the Firebase
 * user who was current when the screen was created. The user is read only once, in onCreate, so a
 * sign-in that happens later is not seen by the button.
 */
package com.eltara.app.activities.signup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;

public class VerifyAccountActivity extends AppCompatActivity {

    private static final String TAG = "VerifyAccountActivity";

    protected ActionBar actionBar = null;

    // Authentication service
    private FirebaseAuth mAuth = null;

    /**
     * Stays null when auth is missing or nobody is signed in, and in that case the button does
     * nothing.
     */
    private FirebaseUser fbUser = null;

    private Button mVerifyAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set activity layout
        setContentView(R.layout.activity_verify);

        actionBar = getSupportActionBar();

        // Disable the action bar
        if (actionBar != null) {
            // Hide the action bar
            actionBar.hide();
        }

        // Initialize firebase stuff
        mAuth = EltaRaApp.getInstance().auth();

        if (mAuth != null) {
            fbUser = mAuth.getCurrentUser();
        }

        // Buttons
        mVerifyAccount = (Button) findViewById(R.id.accountVerify);
        mVerifyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fbUser != null) {
                    // No completion listener is attached, so the user sees no message about
                    // whether the send succeeded or failed.
                    fbUser.sendEmailVerification();
                }
            }
        });
    }
}
