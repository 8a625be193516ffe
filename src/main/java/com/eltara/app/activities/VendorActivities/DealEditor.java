/*
 * Lets a vendor view and edit one deal stored under the "deals" node of the Firebase Realtime
 * Database, including its picture. onCreate disables the inputs, then loadDeal either reads the
 * first deal id the app holds through _loadDealListener, or builds a new deal with a fresh id and
 * a computed expiry and shows it at once. A picture goes from the camera or document picker
 * through onActivityResult to the crop activity and then to GTAUploadService. The service's local
 * broadcast, or a launch intent carrying the same extras, reaches onUploadResultIntent, which
 * stores the download URL. onSaveClicked later copies the fields and that URL into _deal and
 * writes it to the database.
 */
package com.eltara.app.activities.VendorActivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.eltara.app.activities.GTAImageCropActivity;
import com.eltara.app.data.deal.model.Deal;
import com.eltara.app.services.GTAUploadService;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

//----------------------------------------------------------------------------------------------------------------------
public class DealEditor extends AppCompatActivity
{
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell the picker,
     * camera and crop results apart; each must stay distinct.
     */
    private static final int RC_LOAD_PICTURE = 101;
    private static final int RC_TAKE_PICTURE = 102;
    private static final int RC_CROP_PICTURE = 103;

    /**
     * Bundle keys under which onSaveInstanceState stores _fileUri and _downloadUrl and onCreate
     * reads them back.
     */
    private static final String KEY_FILE_URI = "key_file_uri";
    private static final String KEY_DOWNLOAD_URL = "key_download_url";

    /**
     * Created lazily by showProgressDialog and reused for every later message, so at most one
     * progress dialog exists per activity.
     */
    private ProgressDialog _progressDialog;

    private static final String DIALOG_TAG = "dialog";

    /**
     * Static, so every instance shares it, and each onCreate reassigns it to the same "deals"
     * node.
     */
    private static DatabaseReference _dRefDeals = null;

    private ImageView _dealBackground = null;
    private ImageView _dealPhoto = null;

    private TextInputLayout _dealCodeLayout = null;
    private TextInputLayout _dealDescriptionLayout = null;
    private TextInputEditText _dealCode = null;
    private TextInputEditText _dealDescription = null;

    private Button _saveButton = null;
    private Button _buyButton = null;

    /**
     * Database key of the deal being edited; it stays empty when loadDeal finds no stored deal id.
     */
    private String _myDeal = "";
    /**
     * Working copy filled from the database or from defaults, edited by onSaveClicked and written
     * whole by publishDeal.
     */
    private Deal _deal = new Deal();

    public File _photoFile = null;
    /**
     * Uri of the picture being picked, photographed or cropped; it is saved across recreation so
     * the camera result can still be found.
     */
    private Uri _fileUri = null;
    /**
     * Set only from an upload result; when it is non-null, onSaveClicked uses it as the deal's
     * image URL.
     */
    private Uri _downloadUrl = null;
    private String _tempImagePath = null;

//----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_editor);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();



        // Show dialog before loading deal
        showProgressDialog();

        // Restores the two URIs saved by onSaveInstanceState, so a camera or crop round trip that
        // recreated the activity still finds its file.
        if (savedInstanceState != null)
        {
            _fileUri = savedInstanceState.getParcelable(KEY_FILE_URI);
            _downloadUrl = savedInstanceState.getParcelable(KEY_DOWNLOAD_URL);
        }

        // Must be set before loadDeal runs, because both loadDeal and the listeners reach the deal
        // through this reference.
        _dRefDeals = FirebaseDatabase.getInstance().getReference().child("deals");

        // Built here but registered only in onStart, which runs after onCreate, so the field is
        // set by the time registration happens.
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {

                Log.d("", "onReceive:" + intent);
                // Any broadcast from the service ends the wait started by uploadFromUri, whether
                // the upload succeeded or failed.
                hideProgressDialog();

                switch (intent.getAction())
                {
                    // Both outcomes go through the same handler; an intent without a download URL
                    // leaves _downloadUrl null, so a later save keeps the current image.
                    case "upload_completed":
                    case "upload_error":
                        onUploadResultIntent(intent);
                        break;
                    case "download_completed":
                        // Get number of bytes from broadcast
                        long numBytes = intent.getLongExtra("extra_bytes_downloaded", 0);
                        showMessageDialog(getString(R.string.success), String.format(Locale.getDefault(),
                                "%d bytes downloaded from %s", numBytes, intent.getStringExtra("extra_download_path")));
                        break;
                    case "download_error":
                        showMessageDialog("Error", String.format(Locale.getDefault(), "Failed to download from %s",
                                intent.getStringExtra("extra_download_path")));
                        break;
                }
            }
        };

        _dealBackground = findViewById(R.id.dealBackground);
        _dealBackground.setBackground(GTA.scaleResource(DealEditor.this, R.drawable.eltara_6));
        _dealPhoto = findViewById(R.id.dealPhoto);
        _dealPhoto.setClickable(true);
        _dealPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isPurchsed()) choosePicture();
            }
        });
        _dealCodeLayout = findViewById(R.id.dealCodeLayout);
        _dealCode = findViewById(R.id.dealCode);
        _dealDescriptionLayout = findViewById(R.id.dealDescriptionLayout);
        _dealDescription = findViewById(R.id.dealDescription);


        _buyButton = (Button)findViewById(R.id.buyButton);
        _buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onPurchaseButtonClicked(view);
            }
        });

        _saveButton = (Button)findViewById(R.id.saveButton);
        _saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isPurchsed()) onSaveClicked();
            }
        });

        // All inputs start disabled and both buttons hidden before the deal is loaded.
        _dealPhoto.setEnabled(false);
        _dealCodeLayout.setEnabled(false);
        _dealCode.setEnabled(false);
        _dealDescriptionLayout.setEnabled(false);
        _dealDescription.setEnabled(false);
        _buyButton.setVisibility(View.GONE);
        _saveButton.setVisibility(View.GONE);

        // Runs after the views are found because the new-deal branch calls pushToUi right away,
        // which writes into the text fields and the photo view.
        loadDeal();

        // Check uploads when starting up, once the photo view is found
        onNewIntent(getIntent());
    }

//----------------------------------------------------------------------------------------------------------------------
    private void showMessageDialog(String title, String message)
    {

        // The dialog has no buttons, so the user closes it with back or by tapping outside.
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .create();
        ad.show();

    }

//----------------------------------------------------------------------------------------------------------------------
    public void alert(String message)
    {
        // Passes the message as the title, with an empty body.
        showMessageDialog(message, "");
    }

//----------------------------------------------------------------------------------------------------------------------
    public Dialog onCreateDialogPurchase()
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only builds the dialog; the caller must show it. The Ok button adds no action beyond the
        // dismissal that any button press causes.
        builder.setTitle("You must purchase this feature")
                .setMessage("")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // User cancelled the dialog
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }


//----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
        super.onResume();
    }

//----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
        Log.d("", "Destroying helper.");
        // A deal that arrives after the screen is gone must not reach it
        _dRefDeals.child(_myDeal).removeEventListener(_loadDealListener);
        // Dismisses a progress dialog that is still showing, so it is not left attached to a
        // window that is going away.
        hideProgressDialog();
        super.onDestroy();
    }

//----------------------------------------------------------------------------------------------------------------------
    private void showProgressDialog()
    {
        // Same lazy creation as the overload below, so either method may be called first.
        if (_progressDialog == null)
        {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
        }

        _progressDialog.setMessage("Loading");
        _progressDialog.show();
    }

//----------------------------------------------------------------------------------------------------------------------
    private void showProgressDialog(String message)
    {
        // Works like showProgressDialog() but takes the message from the caller; both reuse the
        // one dialog, so a second call just changes the text.
        if (_progressDialog == null)
        {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
        }

        _progressDialog.setMessage(message);
        _progressDialog.show();
    }

//----------------------------------------------------------------------------------------------------------------------
    private void hideProgressDialog()
    {
        // Does nothing when the dialog was never created or is already closed, so every result
        // path can call it.
        if (_progressDialog != null && _progressDialog.isShowing())
        {
            _progressDialog.dismiss();
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    public void onPurchaseButtonClicked(final View arg0)
    {
        Log.d("", "Purchase button clicked.");
    }

//----------------------------------------------------------------------------------------------------------------------
    public void onBillingManagerSetupFinished()
    {
    }

//----------------------------------------------------------------------------------------------------------------------
    public void updateUi()
    {

    }

//----------------------------------------------------------------------------------------------------------------------
    public void showRefreshedUi()
    {
        // Closes the loading dialog that onCreate opened, then calls updateUi.
        hideProgressDialog();
        updateUi();
    }

//----------------------------------------------------------------------------------------------------------------------
    /**
     * Reads the stored deal and shows it if it is still valid and owned by this user.
     */
    ValueEventListener _loadDealListener = new ValueEventListener()
    {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            String key = "";

            // duid is not a stored child; it comes from the key this listener was attached to.
            _deal.duid = _myDeal;
            // Unknown child keys are skipped, and a key missing from the snapshot leaves that
            // field as it was in _deal. id and category are read as Integer, the rest as String.
            for (DataSnapshot ds : dataSnapshot.getChildren())
            {
                key = ds.getKey();
                if (key.equals("expire"))
                {
                    _deal.expire = ds.getValue(String.class);
                }
                else
                if (key.equals("code"))
                {
                    _deal.code = ds.getValue(String.class);
                }
                else
                if (key.equals("desc"))
                {
                    _deal.desc = ds.getValue(String.class);
                }
                else
                if (key.equals("imageUrl"))
                {
                    _deal.imageUrl = ds.getValue(String.class);
                }
                else
                if (key.equals("owner"))
                {
                    _deal.owner = ds.getValue(String.class);
                }
                else
                if (key.equals("id"))
                {
                    _deal.id = ds.getValue(Integer.class);
                }
                else
                if (key.equals("category"))
                {
                    _deal.category = ds.getValue(Integer.class);
                }
            }
            // The deal is shown only when it has not expired and its owner matches this device's
            // uuid. Otherwise the fields are filled in but the screen is left unchanged, with the
            // loading dialog closed.
            if (!dealExpired())
                if (EltaRaApp.getInstance().uuid().equals(_deal.owner)) pushToUi();
            hideProgressDialog();

            // Removing itself after the first delivery makes this a one-time read, so later
            // changes to the deal in the database do not overwrite what is on screen.
            _dRefDeals.child(_myDeal).removeEventListener(this);
        }

        @Override
        public void onCancelled(DatabaseError error)
        {
            // Failed to read value
            _dRefDeals.child(_myDeal).removeEventListener(this);
            hideProgressDialog();
        }
    };

//----------------------------------------------------------------------------------------------------------------------
    private void loadDeal()
    {
        // Only the first stored deal id is used; any others are ignored.
        ArrayList<String> deals = EltaRaApp.getInstance().getDeals();
        if ( deals != null && deals.size() > 0)
        {
            _myDeal = deals.get(0);
            // The result arrives asynchronously in _loadDealListener, which also closes the
            // progress dialog.
            _dRefDeals.child(_myDeal).addValueEventListener(_loadDealListener);
        }
        else
        {
            // With no stored deal, a new one is built, owned by this device's uuid and given a
            // freshly created id. It is shown immediately, without a database read.
            _deal.owner = EltaRaApp.getInstance().uuid();
            _deal.duid  = EltaRaApp.getInstance().createDealUid();
            _deal.category = EltaRaApp.getInstance().getCategory();

            // Calendar.MONTH counts from 0, and that value is written as the month; in January the
            // year is moved one ahead. For example, on 15 March 2024 MONTH is 2 and the expiry
            // string becomes "15-2-2024".
            Calendar c = Calendar.getInstance();
            if ((c.get(Calendar.MONTH)) == 0)
                c.add(Calendar.YEAR, 1);
            String d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            String m = String.valueOf(c.get(Calendar.MONTH));
            String y = String.valueOf(c.get(Calendar.YEAR));
            _deal.expire = d + "-" + m + "-" + y;
            pushToUi();
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    public boolean dealExpired()
    {
        // Starts as false, so an expiry string that fails to parse counts as not expired.
        boolean bResult = false;
        Calendar currentDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Parses the day-month-year form that loadDeal writes. The parsed date falls at midnight,
        // so "20-05-2024" becomes 20 May 00:00, and any moment on 20 May is already past it, which
        // makes the deal expired on its expiry day.
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");

        try
        {
            endDate.setTime(fmt.parse(_deal.expire));
            // Only a date strictly after now counts as valid; an equal or earlier date counts as
            // expired.
            if (endDate.after(currentDate)) bResult = false;
            else bResult = true;

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return bResult;
    }

//----------------------------------------------------------------------------------------------------------------------
    private void pushToUi()
    {
        // Writes the loaded or default fields into the views and the image, then closes the
        // progress dialog through showRefreshedUi.
        _dealCode.setText(_deal.code);
        _dealDescription.setText(_deal.desc);

        setAvatar(_deal.imageUrl);
        showRefreshedUi();
    }

//----------------------------------------------------------------------------------------------------------------------
    public void setAvatar(String url)
    {
        // The blank deal drawable is shown while loading and if the load fails.
        Glide.with(DealEditor.this)
                .load(url)
                .apply(new RequestOptions().centerCrop().error(R.drawable.blank_deal).placeholder(R.drawable.blank_deal))
                .into(_dealPhoto);
    }

//----------------------------------------------------------------------------------------------------------------------
    public void setAvatar(byte[] image)
    {
        // decodeByteArray returns null for bytes it cannot decode, and in that case the photo is
        // left unchanged.
        Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bmp != null)
        {
            Glide.with(DealEditor.this)
                    .load(bmp)
                    .apply(new RequestOptions().centerCrop().error(R.drawable.blank_deal).placeholder(R.drawable.blank_deal))
                    .into(_dealPhoto);
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    public void setAvatar(Uri file)
    {
        // Also forwards the Uri to the app's main activity so that it shows the same image, which
        // requires that activity to be set on the application instance.
        Glide.with(DealEditor.this)
                .load(file)
                .apply(new RequestOptions().centerCrop().error(R.drawable.blank_deal).placeholder(R.drawable.blank_deal))
                .into(_dealPhoto);

        EltaRaApp.getInstance()._mainActivity.setAvatar(file);
    }

//---------------------------------------------------------------------------------------------------------------------
    public void onSaveClicked()
    {
        // The edit-text contents replace whatever was loaded, and owner and category are read
        // fresh from the app on each save.
        _deal.desc  = _dealDescription.getText().toString();
        _deal.code  = _dealCode.getText().toString();
        _deal.owner = EltaRaApp.getInstance().uuid();
        _deal.category = EltaRaApp.getInstance().getCategory();
        // A finished upload replaces the image; without one the deal keeps the image it has.
        if (_downloadUrl != null) _deal.imageUrl = _downloadUrl.toString();

        // A deal created in loadDeal already has an id, so this applies only to a deal whose id
        // ended up empty.
        if (_deal.duid.isEmpty()) _deal.duid = EltaRaApp.getInstance().createDealUid();

        // The outcome of the write is reported only to _saveListener.
        publishDeal();
    }

//----------------------------------------------------------------------------------------------------------------------
    private String[] _sources = {"Camera", "Library"};

//----------------------------------------------------------------------------------------------------------------------
    private void uploadPhoto()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image Source");
        // _sources has Camera at index 0, so that index picks takePicture and any other index
        // picks the document picker; -1 means no item starts selected.
        builder.setSingleChoiceItems(_sources, -1, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                if (item == 0)
                    takePicture();
                else
                    choosePicture();

                // Choosing a list item does not close the dialog by itself, so it is dismissed
                // after the chosen source starts.
                dialog.dismiss();
            }
        }).setCancelable(true).setNeutralButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

// ---------------------------------------------------------------------------------------------------------------------
    public void takePicture()
    {
        launchCamera();
    }

//----------------------------------------------------------------------------------------------------------------------
    public void choosePicture()
    {
        loadDocument();
    }

//----------------------------------------------------------------------------------------------------------------------
    private boolean isPurchsed()
    {
        // Gates both the photo click and the save button; each action runs only when this returns
        // true.
        return false;
    }

//----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        // onCreate restores these under the same keys.
        out.putParcelable(KEY_FILE_URI, _fileUri);
        out.putParcelable(KEY_DOWNLOAD_URL, _downloadUrl);
    }

//----------------------------------------------------------------------------------------------------------------------
    private BroadcastReceiver mBroadcastReceiver;

//----------------------------------------------------------------------------------------------------------------------
    /**
     * Update UI to show results of attempting to upload a file
     *
     * @param intent The intent that is broadcast when an upload completes
     */
    private void onUploadResultIntent(Intent intent)
    {
        // Got a new intent from GTAUploadService with the custom action
        _downloadUrl = intent.getParcelableExtra("extra_download_url");
        // _downloadUrl was just replaced, so an intent without a URL clears any earlier one. Raw
        // bytes, when present, are shown in preference to the URL; only the Uri path also updates
        // the main activity's image.
        if (intent.hasExtra("extra_file_bytes"))
        {
            setAvatar(intent.getByteArrayExtra("extra_file_bytes"));
        }
        else if (_downloadUrl != null)
            setAvatar(_downloadUrl);

        // The local file Uri is replaced only when the service sent one; otherwise the previous
        // value stays.
        if (intent.hasExtra("extra_file_uri"))
            _fileUri = intent.getParcelableExtra("extra_file_uri");
    }

//----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only intents carrying a download URL are treated as upload results. onCreate passes the
        // launch intent here, and other intents are ignored.
        if (intent.hasExtra("extra_download_url"))
        {
            onUploadResultIntent(intent);
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStart()
    {
        super.onStart();
        // The receiver hears broadcasts only between onStart and onStop; GTAUploadService's filter
        // decides which actions arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,GTAUploadService.getIntentFilter());
    }

//----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStop()
    {
        // Registered again in onStart
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onStop();
    }

//----------------------------------------------------------------------------------------------------------------------
    private File createImageFile() throws IOException
    {
        // Create an image file name
        File image = File.createTempFile(EltaRaApp.getInstance().user().getUid(), ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        // The temp file is created in the app's external pictures folder, with a random part
        // between the user's uid prefix and ".jpg". Its absolute path is kept in _tempImagePath.
        _tempImagePath = image.getAbsolutePath();
        return image;
    }

//----------------------------------------------------------------------------------------------------------------------
    public void launchCamera()
    {
        // Run an Intent to start the camera
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Does nothing when no app can handle the capture intent.
        if (cameraIntent.resolveActivity(getPackageManager()) != null)
        {
            File photoFile = null;
            // Cleared first so that a failed file creation leaves no file from an earlier attempt.
            _photoFile = null;

            try
            {
                photoFile = createImageFile();
            }
            catch (IOException ex)
            {
                // Error occurred while creating the File

            }
            // If the file could not be created, the camera is not started and the user sees no
            // message.
            if (photoFile != null)
            {
                _photoFile = photoFile;
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared for this app. The camera writes into this content Uri, and
                // _fileUri keeps it for onActivityResult.
                _fileUri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".provider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, _fileUri);

                startActivityForResult(cameraIntent, RC_TAKE_PICTURE);
            }
        }
    }

//----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Picker and camera results go on to the crop step, and the crop result goes on to the
        // upload. Results other than RESULT_OK only reach the superclass.
        if (requestCode == RC_LOAD_PICTURE && resultCode == RESULT_OK)
        {
            _fileUri = data.getData();
            if (_fileUri != null)
            {
                cropFromUri(_fileUri);
            }
        }
        else if (requestCode == RC_TAKE_PICTURE && resultCode == RESULT_OK)
        {
            // The camera result is read from the _fileUri set in launchCamera, not from data.
            cropFromUri(_fileUri);
        }
        else if (requestCode == RC_CROP_PICTURE && resultCode == RESULT_OK)
        {
            // The crop activity returns the Uri of its output in data.
            _fileUri   = data.getData();
            if (_fileUri != null)
            {
                uploadFromUri(_fileUri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

//----------------------------------------------------------------------------------------------------------------------
    public void cropFromUri(Uri fileUri)
    {
        // Mark as 'not a downloaded image'
        _fileUri = fileUri;
        // Clearing the download URL means a save made before the new upload finishes keeps the
        // deal's current image.
        _downloadUrl = null;
        Intent intent = new Intent(this, GTAImageCropActivity.class);
        // Lets the crop activity read the content Uri it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(GTAImageCropActivity.EXTRA_FILE_URI, _fileUri);
        startActivityForResult(intent, RC_CROP_PICTURE);
    }

//----------------------------------------------------------------------------------------------------------------------
    public void uploadFromUri(Uri fileUri)
    {
        // Start GTAUploadService to upload the file, so that the file is uploaded
        // even if this Activity is killed or put in the background

        startService(new Intent(this, GTAUploadService.class)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra("extra_file_uri", fileUri)
                .putExtra("extra_location", "vendorads")
                .putExtra("extra_uid", _deal.duid)
                .setAction("action_upload"));

        // Show loading spinner
        showProgressDialog(getString(R.string.progress_uploading));
    }

//----------------------------------------------------------------------------------------------------------------------
    public void loadDocument()
    {
        // Opens the system document picker limited to images; the chosen Uri comes back under
        // RC_LOAD_PICTURE.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .setType("image/*");

        startActivityForResult(intent, RC_LOAD_PICTURE);
    }

//----------------------------------------------------------------------------------------------------------------------
    DatabaseReference.CompletionListener _saveListener = new DatabaseReference.CompletionListener()
    {
        // Only logs the outcome, so a successful write logs "null".
        @Override
        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
        {
            // databaseError is null when the write succeeded
            Log.d("", String.valueOf(databaseError));
        }
    };

//----------------------------------------------------------------------------------------------------------------------
    private void publishDeal()
    {
        // Registers the deal id with the app, then writes the whole _deal object under
        // deals/<duid>, replacing any children stored there.
        EltaRaApp.getInstance().setDeal(_deal.duid, true);
        _dRefDeals.child(_deal.duid).setValue(_deal, _saveListener);
    }

    public DialogFragment getDialogFragment()
    {
        return null;
    }

    public boolean isAcquireFragmentShown()
    {
        return false;
    }
}
