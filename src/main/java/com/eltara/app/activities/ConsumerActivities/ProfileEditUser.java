/*
 * Lets the signed-in user edit name, phone, address and a date, change the profile photo, sign out
 * or delete the account. Stored values come from the `EltaRaApp` singleton through
 * `onUserInfoLoaded` and `loadProfile`, which record them as the "original" values; every text
 * change compares the fields with these originals to show or hide the Save button. `saveInfo`
 * makes the current text the new originals before writing it through. The photo flow runs from a
 * source chooser, to the camera (writing into a `FileProvider` temp file) or the document picker,
 * to `GTAImageCropActivity`, and then to `GTAUploadService`. The upload result comes back either
 * as a local broadcast, received only between `onStart` and `onStop`, or as an intent extra;
 * `onUploadResultIntent` stores the download URL and shows the image.
 */
package com.eltara.app.activities.ConsumerActivities;

import android.app.DatePickerDialog;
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
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProfileEditUser extends AppCompatActivity
implements TextWatcher, UserUpdateInterface
{
    private ImageView _profileBackground = null;
    private ImageView _userPhoto = null;

    private Button _signOut = null;
    private Button _deleteButton = null;
    private Button _saveButton = null;

    private EditText _usernameField = null;
    private EditText _phoneField = null;
    private EditText _addressField = null;
    private EditText _dateField = null;

    private Calendar _theDate = null;
    private SimpleDateFormat _sdf = null;
    /**
     * The order matters: `uploadPhoto` treats index 0 as the camera and any other index as the
     * library.
     */
    private String[] _sources = { "Camera", "Library" };

    /**
     * Baselines for the dirty check. They start empty, so before loading, any non-empty field
     * counts as changed.
     */
    private String _originalName = "";
    private String _originalDate = "";
    private String _originalNumber = "";
    private String _originalAddress = "";

    /**
     * Temp file that the camera app writes the full-size photo into.
     */
    public File _photoFile = null;
    private Uri _fileUri = null;
    private Uri _downloadUrl = null;
    private String _tempImagePath = null;
    /**
     * Set only by `processPurchase` and held only in memory.
     */
    private boolean _purchasedSpace = false;
    /**
     * Stays -1 until `onCreate` reads the type from the singleton; `checkPurchase` uses it.
     */
    private int _userType = -1;
    private ProgressDialog _progressDialog = null;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * These three codes mark the pick, capture and crop stages for `onActivityResult`.
     */
    private static final int RC_LOAD_PICTURE = 101;
    private static final int RC_TAKE_PICTURE = 102;
    private static final int RC_CROP_PICTURE = 103;
    private static final String KEY_FILE_URI = "key_file_uri";
    private static final String KEY_DOWNLOAD_URL = "key_download_url";
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_profile_edit_user );

        ActionBar actionbar = getSupportActionBar();

        if( actionbar != null )
        {
            actionbar.hide();
        }

        // Restoring `_fileUri` matters for the camera path: its result intent carries no URI, so
        // after recreation the written photo is found only through this saved value.
        if( savedInstanceState != null )
        {
            _fileUri = savedInstanceState.getParcelable( KEY_FILE_URI );
            _downloadUrl = savedInstanceState.getParcelable( KEY_DOWNLOAD_URL );
        }

        // The launching intent goes through the same path as later intents, so an upload result
        // passed at start is applied; the photo view it shows in is looked up first.
        _userPhoto = (ImageView)findViewById( R.id.userPhoto );
        onNewIntent( getIntent() );

        // Read here for `checkPurchase`, where type 0 skips payment.
        _userType = EltaRaApp.getInstance().getType();

        // Created once here, registered in `onStart` and unregistered in `onStop`, so broadcasts
        // are handled only while the activity is started.
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                Log.d( "", "onReceive:" + intent );
                // The progress dialog is hidden for every action received, including download
                // actions and actions not listed in the switch.
                hideProgressDialog();
                switch( intent.getAction() )
                {
                    case "upload_completed":
                    case "upload_error":
                        // Both upload outcomes share one handler, which acts on whichever extras
                        // the intent carries.
                        onUploadResultIntent( intent );
                        break;
                    case "download_completed":
                        // Get number of bytes from broadcast
                        long numBytes = intent.getLongExtra( "extra_bytes_downloaded", 0 );
                        // Alert success
                        showMessageDialog( getString( R.string.success ), String.format( Locale.getDefault(),
                                "%d bytes downloaded from %s", numBytes, intent.getStringExtra( "extra_download_path" ) ) );
                        break;
                    case "download_error":
                        // Alert failure
                        showMessageDialog( "Error", String.format( Locale.getDefault(),
                                "Failed to download from %s", intent.getStringExtra( "extra_download_path" ) ) );
                        break;
                }
            }
        };

        _profileBackground = (ImageView)findViewById( R.id.profileBackground );
        _profileBackground.setBackground( GTA.scaleResource( this, R.drawable.blurred_background ) );

        _deleteButton = (Button)findViewById( R.id.deleteButton );
        _deleteButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Deletion runs only after the user confirms in this dialog.
                onCreateDialogAskDelete().show();
            }
        } );

        _signOut = (Button)findViewById( R.id.logoutButton );
        _signOut.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Sign-out goes through the main activity held by the singleton, then this screen
                // closes.
                EltaRaApp.getInstance()._mainActivity.signOut();

                finish();
            }
        } );

        _saveButton = (Button)findViewById( R.id.saveButton );
        _saveButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                saveInfo();
            }
        } );

        _userPhoto.setClickable( true );
        _userPhoto.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                uploadPhoto();
            }
        } );

        _usernameField = (EditText)findViewById( R.id.userName );
        _phoneField = (EditText)findViewById( R.id.userPhone );
        _addressField = (EditText)findViewById( R.id.userAddress );

        _dateField = (EditText)findViewById( R.id.userDate );
        // `TYPE_NULL` keeps the keyboard away, so the date changes only through the picker.
        _dateField.setInputType( InputType.TYPE_NULL );
        _dateField.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View view, MotionEvent motionEvent )
            {
                // Reacting only to `ACTION_UP` opens one picker per tap. Returning false lets the
                // `EditText` also handle the touch.
                if( MotionEvent.ACTION_UP == motionEvent.getAction() )
                {
                    // The picker starts at `_theDate`, which `loadProfile` sets from the stored
                    // date. If that date did not parse, the picker starts at the day the
                    // `Calendar` was created.
                    new DatePickerDialog( ProfileEditUser.this, _dateListener,
                            _theDate.get( Calendar.YEAR ), _theDate.get( Calendar.MONTH ),
                            _theDate.get( Calendar.DAY_OF_MONTH ) ).show();
                }

                return false;
            }
        } );

        // All four fields share this activity as their watcher, so any edit re-runs the dirty
        // check.
        _usernameField.addTextChangedListener( this );
        _phoneField.addTextChangedListener( this );
        _addressField.addTextChangedListener( this );
        _dateField.addTextChangedListener( this );

        // Both objects must exist before `loadProfile` runs or the date field is touched, since
        // both use them.
        _theDate = Calendar.getInstance();
        // `showDate` writes day, month and year in this same order but without zero padding, so
        // day 5 of month 3 is written as "5-3-" followed by the year.
        _sdf = new SimpleDateFormat( "dd-MM-yyyy" );

        // Registers this screen with the singleton; `onStop` clears the registration by setting it
        // to null.
        EltaRaApp.getInstance().setProfileEditUser( this );

        // Passes this activity, which implements `UserUpdateInterface`, so the loaded info can
        // come back through `onUserInfoLoaded`.
        EltaRaApp.getInstance().loadInfo( this, false );
    }

    public Dialog onCreateDialogAskDelete()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );

        builder.setTitle( "Delete account?" ).setMessage( "Are you sure you want to delete your account?" )
                .setPositiveButton( "Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int id )
                    {
                        // Deletion goes through the main activity held by the singleton, then this
                        // screen closes.
                        EltaRaApp.getInstance()._mainActivity.deleteAccount();

                        finish();
                    }
                } ).setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int id )
            {
                // User cancelled the dialog
            }
        } );
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStop()
    {
        // Pairs with the registration in `onCreate` and the receiver registration in `onStart`.
        EltaRaApp.getInstance().setProfileEditUser( null );

        LocalBroadcastManager.getInstance( this ).unregisterReceiver( mBroadcastReceiver );

        super.onStop();
    }

    @Override
    public void afterTextChanged( Editable s )
    {
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {
        // Runs on programmatic `setText` calls too, such as those in `loadProfile`. While the
        // fields are filled one at a time, the state can be briefly dirty, and the final check in
        // `loadProfile` settles it.
        setProfileDirty();
    }

    public void setAvatar( byte[] bytes )
    {
        // `decodeByteArray` returns null for bytes it cannot decode. The photo view is then left
        // unchanged, but the bytes are still forwarded to the main activity.
        Bitmap avatar = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );

        if( avatar != null )
        {
            Glide.with(this)
                    .load( avatar )
                    .apply( new RequestOptions()
                            .centerCrop()
                            .error( R.drawable.blank_profile )
                            .placeholder( R.drawable.blank_profile ) )
                    .into( _userPhoto );
        }

        EltaRaApp.getInstance()._mainActivity.setAvatar( bytes );
    }

    public void setAvatar( Uri uri )
    {
        Glide.with(this)
                .load( uri )
                .apply( new RequestOptions()
                        .centerCrop()
                        .error( R.drawable.blank_profile )
                        .placeholder( R.drawable.blank_profile ) )
                .into( _userPhoto );

        // Keeps the main activity's avatar in step with this screen's.
        EltaRaApp.getInstance()._mainActivity.setAvatar( uri );
    }

    private DatePickerDialog.OnDateSetListener _dateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth )
        {
            // The picker's month is 0-based, so `monthOfYear` 0 is shown as month 1.
            showDate( year, monthOfYear + 1, dayOfMonth );
        }
    };

    private void showDate( int year, int month, int day )
    {
        _dateField.setText( new StringBuilder().append( day ).append( "-" )
                .append( month ).append( "-" ).append( year ) );

        // `setText` has already fired the watcher; this call repeats the same check.
        setProfileDirty();

        // The chosen date is also pushed to the main activity, before any save.
        EltaRaApp.getInstance()._mainActivity.setTheDate( year, month, day );
    }

    public void saveInfo()
    {
        // `onUserInfoSaved` hides this dialog again.
        showProgressDialog( "Saving" );

        // Updating the originals first means the dirty check in `onUserInfoSaved` finds the fields
        // matching and hides the Save button.
        _originalName = _usernameField.getText().toString();
        _originalNumber = _phoneField.getText().toString();
        _originalAddress = _addressField.getText().toString();
        _originalDate = _dateField.getText().toString();

        // Four setters are followed by a single `saveInfo` call that receives this activity, which
        // implements `onUserInfoSaved`.
        EltaRaApp.getInstance().setUserName( _originalName, false );
        EltaRaApp.getInstance().setUserNumber( _originalNumber, false );
        EltaRaApp.getInstance().setUserAddress( _originalAddress, false );
        EltaRaApp.getInstance().setUserDate( _originalDate, false );
        EltaRaApp.getInstance().saveInfo( this );
    }

    public void setProfileDirty()
    {
        // `compareTo` returning non-zero means any difference in content, so one changed character
        // in any of the four fields makes the form dirty.
        boolean isDirty = ( _originalName.compareTo( _usernameField.getText().toString() ) != 0 ||
                _originalNumber.compareTo( _phoneField.getText().toString() ) != 0 ||
                _originalAddress.compareTo( _addressField.getText().toString() ) != 0 ||
                _originalDate.compareTo( _dateField.getText().toString() ) != 0 );

        // `INVISIBLE` hides Save but keeps its layout space.
        if( true == isDirty )
        {
            _saveButton.setVisibility( View.VISIBLE );
        }
        else
        {
            _saveButton.setVisibility( View.INVISIBLE );
        }
    }

    @Override
    public void onUserInfoSaved( DatabaseError err )
    {
        // A save error is logged and shown; the originals keep the values just submitted.
        if( err != null )
        {
            Log.d( "", err.toString() );
            showMessageDialog( "Error", "Your profile was not saved: " + err );
        }

        setProfileDirty();

        hideProgressDialog();
    }

    @Override
    public void onUserInfoLoaded( FirebaseUser user, boolean hasUserInfo, DatabaseError error )
    {
        // The profile is loaded whether or not `error` is set; `loadProfile` checks only for a
        // signed-in user.
        hideProgressDialog();

        loadProfile();
    }

    private void showProgressDialog( String message )
    {
        // One dialog is created on first use and reused for every later message.
        if( _progressDialog == null )
        {
            _progressDialog = new ProgressDialog( this );
            _progressDialog.setIndeterminate( true );
        }

        _progressDialog.setMessage( message );
        _progressDialog.show();
    }

    private void hideProgressDialog()
    {
        // The dialog is dismissed only when it exists and is showing, so calling this with no
        // dialog is harmless.
        if( _progressDialog != null && _progressDialog.isShowing() )
        {
            _progressDialog.dismiss();
        }
    }

    public void loadProfile()
    {
        // With no Firebase user, nothing is loaded and the fields keep their current text.
        if( FirebaseAuth.getInstance().getCurrentUser() != null )
        {
            // Without a stored avatar, the photo view keeps what the layout gives it.
            if( EltaRaApp.getInstance().haveAvatar() )
            {
                Glide.with(this)
                        .load( EltaRaApp.getInstance().getAvatar() )
                        .apply( new RequestOptions()
                                .centerCrop()
                                .error( R.drawable.blank_profile )
                                .placeholder( R.drawable.blank_profile ) )
                        .into( _userPhoto );
            }

            // The originals are set before the fields, so the watcher checks triggered by
            // `setText` compare against the loaded values.
            _originalName = EltaRaApp.getInstance().getName();
            _originalNumber = EltaRaApp.getInstance().getPhone();
            _originalAddress = EltaRaApp.getInstance().getAddress();
            _originalDate = EltaRaApp.getInstance().getDate();

            _usernameField.setText( _originalName );
            _phoneField.setText( _originalNumber );
            _addressField.setText( _originalAddress );
            _dateField.setText( _originalDate );

            try
            {
                // If parsing fails, for example on an empty date, only a stack trace is printed
                // and `_theDate` keeps its previous value.
                _theDate.setTime( _sdf.parse( EltaRaApp.getInstance().getDate() ) );
            }
            catch( ParseException e )
            {
                e.printStackTrace();
            }

            // The final check runs after all four fields hold the loaded values, so a fresh load
            // leaves Save hidden.
            setProfileDirty();
        }
    }

    private void uploadPhoto()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "Select Image Source" );

        // -1 preselects no item. Choosing an item starts that source and closes the chooser.
        builder.setSingleChoiceItems( _sources, -1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int item )
            {
                if( item == 0 )
                {
                    takePicture();
                }
                else
                {
                    choosePicture();
                }

                dialog.dismiss();
            }
        } );

        builder.setCancelable( true ).setNeutralButton( "Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int which )
                {
                    dialog.dismiss();
                }
            } );

        AlertDialog mainDialog = builder.create();
        mainDialog.show();
    }

    private void showDialogOK( String message, DialogInterface.OnClickListener okListener )
    {
        // Both buttons call the same listener, which can tell them apart only by its `which`
        // argument.
        new AlertDialog.Builder( this ).setMessage( message ).setPositiveButton( "OK", okListener )
                .setNegativeButton( "Cancel", okListener ).create().show();
    }

    private void showMessageDialog( String title, String message )
    {
        // The dialog has no buttons and is closed by back or by touching outside it.
        new AlertDialog.Builder( this ).setTitle( title ).setMessage( message ).create().show();
    }

    /**
     * Returns true for user type 0 or when space was already purchased. Otherwise it shows the
     * purchase dialog and returns false at once: the dialog's answer does not change this return,
     * so a caller has to check again after buying.
     */
    public boolean checkPurchase()
    {
        boolean result = false;

        // User type 0 needs no purchase
        if( 0 == _userType )
        {
            result = true;
        }
        else
        {
            if( true == _purchasedSpace )
            {
                result = true;
            }
            else
            {
                onCreateDialogSingleChoice().show();
            }
        }

        return( result );
    }

    public void processPurchase()
    {
        // Mark as paid
        _purchasedSpace = true;
    }

    public Dialog onCreateDialogSingleChoice()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );

        // Choosing Purchase only sets `_purchasedSpace`; Cancel does nothing.
        builder.setTitle( "Do you wish to purchase this ad space?" ).setMessage( "Message" )
                .setPositiveButton( "Purchase", new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int id )
                    {
                        processPurchase();
                    }
                } ).setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int id )
            {
                // User cancelled the dialog
            }
        } );
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void takePicture()
    {
        launchCamera();
    }

    public void choosePicture()
    {
        loadDocument();
    }

    @Override
    public void onSaveInstanceState( Bundle out )
    {
        super.onSaveInstanceState( out );

        // The two photo URIs are restored in `onCreate`.
        out.putParcelable( KEY_FILE_URI, _fileUri );
        out.putParcelable( KEY_DOWNLOAD_URL, _downloadUrl );
    }

    private void onUploadResultIntent( Intent intent )
    {
        // Got a new intent from GTAUploadService with a success or failure

        _downloadUrl = intent.getParcelableExtra( "extra_download_url" );

        if( _downloadUrl != null )
        {
            // The avatar URL is stored in the singleton only when the upload returned one.
            EltaRaApp.getInstance().setUserAvatar( _downloadUrl, true );
        }

        // Raw bytes, when present, take precedence over the URL for display.
        if( true == intent.hasExtra( "extra_file_bytes" ) )
        {
            setAvatar( intent.getByteArrayExtra( "extra_file_bytes" ) );
        }
        else if( _downloadUrl != null )
        {
            setAvatar( _downloadUrl );
        }

        // `_fileUri` is replaced only when the intent carries one.
        if( true == intent.hasExtra( "extra_file_uri" ) )
        {
            _fileUri = intent.getParcelableExtra( "extra_file_uri" );
        }
    }

    @Override
    public void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );

        // Intents without a download URL are ignored here, so an upload result lacking that extra
        // is handled only through the broadcast path.
        if( intent.hasExtra( "extra_download_url" ) )
        {
            onUploadResultIntent( intent );
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Listens for the actions named by the upload service's filter, which `onStop`
        // unregisters.
        LocalBroadcastManager.getInstance( this ).registerReceiver(
                mBroadcastReceiver,
                GTAUploadService.getIntentFilter() );
    }

    private File createImageFile() throws IOException
    {
        // `createTempFile` adds random characters between the user id prefix and ".jpg", so each
        // capture gets a new file in the app's own Pictures directory.
        File image = File.createTempFile(
                EltaRaApp.getInstance().user().getUid(),
                ".jpg",
                getExternalFilesDir( Environment.DIRECTORY_PICTURES ) );

        _tempImagePath = image.getAbsolutePath();

        return image;
    }

    public void launchCamera()
    {
        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

        // With no app to handle image capture, `resolveActivity` returns null and the tap does
        // nothing.
        if( takePictureIntent.resolveActivity( getPackageManager() ) != null )
        {
            _photoFile = null;

            try
            {
                _photoFile = createImageFile();
            }
            catch( IOException ex )
            {
            }

            // If the file could not be created, the empty catch leaves `_photoFile` null and the
            // camera is not launched.
            if( _photoFile != null )
            {
                // The authority is the package name plus ".provider". The camera app writes to
                // this URI, and `RC_TAKE_PICTURE` later reads it from `_fileUri`.
                _fileUri = FileProvider.getUriForFile( this, getApplicationContext().getPackageName() +
                        ".provider", _photoFile );
                takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, _fileUri );
                startActivityForResult( takePictureIntent, RC_TAKE_PICTURE );
            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Every stage requires `RESULT_OK`, so cancelling pick, capture or crop ends the flow with
        // nothing uploaded.
        if( requestCode == RC_LOAD_PICTURE && resultCode == RESULT_OK )
        {
            _fileUri = data.getData();

            if( _fileUri != null )
            {
                cropFromUri( _fileUri );
            }
        }
        else if( requestCode == RC_TAKE_PICTURE && resultCode == RESULT_OK )
        {
            // `data` is not read here; the photo is at the `_fileUri` set in `launchCamera`.
            cropFromUri( _fileUri );
        }
        else if( requestCode == RC_CROP_PICTURE && resultCode == RESULT_OK )
        {
            // The crop activity returns the cropped image's URI as the result data, and that URI
            // is what gets uploaded.
            _fileUri = data.getData();

            if( _fileUri != null )
            {
                uploadFromUri( _fileUri );
            }
        }

        super.onActivityResult( requestCode, resultCode, data );
    }

    public void cropFromUri( Uri fileUri )
    {
        // Clearing `_downloadUrl` drops the previous upload's URL when a new crop starts.
        _fileUri = fileUri;
        _downloadUrl = null;

        Intent cropIntent = new Intent( this, GTAImageCropActivity.class );
        // Grants read access so the crop activity can open a URI owned by the picker or the
        // `FileProvider`.
        cropIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
        cropIntent.putExtra( GTAImageCropActivity.EXTRA_FILE_URI, fileUri );
        startActivityForResult( cropIntent, RC_CROP_PICTURE );
    }

    public void uploadFromUri( Uri fileUri )
    {
        // Start GTAUploadService to upload the file

        startService( new Intent( this, GTAUploadService.class )
                .addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION )
                .putExtra( "extra_file_uri", fileUri )
                .setAction( "action_upload" ) );

        // Show loading spinner
        showProgressDialog( getString( R.string.progress_uploading ) );
    }

    public void loadDocument()
    {
        // `ACTION_OPEN_DOCUMENT` limited to images; the chosen URI arrives under `RC_LOAD_PICTURE`
        // and goes on to cropping.
        Intent intent = new Intent( Intent.ACTION_OPEN_DOCUMENT )
                .setType( "image/*" );

        startActivityForResult( intent, RC_LOAD_PICTURE );
    }
}
