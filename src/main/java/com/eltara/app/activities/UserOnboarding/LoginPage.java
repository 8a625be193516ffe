/*
 * Signs a user in with email and password through Firebase Authentication and offers a
 * password-reset email dialog. signIn checks that both fields are filled, shows a shared progress
 * dialog, and on success stores the signed-in user in the app singleton before asking it to load
 * that user's info, passing this activity. onUserInfoLoaded then closes this page, shows the main
 * activity again through the singleton and saves the user type to private shared preferences.
 * _auth is taken from the singleton in onCreate, so signIn and forgotPassword depend on onCreate
 * having run first.
 */
package com.eltara.app.activities.UserOnboarding;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.UserUpdateInterface;

public class LoginPage extends AppCompatActivity implements UserUpdateInterface
{
    private ImageView _loginBackground = null;
    private Button _signInButton = null;
    private Button _forgotButton = null;
    private EditText _emailField = null;
    private EditText _passwordField = null;
    /**
     * Set once in onCreate from the application singleton and shared by sign-in and password
     * reset.
     */
    private FirebaseAuth _auth = null;
    /**
     * Created on the first showProgressDialog call and reused after that, so each sign-in attempt
     * shows the same dialog.
     */
    public ProgressDialog _progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_login);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }
        _emailField = findViewById(R.id.userEmail);
        _passwordField = findViewById(R.id.userPassword);
        _loginBackground = findViewById(R.id.loginBackground);
        _loginBackground.setBackground(GTA.scaleResource(this, R.drawable.holding_hands));
        _signInButton = findViewById(R.id.signInButton);
        _signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                signIn();
            }
        });
        _forgotButton = findViewById(R.id.forgotButton);
        _forgotButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                forgotPassword();
            }
        });
        _auth = EltaRaApp.getInstance().auth();
    }

    /**
     * Checks only that the fields are not empty, not the email format. Both fields are always
     * checked, so both errors can show at once. Example: empty email and a filled password give
     * "Required." on email, clear any old error on password, and return false.
     */
    private boolean validateForm()
    {
        boolean valid = true;
        String email = _emailField.getText().toString();

        if (TextUtils.isEmpty(email))
        {
            _emailField.setError("Required.");
            valid = false;
        }
        else
        {
            _emailField.setError(null);
        }
        String password = _passwordField.getText().toString();
        if (TextUtils.isEmpty(password))
        {
            _passwordField.setError("Required.");
            valid = false;
        }
        else
        {
            _passwordField.setError(null);
        }
        return valid;
    }
    /**
     * The dialog is pre-filled from the email field but can be edited. Its text is sent as typed;
     * an empty one is not sent, since the auth call refuses it by throwing.
     */
    private void forgotPassword()
    {
        // Read once when the dialog opens, so later edits to the main email field do not reach the
        // dialog.
        final String email = _emailField.getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Password Reset: Enter email");
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setText(email);
        builder.setView(input);
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (TextUtils.isEmpty(input.getText()))
                {
                    Toast.makeText(LoginPage.this, "Enter your email address.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The outcome is reported only by a toast. An AlertDialog button closes the dialog
                // on its own, so it is already gone when the toast appears, including in the
                // empty-input case above.
                _auth.sendPasswordResetEmail(input.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        if (task.isSuccessful())
                        {
                            Toast.makeText(LoginPage.this, "Success. Please check your email.", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(LoginPage.this, "Failed to send email. Check the address and try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Canceled.
            }
        });
        builder.show();
    }

    private void signIn()
    {
        // Returns before showProgressDialog, so a failed check never leaves a spinner on screen.
        if (!validateForm())
        {
            return;
        }
        String email = _emailField.getText().toString();
        String password = _passwordField.getText().toString();
        showProgressDialog();
        // Passing the activity scopes this listener to it, and the Tasks API removes the listener
        // when the activity stops.
        _auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
        {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task)
            {
                // Sign in success, update UI with the signed-in user's information
                if (task.isSuccessful())
                {
                    // After a successful task this is the account that just signed in.
                    FirebaseUser user = _auth.getCurrentUser();
                    EltaRaApp.getInstance().setFbUser(user);
                    // false is passed on as given. This page is not closed here; that happens in
                    // onUserInfoLoaded.
                    EltaRaApp.getInstance().loadInfo(LoginPage.this, false);
                }
                else
                {
                    Toast.makeText(LoginPage.this, "Failed to login.", Toast.LENGTH_LONG).show();
                }
                // Runs in both branches, so the spinner closes right after the info load starts or
                // after the failure toast.
                hideProgressDialog();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                Toast.makeText(LoginPage.this, "Failed to login.\n"+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    public void showProgressDialog()
    {
        if (_progressDialog == null)
        {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setMessage(getString(R.string.loading));
            _progressDialog.setIndeterminate(true);
        }
        _progressDialog.show();
    }
    public void hideProgressDialog()
    {
        // The checks make this a no-op when the dialog was never created or is already hidden.
        if (_progressDialog != null && _progressDialog.isShowing())
        {
            _progressDialog.dismiss();
        }
    }

    @Override
    public void onUserInfoLoaded(FirebaseUser fbUser, boolean hasUserInfo, DatabaseError reason)
    {
        // finish only schedules the close, so the steps below still run in this call.
        finish();
        EltaRaApp.getInstance()._mainActivity.showAgain();
        // fbUser, hasUserInfo and reason are not read, so the type is saved whatever they report.
        // commit writes to disk on the calling thread before returning.
        SharedPreferences userInfo = this.getApplicationContext().getSharedPreferences("EltaRaConnect", MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfo.edit();
        edit.putInt("type", EltaRaApp.getInstance().getType());
        edit.commit();
    }

    /**
     * Left empty: nothing on this page reacts to a save result.
     */
    @Override
    public void onUserInfoSaved(DatabaseError reason)
    {

    }
}
