/*
 * Asks the user for one missing profile value (a phone number, display name or email) and stores
 * it in the app singleton. The caller chooses which value through the type, title and hint extras,
 * which openActivity fills in for each type; onCreate reads them and sets the keyboard input type.
 * onApply stores the entry, and for email it accepts only an address that matches the platform
 * pattern. After storing, the screen relaunches itself for the name if the app still needs one;
 * otherwise it starts the main activity in a fresh task.
 */
package com.eltara.app.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.activities.MainActivity;

public class VerifyUserInfoActivity extends AppCompatActivity {

    /**
     * Intent extra keys, read in onCreate and written by openActivity.
     */
    public static final String EXTRA_INFO_TYPE = "extra_info_type";
    public static final String EXTRA_INFO_TITLE = "extra_info_title";
    public static final String EXTRA_INFO_HINT = "extra_info_hint";

    /**
     * Values for EXTRA_INFO_TYPE; any other value gets no input type change in onCreate and stores
     * nothing in onApply.
     */
    public static final int EXTRA_INFO_TYPE_PHONE = 0;
    public static final int EXTRA_INFO_TYPE_NAME = 1;
    public static final int EXTRA_INFO_TYPE_EMAIL = 2;

    private TextView _infoTitle = null;

    private TextInputLayout _inputInfoLayout = null;
    private TextInputEditText _inputInfo = null;

    private Button _buttonApply = null;

    /**
     * -1 until onCreate reads the type extra.
     */
    private int _type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view layout
        setContentView(R.layout.activity_verify_userinfo);

        // Remove action bar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        // Find views
        _infoTitle = (TextView) findViewById(R.id.infoTitle);
        _inputInfo = (TextInputEditText) findViewById(R.id.inputInfo);
        _inputInfoLayout = (TextInputLayout) findViewById(R.id.inputInfoLayout);

        // Apply button
        _buttonApply = (Button) findViewById(R.id.buttonApply);
        _buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApply();
            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_INFO_TITLE);
        String hint = intent.getStringExtra(EXTRA_INFO_HINT);

        // Type of data to check for
        _type = intent.getIntExtra(EXTRA_INFO_TYPE, EXTRA_INFO_TYPE_NAME);
        // A missing type extra falls back to EXTRA_INFO_TYPE_NAME. For email, the text class is
        // combined with the email variation so the keyboard offers address keys.
        switch (_type) {
            case EXTRA_INFO_TYPE_PHONE:
                _inputInfo.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case EXTRA_INFO_TYPE_NAME:
                _inputInfo.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case EXTRA_INFO_TYPE_EMAIL:
                _inputInfo.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                break;
        }
        _infoTitle.setText(title);
        _inputInfoLayout.setHint(hint);
    }

    /**
     * NEW_TASK with CLEAR_TASK finishes every activity in the current task before the main
     * activity starts, so back does not return here.
     */
    public void openMainActivity() {
        // Start a completely new instance of the main activity
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Puts the extras for the given type on the intent and starts target in a cleared task. A type
     * outside the three constants adds no extras, so if target is this activity it falls back to
     * the name type.
     */
    public void openActivity(Class<?> target, int type, boolean clearOld) {
        Intent intent = new Intent(this, target);

        switch (type) {
            case EXTRA_INFO_TYPE_PHONE:
                intent.putExtra(EXTRA_INFO_TYPE, EXTRA_INFO_TYPE_PHONE);
                intent.putExtra(EXTRA_INFO_TITLE, "Phone number required");
                intent.putExtra(EXTRA_INFO_HINT, "Phone Number");
                break;
            case EXTRA_INFO_TYPE_NAME:
                intent.putExtra(EXTRA_INFO_TYPE, EXTRA_INFO_TYPE_NAME);
                intent.putExtra(EXTRA_INFO_TITLE, "Display name required");
                intent.putExtra(EXTRA_INFO_HINT, "Display Name");
                break;
            case EXTRA_INFO_TYPE_EMAIL:
                intent.putExtra(EXTRA_INFO_TYPE, EXTRA_INFO_TYPE_EMAIL);
                intent.putExtra(EXTRA_INFO_TITLE, "Email address required");
                intent.putExtra(EXTRA_INFO_HINT, "Email Address");
                break;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Start a completely new instance of the activity
        startActivity(intent);
    }

    public void onApply() {
        boolean close = true;

        switch (_type) {
            case EXTRA_INFO_TYPE_PHONE:
                _inputInfo.setInputType(InputType.TYPE_CLASS_PHONE);
                EltaRaApp.getInstance().setUserNumber(_inputInfo.getText().toString(), true);
                break;
            case EXTRA_INFO_TYPE_NAME:
                EltaRaApp.getInstance().setUserName(_inputInfo.getText().toString(), true);
                break;
            case EXTRA_INFO_TYPE_EMAIL:
                String email = _inputInfo.getText().toString();

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    close = false;
                } else {
                    EltaRaApp.getInstance().setUserEmail(email, true);
                }
                break;
        }

        if (close) {
            // nameRequired is checked after every store, so entering a phone number or email can
            // lead straight to the name screen, which this activity opens by relaunching itself in
            // a cleared task.
            if (EltaRaApp.getInstance().nameRequired()) {
                openActivity(VerifyUserInfoActivity.class, VerifyUserInfoActivity.EXTRA_INFO_TYPE_NAME, true);
            } else {
                openMainActivity();
            }
        }
    }
}
