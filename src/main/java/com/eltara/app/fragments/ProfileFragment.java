/*
 * Profile screen for the signed-in user. It shows the avatar, name, phone and address, lets the
 * user edit and save them, and offers sign-out and a tasks screen. onViewCreated wires the buttons
 * and text watchers, then loadProfile copies the stored values into the _original* baselines and
 * the inputs. saveInfo shows the progress dialog, copies the inputs into the baselines and into
 * EltaRaApp, and asks EltaRaApp to save; onUserInfoSaved then hides the dialog and reports any
 * error. The picture actions pass through checkPurchase, which depends on _userType and
 * _purchasedSpace.
 */
package com.eltara.app.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.UserUpdateInterface;
import com.eltara.app.activities.ConsumerActivities.MyTasks;
import com.eltara.app.activities.MainActivity;

/************************************************************************************************
 *
 * ProfileFragment
 *
 * Use the [ProfileFragment.newInstance] factory method to create instances.
 */
public class ProfileFragment extends BaseFragment implements TextWatcher, UserUpdateInterface {

    private static final String TAG = "ProfileFragment";
    private ImageView  _background = null;
    private ImageView _userPhoto   = null;
    private TextInputEditText _userName  = null;
    private TextInputEditText _userPhone = null;
    private TextInputEditText _userAddress = null;

    private Button _signOut       = null;
    private Button _myTasks       = null;
    private Button _myBudget      = null;

    private int _year = -1;
    private int _month = -1;
    private int _day = -1;

    /**
     * Baselines that setProfileDirty compares the inputs against. They start empty, so the
     * comparisons have values even when no user is signed in and loadProfile assigns nothing.
     */
    private String _originalName    = "";
    private String _originalDate    = "";
    private String _originalNumber  = "";
    private String _originalAddress  = "";

    /**
     * Only processPurchase sets this. It lives in memory only, so a new fragment instance starts
     * as not purchased.
     */
    private boolean _purchasedSpace = false;

    public  MainActivity mainActivity = null;

    /**
     * Stays -1 until onViewCreated reads it from EltaRaApp; checkPurchase lets type 0 through
     * without a purchase.
     */
    private int _userType = -1;

    /**
     * newInstance.
     */
    public static ProfileFragment newInstance( String param1, String param2 ) {

        ProfileFragment fragment = new ProfileFragment();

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

        return inflater.inflate(R.layout.fragment_profile_user, container, false);
    }

    // ------------------------------------------------------------------------------------------
    private BitmapDrawable scaleResource( int resId ) {

        // Center-crops a drawable resource to the display's aspect ratio and returns a drawable
        // the size of the display.
        Bitmap backgroundOriginal  = BitmapFactory.decodeResource( getResources(), resId );

        // Create the drawable for the hero image.
        Display display = EltaRaApp.getInstance().getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );
        int winWidth  = size.x;
        int winHeight = size.y;
        RectF displayView = new RectF( 0, 0, winWidth, winHeight );

        // We are going to draw a scaled bitmap onto the width and height of the view.
        int cropWidth         = backgroundOriginal.getWidth();
        int cropHeight        = backgroundOriginal.getHeight();
        // Takes the widest source strip that matches the display's width-to-height ratio and
        // centers it. Example: a 1080x1920 display and a 2000x1500 image give a width of
        // 1500*0.5625=843 and an offset of (2000-843)/2=578, so source x 578..1421 at full height
        // is drawn into 1080x1920.
        int correctCropWidth   = (int) ( cropHeight * ( (double) winWidth / winHeight ) );
        int correctCropOffset  = ( cropWidth - correctCropWidth ) / 2;

        Bitmap temp = Bitmap.createBitmap( winWidth, winHeight, Bitmap.Config.ARGB_8888 );
        Paint paint = new Paint();
        Canvas tempCanvas = new Canvas( temp );

        Path path = new Path();
        path.addRect( displayView, Path.Direction.CW );

        tempCanvas.clipPath( path );
        tempCanvas.drawBitmap( backgroundOriginal, new Rect( correctCropOffset, 0, correctCropWidth + correctCropOffset, cropHeight ), displayView, paint );

        // Create a  new bitmap and draw the bitmask bitmap onto it.
        float scaleWidth = 1;
        float scaleHeight = 1;

        // Create matrix for bitmap resizing
        Matrix matrix = new Matrix();
        // Resize the bit map
        matrix.postScale( scaleWidth, scaleHeight );

        // With both scale factors at 1, this is a same-size copy of temp.
        Bitmap resizedBitmap = Bitmap.createBitmap( temp, 0, 0, winWidth, winHeight, matrix, true );
        return new BitmapDrawable( resizedBitmap );
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {

        super.onViewCreated(view, savedInstanceState);

        // Read before any button can call checkPurchase, which depends on it.
        _userType = EltaRaApp.getInstance().getType();

        // Setup and configure the log out button.
        _signOut = view.findViewById( R.id.profileSignOut );
        _signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // Relies on the host having called setActivity.
                _parentActivity.signOut();
            }
        } );

        // Load up the tasks list.
        _myTasks = view.findViewById( R.id.profileTasks );
        _myTasks.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // clearOld is false, so no FLAG_ACTIVITY_CLEAR_TOP is added.
                openActivity( MyTasks.class, false );
            }
        } );

        // Get input components for the profile editor.
        _userPhoto   = view.findViewById( R.id.userPhoto );
        _userName    = view.findViewById( R.id.userName );
        _userPhone   = view.findViewById( R.id.userNumber );
        _userAddress = view.findViewById( R.id.userAddress );

        // All three inputs share this fragment as their TextWatcher, so an edit in any of them
        // reruns setProfileDirty through onTextChanged.
        _userName.addTextChangedListener( this );
        _userPhone.addTextChangedListener( this );
        _userAddress.addTextChangedListener( this );

        // The listeners are attached first, so the setText calls inside loadProfile also fire
        // onTextChanged.
        loadProfile();
        setProfileDirty();
    }

    // ------------------------------------------------------------------------------------------
    public boolean checkPurchase() {

        // Always allow for user type 0.
        if( _userType == 0 ) return true;

        // We have purchased.
        if( _purchasedSpace )
            return true;

        // Notify the user for purchasing.
        onCreateDialogSingleChoice().show();
        return false;
    }

    // ------------------------------------------------------------------------------------------
    public void processPurchase() {

        // Only sets the in-memory flag, after which checkPurchase returns true.
        _purchasedSpace = true;
    }

    // ------------------------------------------------------------------------------------------
    public Dialog onCreateDialogSingleChoice() {

        // We will need to purchase the ad space!

        AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
        // Cancel has an empty handler, so the flag stays false.
        builder
                .setTitle( "Do you wish to purchase this ad space?" )
                .setMessage( "Message" )
                .setPositiveButton( "Purchase", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        processPurchase();
                    }
                } )
                .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                    });

        return builder.create();
    }

    // ------------------------------------------------------------------------------------------
    public void takePicture() {

        // Runs the purchase gate, which shows the purchase dialog when the user type isn't 0 and
        // nothing has been bought.
        checkPurchase();
    }

    // ------------------------------------------------------------------------------------------
    public void choosePicture() {

        checkPurchase();
    }

    public void setAvatar( Uri file ) {

        // Glide center-crops the image and shows blank_profile while loading and when loading
        // fails.
        Glide.with( getContext() )
                .load( file )
                .apply( new RequestOptions()
                        .centerCrop()
                        .error( R.drawable.blank_profile )
                        .placeholder( R.drawable.blank_profile ) )
                .into( _userPhoto );
    }

    public void setAvatar( byte[] imageAvatar ) {

        // The array must not be null, since its length is read. decodeByteArray returns null for
        // undecodable data, and then the photo is left unchanged.
        Bitmap bitmap = BitmapFactory.decodeByteArray( imageAvatar, 0, imageAvatar.length );
        if( bitmap != null ) {
            Glide.with( getContext() )
                    .load( bitmap )
                    .apply( new RequestOptions()
                            .centerCrop()
                            .error( R.drawable.blank_profile )
                            .placeholder( R.drawable.blank_profile ) )
                    .into( _userPhoto );
        }
    }

    // ------------------------------------------------------------------------------------------
    public void openActivity(Class<?> cls, boolean clearOld) {

        Intent intent = new Intent( _parentActivity, cls );
        // FLAG_ACTIVITY_CLEAR_TOP: if cls is already in the task, the activities above it are
        // finished instead of stacking a new copy.
        if( clearOld )
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        startActivity( intent );
    }

    @Override
    public void onUserInfoSaved( DatabaseError error ) {

        // Log and show any save error.
        if( error != null ) {
            // Logs under an empty tag.
            Log.d( "", error.toString() );
            Toast.makeText( getContext(), "Your profile was not saved: " + error, Toast.LENGTH_LONG ).show();
        }

        // Rechecks the inputs and closes the dialog whether or not the save failed.
        setProfileDirty();
        hideProgressDialog();
    }

    @Override
    public void onUserInfoLoaded( FirebaseUser user, boolean hasUserInfo, DatabaseError error ) {

        // Only closes the dialog; the user, hasUserInfo and error arguments are not read.
        hideProgressDialog();
    }

    // ------------------------------------------------------------------------------------------
    public void saveInfo() {

        // The dialog opened here is closed by onUserInfoSaved.
        showProgressDialog();

        // Save profile and profile picture.
        _originalName   = _userName.getText().toString();
        _originalNumber = _userPhone.getText().toString();
        _originalAddress = _userAddress.getText().toString();
        EltaRaApp.getInstance().setUserName( _originalName, false );
        EltaRaApp.getInstance().setUserNumber( _originalNumber, false );
        EltaRaApp.getInstance().setUserAddress( _originalAddress, false );
        EltaRaApp.getInstance().saveInfo( this );
    }

    // ------------------------------------------------------------------------------------------
    public void setProfileDirty() {

        // Compares the edited fields with the loaded profile; the result is not acted on.
        if( _originalName.compareTo       ( _userName.getText().toString() )    == 0
         && _originalNumber.compareTo     ( _userPhone.getText().toString() )   == 0 ) {

            _originalAddress.compareTo( _userAddress.getText().toString() );
        }
    }

    // ------------------------------------------------------------------------------------------
    public void loadProfile() {

        // With no signed-in user nothing is loaded, and both the inputs and the baselines keep
        // their current values.
        if ( FirebaseAuth.getInstance().getCurrentUser() != null ) {


            if( EltaRaApp.getInstance().haveAvatar() )
            {
                Glide.with(getActivity())
                     .load(EltaRaApp.getInstance().getAvatar())
                          .apply(
                                    new RequestOptions()
                                        .centerCrop()
                                        .error( R.drawable.blank_profile )
                                        .placeholder( R.drawable.blank_profile ) )
                     .into( _userPhoto );
            }

            _originalName   = EltaRaApp.getInstance().getName();
            _originalNumber = EltaRaApp.getInstance().getPhone();
            // The date is kept as a baseline, but no input shows it.
            _originalDate   = EltaRaApp.getInstance().getDate();
            _originalAddress   = EltaRaApp.getInstance().getAddress();
            // The baselines are assigned before setText, so once all three fields are set each
            // input equals its baseline.
            _userName.setText   ( _originalName );
            _userPhone.setText  ( _originalNumber );
            _userAddress.setText( _originalAddress );
        }
    }

    @Override
    public void afterTextChanged( Editable s ) {
    }

    public void onTextChanged( CharSequence s, int start, int before, int count ) {

        // Re-check whether the profile has been modified.
        setProfileDirty();
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
    }

    private void showDate( int year, int monthOfYear, int dayOfMonth ) {
    }

    private DatePickerDialog.OnDateSetListener _dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // showDate has an empty body, so the only effect is rerunning setProfileDirty.
            showDate( year, month, day );
            setProfileDirty();
        }
    };

    // Flag that our menu has been closed.
    public void setMenuClosed() {

        // No action.
    }
}
