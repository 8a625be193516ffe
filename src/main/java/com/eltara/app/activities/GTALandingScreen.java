package com.eltara.app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eltara.app.R;
import com.eltara.app.activities.signup.SignInActivity;
import com.eltara.app.activities.signup.SignUpEmailActivity;

/**
 * Landing screen for the EltaRa application and the launcher activity.
 * The purpose of this activity is to ask the user to signup, login, or to simply use the application.
 *
 */
public class GTALandingScreen extends AppCompatActivity
{
	private Button     signUpButton     = null;
	private Button     loginButton      = null;

	/**
	 * Request code sent with the READ_PHONE_STATE permission request.
	 */
	private static final int PERMISSION_REQUEST_CODE = 220;

	// Landing screen entry point.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gta_landingscreen);

		ActionBar bar = getSupportActionBar();
		if (bar != null) { bar.hide(); }

		// The buttons get listeners only when READ_PHONE_STATE is already granted. If the
		// permission is requested here instead, onRequestPermissionsResult recreates the screen
		// once it is granted, and the new instance sets them.
		if (!checkPermission()) {requestPermission();}
		else
		{
			signUpButton = findViewById(R.id.signUpEmail);
			signUpButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openActivity(SignUpEmailActivity.class, true, 0);
				}
			});

			loginButton = findViewById(R.id.loginButton);
			loginButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openActivity(SignInActivity.class, true, 0);
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST_CODE && checkPermission()) {recreate();}
	}

	public void processUserType() {}
	public boolean processPayment() {return false;}

	public void showMain()
	{
		openActivity(MainActivity.class, true, -1);
	}

	/**
	 * Always finishes the landing screen after starting cls. clearOld only adds
	 * FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance of cls.
	 */
	public void openActivity(Class<?> cls, boolean clearOld, int userType)
	{
		// Landing screen close request.
		Intent activityIntent = new Intent(this, cls);
		if (clearOld) activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(activityIntent);
		finish();
	}

	/**
	 * Check if the application has the required permission to make use of the data phone permissions.
	 * @return True if permission is granted, false otherwise.
	 */
	private boolean checkPermission()
	{
		int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Request phone permission from the phone device. This request is processed per-application.
	 */
	private void requestPermission()
	{ ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE); }
}
