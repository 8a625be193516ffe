/*
 * Only onCreate runs code here: it inflates the welcome layout and sets a click listener on its
 * one button, and keeps no other state.
 */
package com.eltara.app.activities.UserOnboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.eltara.app.R;
import com.eltara.app.activities.MainActivity;

/**
 * Welcome screen shown once an account is made; its button goes on to the main screen.
 */
public class WelcomePage extends AppCompatActivity
{
    private Button mContinue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mContinue = findViewById(R.id.welcomeButton);
        mContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(WelcomePage.this, MainActivity.class));
                // Finishing removes this screen from the back stack, so pressing Back from the
                // main screen does not return to it.
                finish();
            }
        });
    }
}
