/*
 * Shows one vendor's profile, found by the id passed in the launching intent, and lets the user
 * call, email, browse, map, save or remove that vendor. onCreate binds the views, wires the button
 * listeners through connectActions, then starts loadContact. The Firebase callback in loadContact
 * fills the shared _contact object and hands off to loaded, which fills the labels, disables
 * buttons for missing fields and shows the deal button. Add and remove both go through the
 * app-wide contact list in EltaRaApp, after which updateUi toggles which of the two buttons is
 * visible. Separately, a posted task resizes the description to fill the gap between the divider
 * and the control panel once layout has placed them.
 */
package com.eltara.app.activities.VendorSpace;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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

public class VendorView extends AppCompatActivity {

    // keys for passing intent data
    public static String SHOULD_CLOSE = "should_close";
    /**
     * VENDOR_INFO carries the vendor's database id; SHOULD_CLOSE is read only when that id is
     * present.
     */
    public static String VENDOR_INFO =  "vendor_info";


    /**
     * Set from the SHOULD_CLOSE extra; when true, confirming removal also finishes the screen with
     * RESULT_OK.
     */
    private boolean _shouldClose = false;

    private ImageView _vendorPhoto = null;

    // labels
    private TextView _textVendor = null;
    private TextView _textAddress = null;
    private TextView _textPhone = null;
    private TextView _textEmail = null;
    private TextView _textWebsite = null;
    private TextView _textDescription = null;

    // buttons
    private Button _vendorPhone = null;
    private Button _vendorEmail = null;
    private Button _vendorWebsite = null;
    private Button _vendorLocation = null;
    private Button _vendorAdd = null;
    private Button _vendorDelete = null;
    private Button _theDeal = null;

    /**
     * Single vendor record shared by every click handler and filled in place by the database
     * callback; until that callback runs, every field except uuid holds whatever EltaRaUser's
     * constructor gives it.
     */
    private EltaRaUser _contact = null;

    private DatabaseReference _dRefVendor = null;
    /**
     * Kept so onDestroy can detach it; it stays null when no vendor id was passed, which also
     * means no listener was ever added.
     */
    private ValueEventListener _contactListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendorview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        _contact = new EltaRaUser();

        // Root reference; loadContact and onDestroy both work under users/<uuid> from here.
        _dRefVendor = FirebaseDatabase.getInstance().getReference();

        _vendorPhoto = findViewById(R.id.vendorPhoto);

        _textVendor = findViewById(R.id.textVendor);
        _textAddress = findViewById(R.id.textAddress);
        _textPhone = findViewById(R.id.textPhone);
        _textEmail = findViewById(R.id.textEmail);
        _textWebsite = findViewById(R.id.textWebsite);
        _textDescription = findViewById(R.id.textDescription);

        // Lets a long description scroll within its fixed height, which adjustToFit sets later.
        _textDescription.setMovementMethod(new ScrollingMovementMethod());
        _textDescription.setElegantTextHeight(true);
        _textDescription.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        _textDescription.setSingleLine(false);

        _vendorPhone = findViewById(R.id.vendorPhone);
        _vendorEmail = findViewById(R.id.vendorEmail);
        _vendorWebsite = findViewById(R.id.vendorWebsite);
        _vendorLocation = findViewById(R.id.vendorLocation);
        _vendorAdd = findViewById(R.id.vendorAdd);
        _vendorDelete = findViewById(R.id.vendorDelete);
        _theDeal = findViewById(R.id.theDeal);
        // Hidden until loaded finds a non-empty deal id, so its click handler can rely on deals
        // holding at least one entry.
        _theDeal.setVisibility(View.GONE);

        // Wired before any data arrives; the handlers read _contact at click time, so they see
        // whatever the callback has filled in by then.
        connectActions();

        Intent intent = getIntent();
        // Without the vendor id no query runs, the listener stays null and the labels keep their
        // layout defaults.
        if (intent.hasExtra(VENDOR_INFO)) {
            _contact.uuid = intent.getStringExtra(VENDOR_INFO);
            _shouldClose = intent.getBooleanExtra(SHOULD_CLOSE, false);
            loadContact();
        }


        // Runs whether or not a vendor id was given, since the sizing depends only on layout.
        waitForTableHeight();
    }


    @Override
    protected void onDestroy() {
        // Vendor data that arrives after the screen is gone must not reach it.
        if (_contactListener != null) {
            // Same users/<uuid> path used in loadContact; _contact.uuid is set whenever the
            // listener exists, because loadContact is only called after assigning it.
            _dRefVendor.child("users").child(_contact.uuid).removeEventListener(_contactListener);
        }
        super.onDestroy();
    }


    /**
     * Assign global behaviour of all the buttons on the UI.
     */
    private void connectActions() {
        _vendorPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalises to an international number with a leading plus. Traces: 4165550000
                // gets 1 and then + to become +14165550000; 14165550000 gets only + to become
                // +14165550000; +442071234567 is left as it is.
                StringBuilder formattedPhone = new StringBuilder();
                formattedPhone.append(_contact.phone);

                if ((_contact.phone.startsWith("1")) && (!_contact.phone.startsWith("+"))) {
                    formattedPhone.insert(0,"+");
                }
                else if (!_contact.phone.startsWith("+")) {
                    if (!_contact.phone.startsWith("1")) {
                        formattedPhone.insert(0, "1");
                    }
                    formattedPhone.insert(0,"+");
                }

                String phoneNo = formattedPhone.toString();

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNo, null));
                startActivity(dialIntent);
            }
        });

        _vendorEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits handlers to email apps; setData runs
                // after setType and clears that type, so the mailto data is what the intent
                // carries.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Someone found you on GTA Wedding Connect!");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                emailIntent.setData(Uri.parse("mailto:" + _contact.email));

                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(emailIntent);
            }
        });

        _vendorWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String site = _contact.site;

                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                // The stored site string is parsed as it is, with no scheme added.
                webIntent.setData(Uri.parse("" + site));
                startActivity(webIntent);
            }
        });

        _vendorLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = _contact.address;

                // geo:0,0 with a q parameter asks the maps app to search for the encoded address
                // instead of showing fixed coordinates; setPackage restricts the intent to that
                // one app.
                Uri gmapIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        _vendorAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the vendor in the app-wide list, then swaps Add for Remove before
                // confirming in a dialog.
                EltaRaApp.getInstance().addContact(_contact.uuid, true);
                updateUi();
                onCreateDialogAdded().show();
            }
        });

        _vendorDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateDialogSingleChoice().show();
            }
        });

        _theDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 exists whenever this button is visible, since updateDeal shows it only
                // after addDeal has run.
                EltaRaApp.showDeal(VendorView.this, _contact.deals.get(0));
            }
        });
    }


    /**
     * Builds the remove confirmation without showing it; only Yes removes the contact, and Yes
     * also closes the screen when the launcher asked for that.
     */
    public Dialog onCreateDialogSingleChoice() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
            .setTitle("Remove contact?")
            .setMessage("")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK, so remove this person as a contact...
                    removeContact();
                    if (_shouldClose) {
                        // No data intent is returned; the RESULT_OK code alone tells the launching
                        // activity that the vendor was removed.
                        setResult(RESULT_OK, null);
                        finish();
                    }
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

        // craft an alert dialog
        return builder.create();
    }


    /**
     * Plain acknowledgement shown after Add; its OK button only dismisses it.
     */
    public Dialog onCreateDialogAdded() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
            .setTitle("Contact added")
            .setMessage("")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

        // craft an alert dialog
        return builder.create();
    }


    /**
     * Remove this contact from the local list of contacts.
     */
    public void removeContact() {
        // Removes the uuid from the app-wide list, then updateUi shows Add again because
        // haveContact is now false.
        EltaRaApp.getInstance().delContact(_contact.uuid);
        updateUi();
    }


    /**
     * Test if this contact is something we already have stored.
     *
     * @return true if this contact is locally stored
     */
    private boolean haveContact() {
        // Membership is checked by uuid string in the app-wide contacts collection.
        return EltaRaApp.getContacts().contains(_contact.uuid);
    }


    /**
     * Query the firebase database in order to retrieve all the UI data required.
     */
    private void loadContact() {
        final DatabaseReference contactRef = _dRefVendor.child("users").child(_contact.uuid);
        // Acts as a one-shot read: each callback detaches the listener right after it runs, so
        // later database changes are not applied to this screen.
        _contactListener = contactRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                boolean gotDeal = false;
                // Copies only recognised child keys into _contact; unknown keys are ignored, and a
                // key that is absent leaves its field as it was.
                for (DataSnapshot data: dataSnapshot.getChildren()) {
                    if (data.getKey().equals("name")) {
                        _contact.name = data.getValue(String.class);
                    }
                    else if (data.getKey().equals("category")) {
                        _contact.category = data.getValue(Integer.class);
                    }
                    else if (data.getKey().equals("address")) {
                        _contact.address = data.getValue(String.class);
                    }
                    else if (data.getKey().equals("email")) {
                        _contact.email = data.getValue(String.class);
                    }
                    else if (data.getKey().equals("site")) {
                        _contact.site = data.getValue(String.class);
                    }
                    else if (data.getKey().equals("avatar")) {
                        _contact.avatar = data.getValue(String.class);
                    }
                    else if (data.getKey().equals("phone")) {
                        _contact.phone = data.getValue(String.class);
                    }
                    else if (data.getKey().equals("header")) {
                        _contact.header = data.getValue(String.class);
                    }
                    else if (data.getKey().equals("deals")) {
                        // Only the first non-empty id among the deals children is kept, because
                        // gotDeal stops later ones; for example, children "", "x", "y" yield just
                        // "x".
                        for (DataSnapshot deal: data.getChildren()) {
                            String id = deal.getValue(String.class);
                            if ((id.length() > 0) && (!gotDeal)) {
                                gotDeal = true;
                                _contact.addDeal(id);
                            }
                        }
                    }
                }

                // Firebase delivers this callback on the main thread, so loaded can update views
                // directly.
                loaded(gotDeal);
                contactRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                contactRef.removeEventListener(this);
            }
        });

    }


    /**
     * Adjust UI to reflect whether or not this contact is already locally stored.
     */
    private void updateUi() {
        if (haveContact()) {
            _vendorAdd.setVisibility(View.GONE);
            _vendorDelete.setVisibility(View.VISIBLE);
        }
        else {
            _vendorAdd.setVisibility(View.VISIBLE);
            _vendorDelete.setVisibility(View.GONE);
        }
    }


    /**
     * Called after data has been retrieved from firebase. Use this opportunity to update the
     * remaining UI fields.
     */
    private void loaded(boolean gotDeal) {

        // Buttons are only ever disabled here, never re-enabled; a null or empty field turns its
        // action off so that handler cannot run with nothing to act on.
        if (_contact.phone == null || _contact.phone.length() == 0) {
            _vendorPhone.setEnabled(false);
        }
        if (_contact.email == null || _contact.email.length() == 0) {
            _vendorEmail.setEnabled(false);
        }
        if (_contact.address == null || _contact.address.length() == 0) {
            _vendorLocation.setEnabled(false);
        }
        if (_contact.site == null || _contact.site.length() == 0) {
            _vendorWebsite.setEnabled(false);
        }

        updateUi();
        updateDeal(gotDeal);

        _textVendor.setText(_contact.name);
        _textEmail.setText(_contact.email);
        _textPhone.setText(_contact.phone);
        _textAddress.setText(_contact.address);
        _textWebsite.setText(_contact.site);
        _textDescription.setText(_contact.header);

        // Glide loads the avatar URL asynchronously, tied to this activity's lifecycle; the blank
        // profile image shows while loading and also when the load fails.
        Glide.with(this).load(_contact.avatar)
            .apply(new RequestOptions()
            .error(R.drawable.blank_profile)
            .placeholder(R.drawable.blank_profile))
            .into(_vendorPhoto);
    }


    private void changeHeight(TextView textView, int height) {
        // The cast requires the description's parent to be a LinearLayout.
        LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textViewParams.height = height;
        textView.setLayoutParams(textViewParams);
    }


    /**
     * Size the description so it fills the space between the divider and the control panel.
     */
    private void adjustToFit() {
        // Only the divider and control panel positions feed the result: height = control panel top
        // minus divider bottom. Example: a divider at y 400 with height 20 gives min 420, and a
        // control panel top at 1500 gives a description height of 1080 px.
        int textHeight = _textDescription.getMeasuredHeight();
        int[] descriptionLocation = new int[2];
        _textDescription.getLocationOnScreen(descriptionLocation);

        Point deviceDim = new Point();
        getWindowManager().getDefaultDisplay().getSize(deviceDim);

        int[] dividerLocation = new int[2];
        LinearLayout divider = (LinearLayout) findViewById(R.id.divider);
        divider.getLocationOnScreen(dividerLocation);
        int min = dividerLocation[1] + divider.getMeasuredHeight();

        TableLayout controlPanel = (TableLayout) findViewById(R.id.controlPanel);
        int[] controlPanelLocation = new int[2];
        controlPanel.getLocationOnScreen(controlPanelLocation);

        int diff = controlPanelLocation[1] - min;
        changeHeight(_textDescription, diff);

    }


    private void waitForTableHeight() {
        // post defers the sizing until the queued layout pass has run, so measured heights and
        // on-screen positions are known.
        _textDescription.post(new Runnable() {
            @Override
            public void run() {
                adjustToFit();
            }
        });
    }


    private void updateDeal(boolean haveDeal) {
        // Only ever shows the button; otherwise it stays GONE as set in onCreate.
        if (haveDeal) {
            _theDeal.setVisibility(View.VISIBLE);
        }
    }
}
