/*
 * Shows the contacts from EltaRaApp.getContacts() in a RecyclerView, with a floating add button
 * that opens the QR scan activity. The button hides while the list is dragged or settling and
 * comes back when scrolling stops. It is also hidden on pause and shown again on resume. Views are
 * looked up in onViewCreated, so onPause, onResume and onActivityCreated depend on that having run
 * first. The click path needs _parentActivity to have been set through setActivity.
 */
package com.eltara.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.activities.EltaRaQrScan;
import com.eltara.app.widgets.ContactsAdapter;

/************************************************************************************************
 *
 * Contacts
 *
 * Use the [ContactsFragment.newInstance] factory method to create instances.
 */
public class ContactsFragment extends BaseFragment {

    private static final String TAG = "ContactsFragment";
    private FloatingActionButton _contactAdd  = null;
    private RecyclerView         _contactListView = null;

    /**
     * newInstance.
     */
    public static ContactsFragment newInstance( String param1, String param2 ) {

        // Both parameters are ignored, and the fragment gets an empty argument Bundle.
        ContactsFragment fragment = new ContactsFragment();

        Bundle args = new Bundle();
        fragment.setArguments( args );

        return fragment;
    }

    // ------------------------------------------------------------------------------------------
    @Override public void onCreate( Bundle savedInstanceState ) { super.onCreate( savedInstanceState ); }

    // ------------------------------------------------------------------------------------------
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {

        super.onViewCreated(view, savedInstanceState);

        // Kept in a field because the scroll listener, the pause and resume hooks and the click
        // listener all toggle this button.
        _contactAdd = (FloatingActionButton) view.findViewById( R.id.contact_add );

        _contactListView = (RecyclerView) view.findViewById( R.id.rv_contact_list );
        _contactListView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        _contactListView.setItemAnimator( new DefaultItemAnimator() );
        // Maps the scroll state to button visibility: DRAGGING or SETTLING hides the button with
        // animation, IDLE shows it, and any other value leaves it as it is.
        _contactListView.addOnScrollListener( new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged( RecyclerView view, int scrollState ) {

                if( scrollState == RecyclerView.SCROLL_STATE_DRAGGING || scrollState == RecyclerView.SCROLL_STATE_SETTLING )
                    _contactAdd.hide( true );
                else
                if( scrollState == RecyclerView.SCROLL_STATE_IDLE )
                    _contactAdd.show( true );
            }
        } );

        // Load available contacts and populate view.
        showGtaContacts();
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onPause() {

        // Hides the button without animation before leaving the foreground; onResume shows it
        // again with animation.
        _contactAdd.hide( false );
        super.onPause();
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onResume() {

        super.onResume();
        _contactAdd.show( true );
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {

        super.onActivityCreated( savedInstanceState );

        // Attached here, after onViewCreated has assigned _contactAdd.
        _contactAdd.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // Hide the button as we launch the qr scan view, and disallow multiple presses of the button.
                _contactAdd.hide( false );

                // Launch the qr scan activity.
                openActivity( EltaRaQrScan.class );
            }
        } );
    }

    // ------------------------------------------------------------------------------------------
    public void openActivity(Class<?> cls) {

        // Uses the hosting MainActivity as the Intent context, so setActivity must have been
        // called before the button is pressed.
        startActivity( new Intent( _parentActivity, cls ) );
    }

    // ------------------------------------------------------------------------------------------
    // Show all GTA mobile application members.
    private void showGtaContacts() {

        // The adapter is rebuilt each time the view is created, from whatever
        // EltaRaApp.getContacts() returns at that moment.
        _contactListView.setAdapter( new ContactsAdapter( getActivity(), EltaRaApp.getContacts(), null ) );
    }

    // Flag that our menu has been closed.
    public void setMenuClosed() { }
}
