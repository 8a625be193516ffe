package com.eltara.app.activities.ConsumerActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.activities.EltaRaQrScan;
import com.eltara.app.data.EltaRaUser;
import com.eltara.app.widgets.ContactsAdapter;
import com.eltara.app.widgets.OnContactClicked;

import java.util.ArrayList;
import java.util.Collections;

// This class manages the contact list.
public class ContactsActivity extends AppCompatActivity implements OnContactClicked
{
	// UI controls
	private FloatingActionButton _contactAdd = null;

	// Contact list. Contents are user ids of the saved contacts.
	private RecyclerView _contactListView = null;
	private ContactsAdapter _contactsAdapter = null;
	/**
	 * The adapter holds this list. getContacts() refills it in place so the adapter keeps seeing
	 * the same object.
	 */
	private ArrayList<String> _contacts = new ArrayList<String>();
	
	// This flag is used because rapidly clicking the screen
	// causes multiple replies. To handle this, a lock is used.
	boolean _contactClicked = false;

	// Defines the UI, calls methods to connect UI objects and
	// then binds actions. Note that the list is initialized
	// from the cached data. The actions for this class are all registered
	// inside this method.
	@Override
	protected void onCreate
	(
		Bundle savedInstanceState
	)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contacts);

		// The activity has a support action bar because
		// of legacy reasons, and to force these from
		// displaying, use the following line.
		ActionBar sab = getSupportActionBar();
		
		if (sab!=null)
			sab.hide();
		
		// Get references to the UI objects.
		_contactAdd = (FloatingActionButton) findViewById(R.id.contact_add);
		_contactListView = (RecyclerView) findViewById(R.id.rv_contact_list);
		_contactListView.setLayoutManager(new LinearLayoutManager(this));
		_contactListView.setItemAnimator(new DefaultItemAnimator());

		// This logic detects when the user is scrolling in the
		// list box. While the user is scrolling the add
		// button is hidden.
		_contactListView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged (RecyclerView recyclerView, int newState)
			{
				switch (newState)
				{
					// Dragging and settling both hide the button. It only comes back once the list
					// is idle.
					case RecyclerView.SCROLL_STATE_DRAGGING:
					case RecyclerView.SCROLL_STATE_SETTLING:
						
						// Hide fab animation
						_contactAdd.hide(true);
						break;
					
					// The list is idle
					case RecyclerView.SCROLL_STATE_IDLE:
						
						// Show fab animation
						_contactAdd.show(true);
						break;
				}
			}
		});
		
		// Logic that handles when the add button is
		// clicked. This opens the scanner.
		_contactAdd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick (View v)
			{
				// Hide the contact button when navigating
				// to the scanner.
				_contactAdd.hide(false);
				
				// Navigate to scanner
				openActivity(EltaRaQrScan.class);
			}
		});
		
		// Local cache data display
		showGtaContacts();
	}

	// Hides the add button so it is not displayed over
	// other screens.
	public void onPause ()
	{
		// The button is hidden without animation so it does not linger over the next screen.
		_contactAdd.hide(false);
		super.onPause();
	}

	// Shows the add button again.
	public void onResume ()
	{
		super.onResume();
		// It is shown animated after super.onResume().
		_contactAdd.show(true);
	}
	
	public void openActivity (Class<?> cls)
	{
		startActivity(new Intent(this, cls));
	}
	
	
	// Copies the saved contacts from the cache into
	// the local list.
	private void getContacts ()
	{
		ArrayList<String> contacts = EltaRaApp.getContacts();
		_contacts.clear();


		// The ids are copied, so sorting _contacts leaves the order of the cached list unchanged.
		for (String contact : contacts)
			_contacts.add(contact);
	}
	
	// Looks in the local cache and copies contacts
	// to a list that can be presented to the user.
	// Contacts are sorted by alpha order.
	private void showGtaContacts ()
	{
		getContacts();

		// The list is sorted before the adapter is attached, so the first layout is already in
		// order.
		Collections.sort(_contacts, GTA.ALPHA_STRING);

		// Add array to adapter
		if (_contactsAdapter == null)
			_contactsAdapter = new ContactsAdapter(this, _contacts, this);
		
		_contactListView.setAdapter(_contactsAdapter);
	}

	// HOT SPOT: This function is called when
	// a user clicks on a cell in the list. The lock
	// makes sure that rapid clicks start only one activity.
	@Override
	public void onContactClicked (EltaRaUser contact)
	{
		// The flag is only cleared in onActivityResult(). Clicks stay blocked until the opened
		// screen returns a result.
		if(!_contactClicked)
		{
			_contactClicked = true;
			EltaRaApp.getInstance().showContact(this, contact.uuid,true,true);
		}
	}
    
    // Called when the sub activity closes. This does a refresh
	// of the list box.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The lock is cleared for every returning request code, even when no refresh follows.
		_contactClicked = false;
		
		// Check the request code
        if (requestCode == EltaRaApp.RC_LOAD_CONTACTVIEW)
        {
            if(resultCode==RESULT_OK)
            {
                // Refresh list from cached, and tell the adapter that
                // there is new data to be displayed
            	getContacts();
            	
            	Collections.sort(_contacts, GTA.ALPHA_STRING);
            	
            	_contactsAdapter.notifyDataSetChanged();
            }
        }
        
		super.onActivityResult(requestCode, resultCode, data);
	}
}
