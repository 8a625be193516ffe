package com.eltara.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.data.EltaRaUser;

/**
 * Contact view activity.
 * Present the contact content to the user with the choice of using it or
 * removing it from the contact list.
 *
 */
public class EltaRaContactActivity extends Activity
{
    // Intent extra keys for the contact fields.
    public static String CONTACT_INFO    = "contact_info";
    /**
     * These keys are read only when CONTACT_INFO is present in the intent.
     */
    public static String CONTACT_NAME    = "contact_name";
    public static String CONTACT_AVATAR  = "contact_avatar";
    public static String CONTACT_NUMBER  = "contact_number";
    public static String CONTACT_EMAIL   = "contact_email";
    public static String CONTACT_ADDRESS = "contact_address";
    public static String CONTACT_WEBSITE = "contact_website";

    // User data.
    private EltaRaUser _contact = null;

    // User interface.
    private LinearLayout _contactLayout             = null;
    private ImageView    _contactImage              = null;
    private TextView     _userName                  = null;
    private TextView     _userEmail                 = null;
    private TextView     _userPhone                 = null;

    // Action buttons.
    private FloatingActionButton _actionCall    =  null;
    private FloatingActionButton _actionEmail   = null;
    private FloatingActionButton _actionAddress = null;
    private FloatingActionButton _actionWeb     = null;
    private FloatingActionButton _actionRemove  = null;

    private int identifier = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_view);

        // Get the user interface controls.
        _userName      = findViewById(R.id.userName);
        _userEmail     = findViewById(R.id.userEmail);
        _userPhone     = findViewById(R.id.userPhone);

        // User interface event handlers.
        _contactLayout = findViewById(R.id.contact_layout);
        // Tapping the background or the avatar closes the contact view.
        _contactLayout.setClickable(true);
        _contactLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {finish();}
        });

        _contactImage = findViewById(R.id.contactImage);
        _contactImage.setClickable(true);
        _contactImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){finish();}
        });

        // Launch phone call to the contact.
        _actionCall = findViewById(R.id.contact_call);
        _actionCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Produces a "+1" number. "4165550100" becomes "+14165550100", "14165550100"
                // becomes "+14165550100", and a number already starting with "+" is kept
                // unchanged. phone is read without a null check, and loadContact disables this
                // button when phone is null or empty.
                StringBuilder normalizedNumber = new StringBuilder();
                normalizedNumber.append(_contact.phone);
                if (_contact.phone.startsWith("1") && !_contact.phone.startsWith("+")) {normalizedNumber.insert(0, "+");}
                else if (!_contact.phone.startsWith("+"))
                {
                    if (!_contact.phone.startsWith("1")) {normalizedNumber.insert(0, "1");}
                    normalizedNumber.insert(0, "+");
                }

                // ACTION_DIAL only opens the dialer with the number filled in. It places no call,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",normalizedNumber.toString(), null));
                startActivity(intent);
                finish();
            }
        });

        // Launch a new email message to the email of the contact.
        _actionEmail = findViewById(R.id.contact_email);
        _actionEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // setData clears the type set above, so the intent carries only the mailto Uri.
                // ACTION_SENDTO matches that Uri to mail apps.
                emailIntent.setData(Uri.parse("mailto:" + _contact.email));
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(emailIntent);
                finish();
            }
        });

        // Remove contact from the user list.
        _actionRemove = findViewById(R.id.contact_remove);
        _actionRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The contact is removed only when the user confirms with "Yes". Cancel leaves the
                // view open.
                onCreateDialogSingleChoice().show();
            }
        });

        // Launch maps application with the address of the contact.
        _actionAddress = findViewById(R.id.contact_address);
        _actionAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // "geo:0,0?q=" asks the map app to search for the address text. setPackage limits
                // the target to Google Maps, so startActivity throws ActivityNotFoundException
                // when that app is not installed.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + _contact.address)).setPackage("com.google.android.apps.maps"));
                finish();
            }
        });

        // Open the website of the contact.
        _actionWeb = findViewById(R.id.contact_web);
        _actionWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                StringBuilder enrichedLink = new StringBuilder();
                // Adds missing protocol.
                if (!_contact.site.startsWith("https://") && !_contact.site.startsWith("http://")) {enrichedLink.append("https://");}
                enrichedLink.append(_contact.site);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(enrichedLink.toString()));
                // Unlike the other actions, this one leaves the contact view open.
                startActivity(intent);
            }
        });

        // The contact is created before any click can run, so the handlers above never see a null
        // _contact. Its fields stay null when CONTACT_INFO is absent.
        _contact = new EltaRaUser();

        // Get the activity parameters.
        Intent receivedParams = getIntent();
        // CONTACT_INFO holds the uuid and gates every other field. removeContact deletes by this
        // uuid.
        if (receivedParams.hasExtra(CONTACT_INFO))
        {
            // Read the parameters passed to the activity.
            _contact.uuid = receivedParams.getStringExtra(CONTACT_INFO);
            _contact.name = receivedParams.getStringExtra(CONTACT_NAME);
            _contact.phone = receivedParams.getStringExtra(CONTACT_NUMBER);
            _contact.email = receivedParams.getStringExtra(CONTACT_EMAIL);
            _contact.address = receivedParams.getStringExtra(CONTACT_ADDRESS);
            _contact.site = receivedParams.getStringExtra(CONTACT_WEBSITE);
            _contact.avatar = receivedParams.getStringExtra(CONTACT_AVATAR);

            // Load the contact information into the user interface.
            loadContact();
        }
    }

    /**
     * Create the dialog for contact deletion.
     * @return A dialog object.
     */
    public Dialog onCreateDialogSingleChoice()
    {
        // Initialize a new instance of the dialog builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the alert dialog title
        builder.setTitle("Remove contact?")
                // Display a message on alert dialog
                .setMessage("")
                // Set a positive button
                .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {removeContact();}
                })
                // Set a negative button
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });

        // Create and return the deletion dialog.
        return builder.create();
    }

    /**
     * Remove the requested contact from the local contact list.
     */
    public void removeContact()
    {
        // Deletes by uuid from the app-wide contact list, then closes the view.
        EltaRaApp.getInstance().delContact(_contact.uuid);
        finish();
    }

    /**
     * Load the contact into the user interface.
     */
    public void loadContact()
    {
        // A null or empty field disables its action, because each handler reads the field without
        // checking.
        if ((_contact.phone == null) || (_contact.phone.length() == 0))
        {_actionCall.setEnabled(false);}
        if ((_contact.email == null) || (_contact.email.length() == 0))
        {_actionEmail.setEnabled(false);}
        if ((_contact.address == null) || (_contact.address.length() == 0))
        {_actionAddress.setEnabled(false);}
        if ((_contact.site == null) || (_contact.site.length() == 0))
        {_actionWeb.setEnabled(false);}

        // Load the content into the user interface.
        _userName.setText(_contact.name);
        _userEmail.setText(_contact.email);
        _userPhone.setText(_contact.phone);

        // Load the user avatar from the provided web address.
        Glide.with(this)
                .load(_contact.avatar)
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.blank_profile)
                        .placeholder(R.drawable.blank_profile))
                .into(_contactImage);

    }
}
