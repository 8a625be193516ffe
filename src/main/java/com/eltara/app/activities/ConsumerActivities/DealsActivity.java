package com.eltara.app.activities.ConsumerActivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.widgets.DealsAdapter;

import java.util.ArrayList;

// This class handles the user's saved deals
public class DealsActivity extends AppCompatActivity
{
	private static final String TAG = "DealsActivity";
	
	// UI controls
	private RecyclerView _dealsListView = null;
	private ConstraintLayout _dealviewBackground = null;
	
	// The user's saved deals
	private ArrayList<String> _deals = new ArrayList<String>();
	
	// Defines the UI, calls methods to connect UI objects and
	// then shows the deals from the cached data.
	@Override
	protected void onCreate
	(
		Bundle savedInstanceState
	)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_vendor_space);

		// The activity has a support action bar because
		// of legacy reasons, and to force these from
		// displaying, use the following line.
		ActionBar sab = getSupportActionBar();
		
		if (sab!=null)
			sab.hide();
		
		_dealviewBackground = (ConstraintLayout) findViewById(R.id.dealviewBackground);
		// The background drawable is scaled through GTA.scaleResource() before it is applied.
		_dealviewBackground.setBackground(GTA.scaleResource(this, R.drawable.eltara_3));
		
		_dealsListView = (RecyclerView) findViewById(R.id.rv_vendor_list);
		_dealsListView.setLayoutManager(new LinearLayoutManager(this));
		_dealsListView.setItemAnimator(new DefaultItemAnimator());
	
		
		// Local cache data display
		showDeals();
	}
	
	// ALERT: This dialog is displayed when the user has no deals yet.
	public Dialog onCreateDialogNoDeal ()
	{
		// Strings to display in alert box
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("No Deals Yet")
				.setMessage("Browse our vendors to find deals that you can add to your list!")
				.setNegativeButton("Ok", new DialogInterface.OnClickListener()
				{
					// Pressing Ok closes the whole screen, not just the dialog.
					public void onClick (DialogInterface dialog, int id)
					{
						// Just close this screen.
						finish();
					}
				});

		return builder.create();
	}
	
	// Copies the saved deals from the cache into
	// the local list.
	private void getDeals ()
	{
		
		ArrayList<String> deals = EltaRaApp.getMyDeals();
		_deals.clear();
		
		// The ids are copied, so changes to _deals do not touch the cached list.
		for (String deal : deals)
			_deals.add(deal);
	}
	
	// Copies the deals from the cache and tells the
	// user when there are none.
	private void showDeals ()
	{
		// Copy deals from cache
		getDeals();
		
		// An empty cache shows the dialog right away while onCreate() is still running.
		if (_deals.size() <= 0)
			onCreateDialogNoDeal().show();
		else
			_dealsListView.setAdapter(new DealsAdapter(this, _deals));
	}
}
