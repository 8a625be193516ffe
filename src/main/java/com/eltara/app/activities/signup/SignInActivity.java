/*
 * Signs an existing user in with email and password. onCreate wires the sign-in button to onClick,
 * which runs signIn. signIn checks both fields through validateForm, shows the progress dialog and
 * asks FirebaseAuth to authenticate. The completion callback runs on this activity: on success it
 * stores the signed-in user in the app singleton, shows the main view through the landing screen
 * and closes; on failure it shows a toast. The progress dialog is created on first use and reused,
 * and each request is wrapped in a show and a matching hide.
 */
package com.eltara.app.activities.signup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText _usernameField = null;
    private EditText _emailField = null;
    private EditText _passwordField = null;

    /**
     * Null until the first showProgressDialog call, then kept for the activity's life;
     * hideProgressDialog checks for the null case.
     */
    public ProgressDialog _progressDialog = null;

    /**
     * Type passed to setFbUser by updateUI; it starts at 1 and nothing on this screen changes it.
     */
    private int _userType = 1;

    /**
     * Taken from the app singleton in onCreate, so signIn depends on onCreate having run before
     * any click.
     */
    private FirebaseAuth _auth = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view layout
        setContentView(R.layout.activity_auth_login_email);

        // Remove action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Find views
        _emailField = (EditText) findViewById(R.id.fieldEmail);
        _passwordField = (EditText) findViewById(R.id.fieldPassword);

        // Set click listeners for pre-sign in buttons
        findViewById(R.id.emailSignInButton).setOnClickListener(this);

        // Initialize Firebase
        _auth = EltaRaApp.getInstance().auth();
    }

    private void signIn() {
        // An empty email or password stops here, before any dialog or network request;
        // validateForm has already marked each empty field.
        if (!validateForm()) {
            return;
        }

        String email = _emailField.getText().toString();
        String password = _passwordField.getText().toString();

        // Shown before the request starts and dismissed at the end of the completion callback on
        // both outcomes.
        showProgressDialog();

        // Authenticate user
        _auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On failure the reason is shown and the user stays on this screen with
                        // the entered values.
                        if (task.isSuccessful()) {
                            // Sign in success, store the signed-in user
                            FirebaseUser user = _auth.getCurrentUser();
                            // -1 is passed as the type argument here, whereas the sign-up flow
                            // passes the type chosen in its dialog.
                            EltaRaApp.getInstance().setFbUser(user, -1);

                            // Launch main activity
                            EltaRaApp.getInstance()._landingScreen.showMain();

                            // Finishing removes this screen from the back stack, so pressing back
                            // from the main view does not return here.
                            finish();
                        } else {
                            // The exception's localized message follows a line break, so the toast
                            // shows "Failed to login." and then the reason on its own line.
                            Toast.makeText(SignInActivity.this, "Failed to login.\n" + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }

                        // Reached on success and on failure alike, so the dialog is dismissed
                        // whatever the outcome.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Starts target from this activity; with clearOld set, FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing instance of target to the top and finishes the activities above it.
     */
    public void openActivity(Class<?> target, boolean clearOld) {
        Intent intent = new Intent(this, target);

        if (clearOld) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(intent);
    }

    /**
     * Dismisses the progress dialog, then switches the panels. A non-null user is stored in the
     * app singleton with _userType and the form panels are hidden; null shows the form again and
     * hides the signed-in buttons.
     */
    private void updateUI(FirebaseUser user) {
        hideProgressDialog();

        if (user != null) {
            // Store user info into settings
            EltaRaApp.getInstance().setFbUser(user, _userType);

            findViewById(R.id.buttonFields).setVisibility(View.GONE);
            findViewById(R.id.userInputFields).setVisibility(View.GONE);

            findViewById(R.id.signedInButtons).setVisibility(View.VISIBLE);
            findViewById(R.id.fieldUserName).setVisibility(View.GONE);
            findViewById(R.id.radioUserType).setVisibility(View.GONE);
            findViewById(R.id.verifyEmailButton).setVisibility(View.GONE);
        } else {
            findViewById(R.id.buttonFields).setVisibility(View.VISIBLE);
            findViewById(R.id.userInputFields).setVisibility(View.VISIBLE);

            findViewById(R.id.fieldUserName).setVisibility(View.VISIBLE);
            findViewById(R.id.signedInButtons).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the sign-in button's id reaches signIn; clicks from any other view are ignored.
        if (id != R.id.emailCreateAccountButton && id == R.id.emailSignInButton) {
            signIn();
        }
    }

    /**
     * Checks both fields for emptiness, setting or clearing each field's error. Both fields are
     * checked even when the first fails, so every empty field is marked at once. Example: an empty
     * email with a filled password returns false, and only the email field is marked.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = _emailField.getText().toString();

        if (TextUtils.isEmpty(email)) {
            _emailField.setError("Required.");

            valid = false;
        } else {
            _emailField.setError(null);
        }

        String password = _passwordField.getText().toString();

        if (TextUtils.isEmpty(password)) {
            _passwordField.setError("Required.");

            valid = false;
        } else {
            _passwordField.setError(null);
        }

        return valid;
    }

    /**
     * The first call builds the dialog with the loading text and an indeterminate spinner; later
     * calls only show the same instance again.
     */
    public void showProgressDialog() {
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setMessage(getString(R.string.loading));
            _progressDialog.setIndeterminate(true);
        }

        _progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so callers can call it
     * unconditionally.
     */
    public void hideProgressDialog() {
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }
}
