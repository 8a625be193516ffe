/*
 * Shows one deal read from the Firebase Realtime Database and lets the user add it to their saved
 * deals. onCreate takes the deal id from the launching intent, opens a progress dialog, finds the
 * views, disables the deal fields so they are read-only, and then calls loadDeal. The deal
 * listener copies the snapshot into _deal and then either hands it to pushToUi, which fills the
 * fields and photo, looks up the vendor's name and closes the dialog, or closes the dialog and
 * shows an expiry alert. _myDeal and _deal are the state shared along this path, and addToMyDeals
 * depends on _deal.duid, which only the listener sets.
 */
package com.eltara.app.activities.VendorActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.data.deal.model.Deal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DealViewer extends AppCompatActivity {
    /**
     * Intent extra key under which callers pass the id of the deal to show.
     */
    public static final String EXTRA_DUID   = "duid";
    private ProgressDialog _progressDialog;
    private ImageView _dealBackground   = null;
    private ImageView _dealPhoto        = null;
    private TextInputLayout _dealCodeLayout = null;
    private TextInputLayout _dealDescriptionLayout = null;
    private TextView _vendorName = null;
    private TextInputEditText _dealCode = null;
    private TextInputEditText _dealDescription = null;
    private Button _addButton = null;
    /**
     * Stays empty when the intent carries no id under EXTRA_DUID.
     */
    private String _myDeal ="";
    /**
     * Filled by _loadDealListener, then read by dealExpired, pushToUi and addToMyDeals.
     */
    private Deal _deal = new Deal();
    /**
     * Static, so every instance shares these references; each onCreate reassigns them.
     */
    private static DatabaseReference _dRefDeals = null;
    private static DatabaseReference _dRefVendor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_viewer);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Read the id of the deal to show
        Intent intent = getIntent();
        if(intent.hasExtra(EXTRA_DUID))
        {
            _myDeal = intent.getStringExtra(EXTRA_DUID);
        }
        // The dialog stays up until the deal listener fills the UI, reports expiry or is
        // cancelled.
        showProgressDialog();
        _dRefDeals = FirebaseDatabase.getInstance().getReference().child("deals");
        _dRefVendor = FirebaseDatabase.getInstance().getReference().child("users");

        this._dealBackground = (ImageView)findViewById(R.id.dealBackground);
        this._dealBackground.setBackground(GTA.scaleResource(this, R.drawable.eltara_6));

        this._vendorName = (TextView)findViewById(R.id.textVendor);

        this._dealPhoto = (ImageView)findViewById(R.id.dealPhoto);
        this._dealPhoto.setClickable(true);
        this._dealPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            }
        });
        this._dealCodeLayout = (TextInputLayout)findViewById(R.id.dealCodeLayout);
        this._dealCode = (TextInputEditText)findViewById(R.id.dealCode);
        this._dealDescriptionLayout = (TextInputLayout)findViewById(R.id.dealDescriptionLayout);
        this._dealDescription = (TextInputEditText)findViewById(R.id.dealDescription);

        this._addButton = (Button)findViewById(R.id.addButton);
        this._addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                addToMyDeals();
            }
        });

        // Disabling these leaves the add button as the only control the user can act on.
        this._dealPhoto.setEnabled(false);
        this._dealCodeLayout.setEnabled(false);
        this._dealCode.setEnabled(false);
        this._dealDescriptionLayout.setEnabled(false);
        this._dealDescription.setEnabled(false);

        // Called last because the listener writes into the views found above.
        loadDeal();
    }

    private void showMessageDialog(String title, String message)
    {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle( title )
                .setMessage( message )
                .create();
        ad.show();
    }

    public void alert(String message)
    {
        // The message becomes the dialog title, and the body is left empty.
        showMessageDialog(message,"");
    }

    /**
     * Creates the dialog on first use and reuses it afterwards, resetting the message on each
     * call.
     */
    private void showProgressDialog() {
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
        }
        _progressDialog.setMessage("Loading");
        _progressDialog.show();
    }

    /**
     * Works like the no-argument version but shows the caller's message instead of "Loading".
     */
    private void showProgressDialog(String message) {
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
        }
        _progressDialog.setMessage(message);
        _progressDialog.show();
    }
    private void hideProgressDialog() {
        // Does nothing if the dialog was never created or is already closed.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }

    private void loadDeal() {
        // A value listener receives the current data first and then every later change; this one
        // detaches itself after its first delivery.
        _dRefDeals.child(_myDeal).addValueEventListener(_loadDealListener);
    }

    @Override
    protected void onDestroy() {
        // A deal that arrives after the screen is gone must not reach it
        _dRefDeals.child(_myDeal).removeEventListener(_loadDealListener);
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Kept as a field initialised with the object, so loadDeal and onDestroy add and remove the
     * same listener instance.
     */
    ValueEventListener _loadDealListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            // The id comes from the intent, not from the snapshot.
            _deal.duid = _myDeal;
            // Copy each known field of the deal snapshot into _deal
            for (DataSnapshot weddingSnapshot : dataSnapshot.getChildren())
            {
                // Keys not matched below are ignored, and a field missing from the snapshot keeps
                // whatever _deal already held.
                if(weddingSnapshot.getKey().equals("expire"))
                {
                    _deal.expire = weddingSnapshot.getValue(String.class);
                    continue;
                }
                if(weddingSnapshot.getKey().equals("code"))
                {
                    _deal.code = weddingSnapshot.getValue(String.class);
                    continue;
                }
                if(weddingSnapshot.getKey().equals("desc"))
                {
                    _deal.desc = weddingSnapshot.getValue(String.class);
                    continue;
                }
                if(weddingSnapshot.getKey().equals("imageUrl"))
                {
                    _deal.imageUrl = weddingSnapshot.getValue(String.class);
                    continue;
                }
                if(weddingSnapshot.getKey().equals("owner"))
                {
                    _deal.owner = weddingSnapshot.getValue(String.class);
                    continue;
                }
                if(weddingSnapshot.getKey().equals("id"))
                {
                    // id and category are read as Integer, while the other fields are read as
                    // strings.
                    _deal.id = weddingSnapshot.getValue(Integer.class);
                    continue;
                }
                if(weddingSnapshot.getKey().equals("category"))
                {
                    _deal.category = weddingSnapshot.getValue(Integer.class);
                    continue;
                }
            }
            // Only an unexpired deal reaches pushToUi. An expired deal leaves the fields empty,
            // closes the progress dialog and says so.
            if(dealExpired() == false) {
                pushToUi();
            }
            else {
                hideProgressDialog();
                alert("This deal has expired");
            }
            // The listener is attached to the deal's own location, so detach it there
            dataSnapshot.getRef().removeEventListener(this);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Detaches from the same deal location that loadDeal listened on, then closes the
            // dialog so the screen is not left blocked.
            _dRefDeals.child(_myDeal).removeEventListener(this);
            hideProgressDialog();
        }
    };

    // A deal is expired once its "dd-MM-yyyy" expiry date is no longer in the future;
    // an unparseable date counts as not expired.
    public boolean dealExpired()
    {
        // Starts as false, so a date that throws ParseException leaves the deal counted as not
        // expired.
        boolean retValue = false;
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarExpire = Calendar.getInstance();
        // The parsed time is midnight at the start of the given day, so a deal whose expiry day is
        // today already counts as expired once that day begins.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            calendarExpire.setTime(sdf.parse(_deal.expire));
            // after is strict, so an expiry equal to the current instant also counts as expired.
            retValue = !calendarExpire.after(calendarNow);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  retValue;
    }

    private void addToMyDeals()
    {
        // Records the deal id with the app; hiding the button right away prevents a second add
        // from this screen.
        EltaRaApp.addDeal(_deal.duid, true);
        _addButton.setVisibility(View.GONE);
    }

    private  void pushToUi()
    {
        // Offer the add button only if the deal is not saved yet
        if(EltaRaApp.haveDeal(_deal.duid))
        {
            _addButton.setVisibility(View.GONE);
        }
        else
        {
            _addButton.setVisibility(View.VISIBLE);
        }
        // Text is set even though the fields are disabled, so it shows as read-only content.
        this._dealCode.setText(_deal.code);
        this._dealDescription.setText(_deal.desc);
        setAvatar(_deal.imageUrl);

        // The deal's owner field is the key of the vendor's entry under "users".
        _dRefVendor.child(_deal.owner)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Show the name of the deal's vendor
                        for (DataSnapshot vendorSnapshot : dataSnapshot.getChildren()) {
                            // Only the vendor's "name" child is used, and any other keys are
                            // skipped.
                            if (vendorSnapshot.getKey().equals("name")) {
                                _vendorName.setText(vendorSnapshot.getValue(String.class));
                            }
                        }
                        // The listener is attached to the vendor's own location, so detach it there
                        dataSnapshot.getRef().removeEventListener(this);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        _dRefVendor.removeEventListener(this);
                    }
                });

        // The dialog closes before the vendor name arrives, so the name appears later, when the
        // vendor listener fires.
        hideProgressDialog();
    }

    public void setAvatar(String url) {
        // blank_deal shows while the image loads and stays if loading fails; centerCrop fills the
        // view and trims the overflow.
        Glide.with(this)
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.blank_deal)
                        .placeholder(R.drawable.blank_deal))
                .into(_dealPhoto);
    }
    public void setAvatar(byte[] byteArray)
    {
        // decodeByteArray returns null for bytes it cannot decode, and in that case the photo is
        // left unchanged.
        Bitmap bitmap =  BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        if(bitmap != null) {
            Glide.with(this)
                    .load(bitmap)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.drawable.blank_deal)
                            .placeholder(R.drawable.blank_deal))
                    .into(_dealPhoto);
        }
    }

    public void setAvatar(Uri uri) {
        // Loads the same way as the other overloads, then also forwards the uri to the main
        // activity's setAvatar.
        Glide.with(this)
                .load(uri)
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.blank_deal)
                        .placeholder(R.drawable.blank_deal))
                .into(_dealPhoto);
        EltaRaApp._mainActivity.setAvatar(uri);
    }
}
