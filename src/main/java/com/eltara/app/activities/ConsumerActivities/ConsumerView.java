package com.eltara.app.activities.ConsumerActivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.data.EltaRaUser;

// This class shows the profile of a consumer loaded from the
// firebase database. Similar to the vendor profile but only
// for consumers.
public class ConsumerView extends AppCompatActivity
{
	// Extras used to move event data to and from
	// this activity.
	public static String USER_INFO = "user_info";
	/**
	 * When this extra is true, confirming a removal returns RESULT_OK and closes this screen. When
	 * it is absent it defaults to false and the screen stays open.
	 */
	public static String SHOULD_CLOSE = "should_close";
	
	private boolean _shouldClose = false;
	
	// HUD
	private ImageView _userPhoto = null;
	private TextView _textUser = null;
	private TextView _textPhone = null;
	private TextView _textEmail = null;
	private TextView _textDate = null;
	private Button _userPhone = null;
	private Button _userEmail = null;
	private Button _userAdd = null;
	private Button _userDelete = null;

	// Data and databases referenced
	private EltaRaUser _contact = null;
	private DatabaseReference _dRefUser = null;
	// The listener reading the profile at users/<uuid>.
	private ValueEventListener _userListener = null;

	@Override
	protected void onDestroy ()
	{
		if (_userListener != null)
			_dRefUser.child("users").child(_contact.uuid).removeEventListener(_userListener);
		super.onDestroy();
	}

	// Called when the activity is created
	@Override
	protected void onCreate
	(
		Bundle savedInstanceState
	)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userview);

		// The activity has a support action bar because
		// of legacy reasons, and to force these from
		// displaying, use the following line.
		ActionBar sab = getSupportActionBar();
		
		if (sab!=null)
			sab.hide();

		// Allocate objects and get a reference to the firebase database.
		_contact = new EltaRaUser();
		_dRefUser = FirebaseDatabase.getInstance().getReference();

		// Get references to all UI objects on
		// the HUD
		_userPhoto = (ImageView) findViewById(R.id.userPhoto);
		_textUser = (TextView) findViewById(R.id.textUser);
		_textPhone = (TextView) findViewById(R.id.textPhone);
		_textEmail = (TextView) findViewById(R.id.textEmail);
		_textDate = (TextView) findViewById(R.id.textDate);

		_userPhone = (Button) findViewById(R.id.userPhone);
		_userEmail = (Button) findViewById(R.id.userEmail);
		_userAdd = (Button) findViewById(R.id.userAdd);
		_userDelete = (Button) findViewById(R.id.userDelete);

		// Connect up actions on the hud to
		// methods below.
		connectActions();

		// If a consumer id is provided then load
		// the contact from the firebase database.
		Intent intent = getIntent();
		
		// Without a user id nothing is loaded. The text fields keep their layout defaults and the
		// contact keeps the values of a new EltaRaUser.
		if(intent.hasExtra(USER_INFO))
		{
			// Get the consumer id
			_contact.uuid = intent.getStringExtra(USER_INFO);
			
			// Whether this activity closes after the contact is removed.
			_shouldClose = intent.getBooleanExtra(SHOULD_CLOSE, false);
			
			// Now load the consumer contact information
			loadContact();
		}
	}

	// Connects up HUD actions to methods
	// in this class.
	private void connectActions ()
	{
		// Phone "On Click" action
		_userPhone.setOnClickListener(new View.OnClickListener()
		{
			public void onClick (View v)
			{
				// Generate a phone number with a leading "+"
				// and a "1" country code when none is given
				StringBuilder builderPhone = new StringBuilder();
				// The button is disabled in loaded() when the phone is null or empty.
				builderPhone.append(_contact.phone);

				// The number is normalised to start with "+1" unless it already has a "+". For
				// example "4165551234" and "14165551234" both become "+14165551234", while
				// "+447700900000" is left as is.
				if ((_contact.phone.startsWith("1"))&&(!_contact.phone.startsWith("+")))
					builderPhone.insert(0, "+");
				
				else if (!_contact.phone.startsWith("+"))
				{
					// Within this branch the number never starts with "1", so the country code is
					// always added here.
					if (!_contact.phone.startsWith("1"))
						builderPhone.insert(0, "1");
						
					builderPhone.insert(0, "+");
				}

				String encodePhone = builderPhone.toString();
				
				// Use basic intents to open up the dialer
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", encodePhone, null));
				startActivity(intent);
			}
		});

		// Email "On Click" action
		_userEmail.setOnClickListener(new View.OnClickListener()
		{
			public void onClick (View v)
			{
				// setData() below replaces the type set here, so the intent is matched on the
				// mailto: URI.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,"Someone found you on GTA Wedding Connect!");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				intent.setData(Uri.parse("mailto:" + _contact.email));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		// Adds the contact to the saved contacts.
		_userAdd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick (View v)
			{
				// The buttons are refreshed from the saved list right away, so Add hides and
				// Delete shows.
				EltaRaApp.getInstance().addContact(_contact.uuid,true);
				updateButtons();
				
				onCreateDialogAdded().show();
			}
		});

		// Deletes the contact from the saved contacts.
		_userDelete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick (View v)
			{
				// Asks before removing the entry.
				onCreateDialogSingleChoice().show();
			}
		});
	}

	// ALERT: This dialog is displayed when the user attempts to remove
	// a contact.
	public Dialog onCreateDialogSingleChoice ()
	{
		// Strings to display in alert box
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Remove contact?")
			.setMessage("")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick (DialogInterface dialog, int id)
				{
					// The contact is removed before finishing, so a caller that refreshes on
					// RESULT_OK already sees the shorter list.
					removeContact();
					
					// Return to the calling activity, which
					// decides what to do with the result.
					if(_shouldClose)
				    {
				        // The result carries no data. The caller only checks the result code.
				        setResult(RESULT_OK,null);
				        finish();
				    }
				}
			});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick (DialogInterface dialog, int id)
			{
				// DO NOTHING
			}
		});

		return builder.create();
	}
	
	// ALERT: This dialog is displayed after the contact was added.
	public Dialog onCreateDialogAdded ()
	{
		// Strings to display in alert box
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Contact added")
			.setMessage("")
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick (DialogInterface dialog, int id)
				{
					// Close box
				}
			});
		
		return builder.create();
	}

	// Removes the contact from the saved contacts and
	// updates the buttons.
	public void removeContact ()
	{
		EltaRaApp.getInstance().delContact(_contact.uuid);
		updateButtons();
	}

	// Returns true if this user is in the saved contacts.
	private boolean haveContact ()
	{
		// Membership is decided by user id alone.
		return EltaRaApp.getInstance().getContacts().contains(_contact.uuid);
	}

	// This method loads the information from the firebase
	// server and stores it into the contact.
	private void loadContact ()
	{
		// Profiles are read from users/<uuid>.
		final DatabaseReference userRef = _dRefUser.child("users").child(_contact.uuid);
		// The listener removes itself after the first snapshot or an error, and onDestroy removes
		// it if the screen closes first. The profile is read once and is not kept live.
		userRef.addValueEventListener(_userListener = new ValueEventListener()
		{
			@Override
			public void onDataChange (DataSnapshot dataSnapshot)
			{
				// Go through all the children under a user and
				// copy the known keys into the contact.
				for (DataSnapshot singleSnapshot : dataSnapshot.getChildren())
				{
					// Keys not listed here are ignored. A key that is absent leaves the matching
					// field at its previous value.
					if (singleSnapshot.getKey().equals("name"))
						_contact.name = singleSnapshot.getValue(String.class);
					
					else if (singleSnapshot.getKey().equals("category"))
						_contact.category = singleSnapshot.getValue(Integer.class);
				
					else if (singleSnapshot.getKey().equals("email"))
						_contact.email = singleSnapshot.getValue(String.class);
					
					else if (singleSnapshot.getKey().equals("date"))
						_contact.date = singleSnapshot.getValue(String.class);
					
					else if (singleSnapshot.getKey().equals("avatar"))
						_contact.avatar = singleSnapshot.getValue(String.class);
					
					else if (singleSnapshot.getKey().equals("phone"))
						_contact.phone = singleSnapshot.getValue(String.class);
				}
				
				// The UI is filled before unsubscribing, and the listener removes itself only
				// after loaded() returns.
				loaded();
				userRef.removeEventListener(this);
			}

			@Override
			public void onCancelled (DatabaseError databaseError)
			{
				// In an error occurs just unsubscribe
				userRef.removeEventListener(this);
			}
		});
	}

	// Shows either the add or the delete button depending
	// on whether the contact is saved.
	private void updateButtons ()
	{
		// Add and Delete are never shown together.
		if (haveContact())
		{
			_userAdd.setVisibility(View.GONE);
			_userDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			_userAdd.setVisibility(View.VISIBLE);
			_userDelete.setVisibility(View.GONE);
		}
	}

	// This method is called once the data from the
	// firebase database is loaded.
	private void loaded ()
	{
		// Disable the phone and e-mail buttons when
		// there is nothing to dial or write to.
		if ((_contact.phone == null) || (_contact.phone.length() == 0))
			_userPhone.setEnabled(false);

		if ((_contact.email == null) || (_contact.email.length() == 0))
			_userEmail.setEnabled(false);

		updateButtons();

		_textUser.setText(_contact.name);
		_textEmail.setText(_contact.email);
		_textPhone.setText(_contact.phone);
		_textDate.setText(_contact.date);

		// blank_profile is shown while the avatar loads and again if it fails to load.
		Glide.with(this)
				.load(_contact.avatar)
				.apply(new RequestOptions().error(R.drawable.blank_profile).placeholder(R.drawable.blank_profile))
				.into(_userPhoto);
	}
}
