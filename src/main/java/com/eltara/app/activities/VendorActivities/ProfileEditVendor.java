/*
 * Lets a vendor view and edit their profile fields, sign out, delete the account and change the
 * avatar. On create it wires the buttons and text fields, then asks EltaRaApp to load the stored
 * profile. The load callback onUserInfoLoaded fills the fields and records their values as the
 * originals that setProfileDirty compares against to show or hide the save button. Saving copies
 * the fields back into those originals and into EltaRaApp, which reports through onUserInfoSaved.
 * Images flow from the picker or camera through GTAImageCropActivity to GTAUploadService, whose
 * result arrives as a local broadcast or through onNewIntent, and both routes end in
 * onUploadResultIntent.
 */
package com.eltara.app.activities.VendorActivities;

import android.app.Activity;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.UserUpdateInterface;
import com.eltara.app.activities.GTAImageCropActivity;
import com.eltara.app.services.GTAUploadService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own TextWatcher for all five fields, so any keystroke reruns the dirty check. It is
 * also the UserUpdateInterface target that EltaRaApp calls back after a load or save.
 */
public class ProfileEditVendor extends AppCompatActivity implements TextWatcher, UserUpdateInterface
{
    private ImageView _profileBackground = null;
    private ImageView _userPhoto = null;
    /**
     * Bundle keys used by onSaveInstanceState and onCreate to carry the pending file URI and the
     * last download URL across recreation.
     */
    private static final String KEY_FILE_URI = "key_file_uri";
    private static final String KEY_DOWNLOAD_URL = "key_download_url";
    /**
     * Request codes that route onActivityResult: 101 for the document picker, 102 for the camera
     * and 103 for the crop. Both 101 and 102 lead to a crop, and only 103 leads to an upload.
     */
    private static final int RC_LOAD_PICTURE = 101;
    private static final int RC_TAKE_PICTURE = 102;
    private static final int RC_CROP_PICTURE = 103;

    /**
     * Created on the first showProgressDialog call and reused after that; hideProgressDialog does
     * nothing while it is null.
     */
    private ProgressDialog _progressDialog;
    /**
     * Registered in onStart and unregistered in onStop, so upload and download broadcasts sent
     * while the activity is stopped do not reach it.
     */
    private BroadcastReceiver mBroadcastReceiver;

    private Button _signOut = null;
    private Button _deleteButton = null;
    private Button _saveButton = null;

    private EditText _usernameField = null;
    private EditText _phoneField = null;
    private EditText _addressField = null;
    private EditText _siteField = null;
    private EditText _headerField = null;

    private Calendar _theDate = null;
    private SimpleDateFormat _sdf = null;
    private String[] _sources = {"Camera","Library"};
    /**
     * Last loaded or saved values. The save button shows only while the name, phone, address or
     * site field differs from its value here.
     */
    private String _originalName = "", _originalSite = "", _originalNumber = "", _originalAddress = "", _originalHeader = "";
    /**
     * Set by launchCamera to the temp file the camera writes into; it stays null if creating that
     * file failed.
     */
    public File _photoFile = null;
    /**
     * Content URI of the image moving through pick, capture, crop and upload. Each stage
     * overwrites it with its own output.
     */
    private Uri _fileUri = null;
    private Uri _downloadUrl = null;
    private String _tempImagePath = null;

    /**
     * Starts false on each new activity instance and becomes true only through the Purchase button
     * in onCreateDialogSingleChoice.
     */
    private boolean _purchasedSpace = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the main layout for the activity
        setContentView(R.layout.activity_profile_edit_vendor);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }

        // Restores the URIs saved in onSaveInstanceState, so a camera capture that caused
        // recreation still finds _fileUri when its result arrives.
        if (savedInstanceState != null)
        {
            _fileUri = savedInstanceState.getParcelable(KEY_FILE_URI);
            _downloadUrl = savedInstanceState.getParcelable(KEY_DOWNLOAD_URL);
        }

        // Each broadcast hides the spinner first, because uploadFromUri shows it until a result
        // arrives. Upload results update the avatar; download results only produce a message
        // dialog.
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                Log.d("", "onReceive:" + intent);
                hideProgressDialog();
                switch (intent.getAction())
                {
                    case "upload_completed":
                    case "upload_error":
                        onUploadResultIntent(intent);
                        break;
                    case "download_completed":
                        // Get number of bytes downloaded
                        long numBytes = intent.getLongExtra("extra_bytes_downloaded", 0);

                        // Alert success
                        showMessageDialog(getString(R.string.success), String.format(Locale.getDefault(), "%d bytes downloaded from %s", numBytes, intent.getStringExtra("extra_download_path")));
                        break;
                    case "download_error":
                        // Alert failure
                        showMessageDialog("Error", String.format(Locale.getDefault(), "Failed to download from %s", intent.getStringExtra("extra_download_path")));
                        break;
                }
            }
        };
        _profileBackground = (ImageView)findViewById(R.id.profileBackground);
        _profileBackground.setBackground(GTA.scaleResource(this, R.drawable.blurred_background));

        _deleteButton = (Button)findViewById(R.id.deleteButton);
        _deleteButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The dialog is built anew on each tap, and nothing is deleted until its Yes
                // button is pressed.
                onCreateDialogAskDelete().show();
            }
        });

        _signOut = (Button)findViewById(R.id.logoutButton);
        _signOut.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Sign-out is delegated to the main activity held by EltaRaApp, and this screen
                // closes right after the call returns.
                EltaRaApp._mainActivity.signOut();
                ProfileEditVendor.this.finish();
            }
        });

        _saveButton = (Button)findViewById(R.id.saveButton);
        _saveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                saveInfo();
            }
        });

        _userPhoto = (ImageView)findViewById(R.id.userPhoto);
        _userPhoto.setClickable(true);
        // A tap on the photo goes through uploadPhoto, which starts the email request rather than
        // the picker or camera.
        _userPhoto.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                uploadPhoto();
            }
        });

        _usernameField = (EditText)findViewById(R.id.userName);
        _phoneField = (EditText)findViewById(R.id.userPhone);
        _addressField = (EditText)findViewById(R.id.userAddress);
        _siteField = (EditText)findViewById(R.id.userSite);
        _headerField = (EditText)findViewById(R.id.userAbout);

        // All five fields share this activity as their listener, so each edit runs onTextChanged
        // and then setProfileDirty.
        _usernameField.addTextChangedListener(this);
        _phoneField.addTextChangedListener(this);
        _addressField.addTextChangedListener(this);
        _siteField.addTextChangedListener(this);
        _headerField.addTextChangedListener(this);

        // Check uploads when starting up, once the photo view is found
        onNewIntent(getIntent());

        // Registers with EltaRaApp before asking it to load the profile. The load reports back
        // through onUserInfoLoaded, which runs loadProfile to fill the fields and reset the
        // originals.
        EltaRaApp.setProfileEditVendor(this);

        EltaRaApp.loadInfo(this, false);
    }

    /**
     * Yes asks the main activity to delete the account and closes this screen; Cancel only
     * dismisses the dialog.
     */
    public Dialog onCreateDialogAskDelete()
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete account?").setMessage("Are you sure you want to delete your account?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        EltaRaApp._mainActivity.deleteAccount();
                        ProfileEditVendor.this.finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStop()
    {
        // Clears the EltaRaApp registration and the receiver together. onStart restores both, so
        // the pair stays balanced across stop and start.
        EltaRaApp.setProfileEditVendor(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onStop();
    }

    /**
     * bitmapBytes must not be null, because its length is read. If decoding yields null the photo
     * view is left as it is, but the same bytes still go to the main activity's avatar.
     */
    public void setAvatar(byte[] bitmapBytes)
    {
        Bitmap thumbnail = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        if (thumbnail != null)
        {
            Glide.with(this)
                    .load(thumbnail)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.drawable.blank_profile)
                            .placeholder(R.drawable.blank_profile))
                    .into(_userPhoto);
        }
        EltaRaApp._mainActivity.setAvatar(bitmapBytes);
    }

    /**
     * Shows the image at the URI, falling back to the blank profile drawable on failure, and
     * passes the same URI to the main activity's avatar.
     */
    public void setAvatar(Uri imageUri)
    {
        Glide.with(this)
                .load(imageUri)
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.blank_profile)
                        .placeholder(R.drawable.blank_profile))
                .into(_userPhoto);
        EltaRaApp._mainActivity.setAvatar(imageUri);
    }

    /**
     * Copies the current field texts into the originals before saving, so once the save reports
     * back setProfileDirty finds no difference and hides the button. The spinner shown here is
     * dismissed in onUserInfoSaved.
     */
    public void saveInfo()
    {
        showProgressDialog("Saving");
        _originalName = _usernameField.getText().toString();
        _originalNumber = _phoneField.getText().toString();
        _originalAddress = _addressField.getText().toString();
        _originalSite = _siteField.getText().toString();
        _originalHeader = _headerField.getText().toString();
        // The four setters are followed by a single EltaRaApp.saveInfo call, which reports to
        // onUserInfoSaved.
        EltaRaApp.setUserName(_originalName, false);
        EltaRaApp.setUserNumber(_originalNumber, false);
        EltaRaApp.setUserAddress(_originalAddress, false);
        EltaRaApp.setUserSite(_originalSite, false);
        EltaRaApp.saveInfo(this);
    }

    /**
     * A difference in any one of the four compared fields is enough. For example, original name
     * "Ana" with field text "Anna" gives a non-zero compareTo, so the button becomes visible.
     * INVISIBLE keeps the button's layout space.
     */
    public void setProfileDirty()
    {
        boolean isDirty = false;

        if(_originalName.compareTo(_usernameField.getText().toString()) != 0)
        {
            isDirty = true;
        }

        if(_originalNumber.compareTo(_phoneField.getText().toString()) != 0)
        {
            isDirty = true;
        }

        if(_originalAddress.compareTo(_addressField.getText().toString()) != 0)
        {
            isDirty = true;
        }

        if(_originalSite.compareTo(_siteField.getText().toString()) != 0)
        {
            isDirty = true;
        }

        if(isDirty == true)
        {
            _saveButton.setVisibility(View.VISIBLE);
        }
        else
        {
            _saveButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs after each save attempt. An error is shown in a message dialog, and in every case the
     * dirty state is recomputed and the spinner closed.
     */
    @Override
    public void onUserInfoSaved(DatabaseError databaseError)
    {
        if(databaseError != null)
        {
            Log.d("", databaseError.toString());
            showMessageDialog("Error", "Your profile was not saved: " + databaseError);
        }

        setProfileDirty();
        hideProgressDialog();
    }

    /**
     * Ignores its arguments and always reloads from EltaRaApp through loadProfile, which does
     * nothing when no user is signed in.
     */
    @Override
    public void  onUserInfoLoaded(FirebaseUser user, boolean hasUserInfo, DatabaseError databaseError)
    {
        hideProgressDialog();
        loadProfile();
    }

    /**
     * Reuses one indeterminate dialog and replaces only its caption, so the saving and uploading
     * captions share a single dialog.
     */
    private void showProgressDialog(String caption)
    {
        if (_progressDialog == null)
        {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
        }

        _progressDialog.setMessage(caption);
        _progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so the receiver and the
     * callbacks can call it whether or not a spinner is up.
     */
    private void hideProgressDialog()
    {
        if (_progressDialog != null && _progressDialog.isShowing())
        {
            _progressDialog.dismiss();
        }
    }

    /**
     * Fills the screen from EltaRaApp only when a Firebase user is signed in; otherwise the fields
     * and originals keep their current values.
     */
    public void loadProfile()
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)
        {
            if(EltaRaApp.haveAvatar())
            {
                Glide.with(this)
                        .load(EltaRaApp.getInstance().getAvatar())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .error(R.drawable.blank_profile)
                                .placeholder(R.drawable.blank_profile))
                        .into(_userPhoto);
            }
            // Each setText below fires onTextChanged while later fields still hold old text, so
            // the button may briefly show. The final setProfileDirty compares every field against
            // the new originals and hides it.
            _originalName = EltaRaApp.getName();
            _originalNumber = EltaRaApp.getPhone();
            _originalAddress = EltaRaApp.getAddress();
            _originalSite = EltaRaApp.getSite();
            _originalHeader = EltaRaApp.getHeader();
            _usernameField.setText(_originalName);
            _phoneField.setText(_originalNumber);
            _addressField.setText(_originalAddress);
            _siteField.setText(_originalSite);
            _headerField.setText(_originalHeader);
            // The about text is shown read-only: it cannot take focus, clicks or long clicks, and
            // it shows no cursor.
            _headerField.setFocusable(false);
            _headerField.setClickable(false);
            _headerField.setLongClickable(false);
            _headerField.setCursorVisible(false);
            setProfileDirty();
        }
    }

    /**
     * Opens an email compose screen with a fixed recipient, subject and body that ask the vendor
     * to attach their image and about text. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    private void requestSubmission()
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "GTA Vendor Submission");
        intent.putExtra(Intent.EXTRA_TEXT, "Welcome GTA Vendor! Please attach your image for review and the text you wish to appear on the about section of your profile.");
        intent.setData(Uri.parse("mailto:support@vendor-submissions.example"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The photo tap ends here, in the email request.
     */
    private void uploadPhoto()
    {
        requestSubmission();
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Fires for each edit in any of the five fields and recomputes whether the save button shows.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        setProfileDirty();
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener).create().show();
    }

    /**
     * No buttons are added, so the dialog closes by back press or a tap outside it.
     */
    private void showMessageDialog(String title, String message)
    {
        AlertDialog ad = new AlertDialog.Builder(this).setTitle(title).setMessage(message).create();
        ad.show();
    }

    /**
     * Returns true only when space was already bought. Otherwise it shows the purchase dialog and
     * returns false at once, so the caller's action is skipped this time even if the user then
     * taps Purchase; the next call returns true.
     */
    public boolean checkPurchase()
    {
        boolean purchaseGood = false;
        if(!_purchasedSpace)
        {
            Dialog purchaseAd = onCreateDialogSingleChoice();
            purchaseAd.show();
        }
        else
        {
            purchaseGood = true;
        }
        return(purchaseGood);
    }

    public void processPurchase()
    {
        _purchasedSpace = true;
    }

    public Dialog onCreateDialogSingleChoice()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Do you wish to purchase this ad space?").setMessage("Message")
                .setPositiveButton("Purchase", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        processPurchase();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // User cancelled the dialog
                    }
                });
        return builder.create();
    }

    /**
     * The camera starts only after checkPurchase passes. With _purchasedSpace false, the first
     * call only shows the purchase dialog.
     */
    public void takePicture()
    {
        if(checkPurchase() == true)
        {
            launchCamera();
        }
    }

    /**
     * Same purchase gate as takePicture, leading to the document picker.
     */
    public void choosePicture()
    {
        if(checkPurchase() == true)
        {
            loadDocument();
        }
    }

    /**
     * Persists both URIs so that a recreation while the camera, picker or cropper is open keeps
     * the image in progress.
     */
    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        out.putParcelable(KEY_FILE_URI, _fileUri);
        out.putParcelable(KEY_DOWNLOAD_URL, _downloadUrl);
    }

    /**
     * Handles both broadcast and activity intents from the upload service. A download URL is
     * stored as the user avatar; for display, uploaded bytes take priority over the URL when both
     * are present.
     */
    private void onUploadResultIntent(Intent intent)
    {
        // Got a new intent from GTAUploadService with a success or failure
        _downloadUrl = intent.getParcelableExtra("extra_download_url");
        if(_downloadUrl != null)
        {
            EltaRaApp.setUserAvatar(_downloadUrl, true);
        }

        if(intent.hasExtra("extra_file_bytes"))
        {
            setAvatar(intent.getByteArrayExtra("extra_file_bytes"));
        }
        else if(_downloadUrl != null)
        {
            setAvatar(_downloadUrl);
        }

        // Takes the file URI the service reports as the current one.
        if(intent.hasExtra("extra_file_uri"))
        {
            _fileUri = intent.getParcelableExtra("extra_file_uri");
        }
    }

    /**
     * Only intents that carry a download URL count as upload results. onCreate also passes its
     * launch intent here.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent.hasExtra("extra_download_url"))
        {
            onUploadResultIntent(intent);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        EltaRaApp.setProfileEditVendor(this);
        // GTAUploadService.getIntentFilter supplies the actions that the receiver's switch
        // handles.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, GTAUploadService.getIntentFilter());
    }

    /**
     * Names the temp file from the uid given by EltaRaApp.user(), plus a random part added by
     * createTempFile, in the app's external Pictures directory. The path is kept in
     * _tempImagePath.
     */
    private File createImageFile() throws IOException
    {
        // Create an image file name
        File image = File.createTempFile(EltaRaApp.user().getUid(), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        _tempImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Does nothing when no camera app can handle the intent or the temp file cannot be created.
     * Otherwise the file is exposed through the FileProvider authority formed from the package
     * name plus ".provider", and the camera writes its photo to that URI.
     */
    public void launchCamera()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null)
        {
            _photoFile = null;
            try
            {
                _photoFile = createImageFile();
            }
            catch (IOException ex)
            {
            }
            if (_photoFile != null)
            {
                _fileUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", _photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, _fileUri);
                startActivityForResult(takePictureIntent, RC_TAKE_PICTURE);
            }
        }
    }

    /**
     * Cancelled or failed results change nothing. The camera returns no data, so its branch crops
     * the _fileUri set in launchCamera or restored from the bundle; picker and crop results read
     * their URI from data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == RC_LOAD_PICTURE && resultCode == Activity.RESULT_OK)
        {
            // A file was selected from the document picker
            _fileUri = data.getData();
            if(_fileUri != null)
            {
                cropFromUri(_fileUri);
            }
        }
        else if(requestCode == RC_TAKE_PICTURE && resultCode == Activity.RESULT_OK)
        {
            cropFromUri(_fileUri);
        }
        else if(requestCode == RC_CROP_PICTURE && resultCode == Activity.RESULT_OK)
        {
            _fileUri = data.getData();
            if(_fileUri != null)
            {
                uploadFromUri(_fileUri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears _downloadUrl because a new image is in progress, and grants the cropper read access
     * to the URI. The crop result returns under RC_CROP_PICTURE.
     */
    public void cropFromUri(Uri fileUri)
    {
        _fileUri = fileUri;
        _downloadUrl = null;
        // Crop the selected file, then upload it on result.
        Intent cropIntent = new Intent(ProfileEditVendor.this, GTAImageCropActivity.class);
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.putExtra(GTAImageCropActivity.EXTRA_FILE_URI, fileUri);
        startActivityForResult(cropIntent, RC_CROP_PICTURE);
    }

    /**
     * Hands the cropped URI to GTAUploadService with read permission and the "action_upload"
     * action. The spinner stays up until a broadcast reaches the receiver.
     */
    public void uploadFromUri(Uri fileUri)
    {
        // Upload the selected file
        startService(new Intent(ProfileEditVendor.this, GTAUploadService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("extra_file_uri", fileUri).setAction("action_upload"));
        // Show loading spinner
        showProgressDialog(getString(R.string.progress_uploading));
    }

    /**
     * The picker is limited to image MIME types. The chosen URI returns under RC_LOAD_PICTURE and
     * goes on to cropping.
     */
    public void loadDocument()
    {
        // Choose a picture from the document picker
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*"), RC_LOAD_PICTURE);
    }
}
