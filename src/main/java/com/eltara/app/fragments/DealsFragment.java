/*
 * Lists vendor deals in a RecyclerView. onViewCreated sets up the list and asks
 * EltaRaApp.getVendorDeals to load deals, passing this fragment as the DealUpdateListener.
 * onDealInfoLoaded then attaches a DealsAdapter built over the returned deal IDs. The adapter is
 * set only when deals were found, so an empty result or an error leaves the list as it was.
 */
package com.eltara.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseError;
import com.eltara.app.DealUpdateListener;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.widgets.DealsAdapter;

import java.util.ArrayList;

/************************************************************************************************
 *
 * DealsFragment
 *
 * Use the [DealsFragment.newInstance] factory method to create instances.
 */
public class DealsFragment extends BaseFragment implements DealUpdateListener {

    private static final String TAG = "DealsFragment";
    private RecyclerView     _dealsListView = null;

    /**
     * newInstance.
     */
    public static DealsFragment newInstance( String param1, String param2 ) {

        // Both parameters are ignored, and the fragment gets an empty argument Bundle.
        DealsFragment fragment = new DealsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onCreate( Bundle savedInstanceState ) { super.onCreate( savedInstanceState ); }

    // ------------------------------------------------------------------------------------------
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // rv_vendor_list, which onViewCreated looks up, comes from this layout.
        return inflater.inflate(R.layout.fragment_vendor_space, container, false);
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {

        super.onViewCreated(view, savedInstanceState);

        // Setup the list view.
        _dealsListView = (RecyclerView) view.findViewById( R.id.rv_vendor_list );
        _dealsListView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        _dealsListView.setItemAnimator( new DefaultItemAnimator() );

        // Runs after the layout manager is set, so the callback can attach an adapter as soon as
        // results arrive.
        showDeals();
    }

    // ------------------------------------------------------------------------------------------
    /**
     * onActivityCreated(Bundle) is called when the fragment's activity has been created and this fragment's
     * view hierarchy instantiated
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {

        super.onActivityCreated(savedInstanceState);
    }

    // ------------------------------------------------------------------------------------------
    private void showDeals() {

        // Results come back through onDealInfoLoaded, not as a return value.
        EltaRaApp.getInstance().getVendorDeals( this, false );
    }

    @Override
    public void onDealInfoLoaded( ArrayList<String> dealIDsArray, boolean dealsFound, DatabaseError error ) {

        // When dealsFound is false, the error argument is ignored and no adapter is set. Each call
        // with deals replaces the adapter with a new one over dealIDsArray.
        if( dealsFound )
            _dealsListView.setAdapter( new DealsAdapter( getActivity(), dealIDsArray ) );
    }

    // Flag that our menu has been closed.
    public void setMenuClosed() { }
}
