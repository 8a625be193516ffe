/*
 * Creates a new account from a username, phone, email and password. The create button runs
 * askUserType, which validates the four fields and shows a dialog offering two user types. The
 * dialog's Ok button calls createAccount, which validates again, writes the profile fields and the
 * chosen type into the app singleton, and asks FirebaseAuth to create the user. On success the
 * auth user and its uid are stored and the main view is shown; on failure the form stays.
 * _userType is shared by the dialog, createAccount, its callback and updateUI, so the dialog has
 * to run first.
 */
package com.eltara.app.activities.signup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.eltara.app.EltaRaApp;
import com.eltara.app.GTA;
import com.eltara.app.R;

import java.util.List;

public class SignUpEmailActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {

    private static final String TAG = "SignUpEmailActivity";

    /**
     * Null until showProgressDialog first runs; after that one instance is reused for every
     * request.
     */
    public ProgressDialog _progressDialog = null;

    private EditText _usernameField = null;
    private EditText _phoneField = null;
    private EditText _emailField = null;
    private EditText _passwordField = null;

    /**
     * Hidden in onCreate, because the user type is chosen in the dialog instead.
     */
    private RadioGroup _radioUserType = null;
    private Button _payAccount = null;

    /**
     * Built in onCreate with this activity as its purchase listener and connected straight away.
     */
    private BillingClient _billingClient = null;

    private FirebaseAuth _auth = null;

    /**
     * Reset to 1 whenever the dialog is built and changed by taps in it; createAccount and its
     * callback read it afterwards, so it holds the most recent choice.
     */
    private int _userType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view layout
        setContentView(R.layout.activity_auth_create_email);

        // Remove action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Find views
        _usernameField = (EditText) findViewById(R.id.fieldUserName);
        _phoneField = (EditText) findViewById(R.id.fieldPhoneNumber);
        _emailField = (EditText) findViewById(R.id.fieldEmail);
        _passwordField = (EditText) findViewById(R.id.fieldPassword);

        // User type field
        _radioUserType = (RadioGroup) findViewById(R.id.radioUserType);
        _radioUserType.setVisibility(View.GONE);

        // Pay button
        _payAccount = (Button) findViewById(R.id.payForAccountButton);
        _payAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Connect to billing client
        _billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // startConnection returns at once; the setup result arrives later through
        // onBillingSetupFinished.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }
        });

        // Set click listeners for pre-sign in buttons
        findViewById(R.id.emailSignInButton).setOnClickListener(this);
        findViewById(R.id.emailCreateAccountButton).setOnClickListener(this);
        findViewById(R.id.signOutButton).setOnClickListener(this);
        findViewById(R.id.verifyEmailButton).setOnClickListener(this);

        // Initialize Firebase
        _auth = EltaRaApp.getInstance().auth();
    }

    @Override
    public void onStart() {
        // Runs on every start, including a return from another screen, so the panels match
        // whatever user the app singleton holds now; null shows the form.
        super.onStart();

        // Check if user is signed in
        updateUI(EltaRaApp.getInstance().user());
    }

    /**
     * Starts target; with clearOld set, FLAG_ACTIVITY_CLEAR_TOP brings an existing instance to the
     * top and finishes the activities above it.
     */
    public void openActivity(Class<?> target, boolean clearOld) {
        Intent intent = new Intent(this, target);

        if (clearOld) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(intent);
    }

    /**
     * Applies the same check to all four fields: an empty field gets a "Required." error and a
     * filled one has its error cleared. All four are checked before returning. Example: with only
     * the phone empty, the result is false and only the phone field is marked.
     */
    private boolean validateForm() {
        boolean valid = true;

        String username = _usernameField.getText().toString();

        if (TextUtils.isEmpty(username)) {
            _usernameField.setError("Required.");

            valid = false;
        } else {
            _usernameField.setError(null);
        }

        String phone = _phoneField.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            _phoneField.setError("Required.");
            valid = false;
        } else {
            _phoneField.setError(null);
        }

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
     * Item 0 is shown preselected, so each new dialog starts from its type, 1; tapping an item
     * changes _userType. Pressing Ok without tapping keeps 1, even after an earlier dialog was
     * cancelled with "Vendor" tapped.
     */
    public Dialog onCreateDialogSingleChoice() {
        _userType = 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String[] typeOptions = {"I'm getting married!", "Vendor"};

        builder.setTitle("Select User Type").setSingleChoiceItems(typeOptions, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // Option 1, "Vendor", is user type 0; the couple's option is type 1.
                _userType = pos == 1 ? 0 : 1;
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Create user account
                createAccount();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Do nothing
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Validation runs before the dialog, so the user type is asked only once all four fields are
     * filled.
     */
    private void askUserType() {
        if (!validateForm()) {
            return;
        }

        // Show user type prompt
        onCreateDialogSingleChoice().show();
    }

    /**
     * The fields are read first but nothing is written until validation passes, so an empty field
     * leaves the stored profile untouched.
     */
    private void createAccount() {
        String userString = _usernameField.getText().toString();
        String emailString = _emailField.getText().toString();
        String password = _passwordField.getText().toString();

        if (!validateForm()) {
            return;
        }

        // Store user info into settings
        EltaRaApp.getInstance().setUserName(userString, false);
        EltaRaApp.getInstance().setUserEmail(emailString, false);
        EltaRaApp.getInstance().setUserNumber(_phoneField.getText().toString(), false);
        // Values this form does not collect are written as empty strings and GTA.CATEGORY_NONE, so
        // the new profile carries nothing over from earlier stored values.
        EltaRaApp.getInstance().setUserAddress("", false);
        EltaRaApp.getInstance().setUserAvatar("", false);
        EltaRaApp.getInstance().setUserSite("", false);
        EltaRaApp.getInstance().setUserHeader("", false);
        EltaRaApp.getInstance().setUserCategory(GTA.CATEGORY_NONE, false);
        // The type from the dialog is written before the request, so it is stored even if account
        // creation then fails.
        EltaRaApp.getInstance().setUserType(_userType, false);

        // Dismissed at the end of the completion callback; updateUI also dismisses it, and a
        // second dismissal has no effect.
        showProgressDialog();

        // On success FirebaseAuth signs the new user in, which is why getCurrentUser in the
        // callback returns the created account.
        _auth.createUserWithEmailAndPassword(emailString, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On success the auth user and then its uid are stored, the panels are
                        // refreshed, the main view is shown and the screen closes. On failure the
                        // reason is shown and the screen stays open with the entered values.
                        if (task.isSuccessful()) {
                            // Account created, get the signed-in user
                            FirebaseUser user = _auth.getCurrentUser();

                            // Store user info into settings
                            EltaRaApp.getInstance().setFbUser(user, _userType);

                            // Store user id
                            EltaRaApp.getInstance().setUserUuid(user.getUid(), true);

                            // updateUI hides the form panels and dismisses the progress dialog
                            // before the main view is opened.
                            updateUI(user);
                            EltaRaApp.getInstance()._landingScreen.showMain();

                            finish();
                        } else {
                            // Sign up failed
                            updateUI(null);

                            // The failure reason from the task's exception follows a line break
                            // after the fixed message.
                            Toast.makeText(SignUpEmailActivity.this, "Failed to create account.\n" + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }

                        hideProgressDialog();
                    }
                });
    }

    /**
     * Signs out of FirebaseAuth and shows the form again; the profile values held by the app
     * singleton are not changed here.
     */
    private void signOut() {
        _auth.signOut();

        updateUI(null);
    }

    /**
     * Disables the verify button until the request completes, so repeated taps do not start
     * overlapping sends; the callback re-enables it on both outcomes. Expects a signed-in user,
     * because the result of getCurrentUser is used directly.
     */
    private void sendEmailVerification() {
        // Disable button
        findViewById(R.id.verifyEmailButton).setEnabled(false);

        // Send verification email
        final FirebaseUser user = _auth.getCurrentUser();
        user.sendEmailVerification()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Re-enable button
                        findViewById(R.id.verifyEmailButton).setEnabled(true);

                        // Only a failure is reported; a successful send shows no message.
                        if (!task.isSuccessful()) {
                            Toast.makeText(SignUpEmailActivity.this, "Failed to send verification email.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Dismisses the progress dialog first. With a user, it stores the user with _userType and
     * hides the form, username, type and verify views; with null, it shows the form and username
     * and hides the signed-in buttons.
     */
    private void updateUI(FirebaseUser user) {
        hideProgressDialog();

        if (user != null) {
            // Store user info into settings
            EltaRaApp.getInstance().setFbUser(user, _userType);

            findViewById(R.id.buttonFields).setVisibility(View.GONE);
            findViewById(R.id.userInputFields).setVisibility(View.GONE);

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

        // Create account goes through the type dialog rather than calling createAccount directly,
        // so the type is always chosen before the account is created.
        if (id == R.id.emailCreateAccountButton) {
            askUserType();
        } else if (id == R.id.signOutButton) {
            signOut();
        } else if (id == R.id.verifyEmailButton) {
            sendEmailVerification();
        }
    }

    /**
     * The first call builds the dialog with the loading text and an indeterminate spinner; later
     * calls only show it again.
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
     * Does nothing when the dialog was never built or is not showing.
     */
    public void hideProgressDialog() {
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }

    /**
     * Hides the soft keyboard for the window the given view is attached to; if the input method
     * service is null, nothing is done.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }
}
