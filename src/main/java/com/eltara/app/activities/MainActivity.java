/*
 * Hosts the app's home screen and picks one of three layouts in onCreate: a landing pager with
 * sign-up and login when the app singleton has no user, a vendor home when the stored user type is
 * 0, and a consumer home otherwise. Both homes share a spotlight carousel: once the pager is
 * measured, an empty adapter is installed, spotlight records are read once from the Firebase
 * database, each image is fetched with Glide, and each item and its image are appended together
 * before a timer starts auto-advancing. loadProfile fills in the profile text, the avatar and a
 * once-per-second countdown to the stored date, all taken from the app singleton. Account deletion
 * and sign-out clear Firebase and app state and restart the task at the landing screen.
 */
package com.eltara.app.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.UserUpdateInterface;
import com.eltara.app.activities.ConsumerActivities.ContactsActivity;
import com.eltara.app.activities.ConsumerActivities.InspirationActivity;
import com.eltara.app.activities.ConsumerActivities.MyBudget;
import com.eltara.app.activities.ConsumerActivities.MyTasks;
import com.eltara.app.activities.ConsumerActivities.ProfileEditUser;
import com.eltara.app.activities.UserOnboarding.LandingScreen;
import com.eltara.app.activities.UserOnboarding.LoginPage;
import com.eltara.app.activities.UserOnboarding.SignUpPage;
import com.eltara.app.activities.VendorActivities.ProfileEditVendor;
import com.eltara.app.activities.VendorSpace.SubscribeVendor;
import com.eltara.app.activities.VendorSpace.VendorSpaceActivity;
import com.eltara.app.data.EltaRaSpotlight;
import com.eltara.app.data.spotlight.model.Spotlight;
import com.eltara.app.widgets.imagepager.ImagePager;
import com.eltara.app.widgets.imagepager.adapter.SimpleImagePagerAdapter;
import com.eltara.app.widgets.imagepager.adapter.SimpleImagePagerAdapter.Image;
import com.eltara.app.widgets.imagepager.animation.DepthPageTransformer;
import com.eltara.app.widgets.imagepager.view.indicator.DotIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import miaoyongjun.pagetransformer.MagicTransformer;
import miaoyongjun.pagetransformer.TransitionEffect;

public class MainActivity extends FragmentActivity implements UserUpdateInterface {
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private static final String TAG = "MainActivity";
    /**
     * Request code passed to requestPermissions; it comes back in onRequestPermissionsResult.
     */
    private static final int PERMISSION_ALL = 1;
    private ImageView _userPhoto = null;
    private TextView _displayName = null;
    private TextView _displayInfo = null;
    private ImageView _background = null;

    private TextView _txtDay;
    private TextView _txtHour;
    private TextView _txtMinute;
    private TextView _txtSecond;
    /**
     * Target date as "dd-MM-yyyy" text. The countdown runnable reads this field on every tick, so
     * replacing it changes what the next tick counts down to.
     */
    private String _myDate = "";
    /**
     * Handler and runnable of the countdown ticker. They are kept as fields so countDownStart and
     * onDestroy can remove the pending callback.
     */
    private Handler _handler;
    private Runnable _runnable;

    private Button _profileInspiration = null;
    private Button _myTasks = null;
    private Button _myBudget = null;
    private Button _myContacts = null;
    private Button _vendors = null;
    private Button _inspiration = null;
    private Button _profileEdit = null;
    private Button _profileScan = null;

    private ImagePager _landingPager = null;
    private SimpleImagePagerAdapter _landingAdapter = null;
    private TextView _description = null;
    private Button _createAccount = null;
    private Button _loadAccount = null;

    private ImagePager _vendorSpotlight = null;
    private SimpleImagePagerAdapter _spotlightAdapter = null;
    /**
     * Measured pixel size of the spotlight pager. It stays 0 until the posted runnable in
     * waitForPagerWidthUser or waitForPagerWidthVendor runs. loadImage scales bitmaps to this size
     * and the adjustToFit methods use the height.
     */
    private int _spotlightWidth = 0;
    private int _spotlightHeight = 0;
    private Timer _spotlightTimer = null;
    /**
     * True from any touch event on the spotlight until ACTION_UP. While it is true, the
     * auto-advance timer skips its move so it does not fight the user's drag.
     */
    private boolean _isTouching = false;
    /**
     * Next page the auto-advance timer moves to. onPageSelected also writes it, so a manual swipe
     * makes the timer continue from the page the user chose.
     */
    private int _currentPage = 0;
    /**
     * The last two scroll states reported by the spotlight pager. They are only updated while the
     * pager sits on the first or last page, and they are used to spot a 1-then-0 transition there.
     */
    private int _previousState;
    private int _currentState;
    /**
     * Set in onCreate only on the first launch that reaches a home screen, so the spotlight tip
     * dialog is shown once per install. It is cleared after the dialog is shown.
     */
    private boolean _postTip = false;

    private ProgressDialog mProgressDialog;
    private boolean _serviceConnected = false;
    private BillingClient _billingClient = null;
    /**
     * Profile name and info text cached by loadProfile. The vendor home copies them into its
     * labels when it is built, which covers a profile that was loaded before the views existed.
     */
    private String _originalName = "";
    private String _originalInfo = "";
    /**
     * Raised while a spotlight image load is in flight. The timer does not advance while it is
     * set. A failed load or a completed add clears it.
     */
    private boolean _loadingSpotlight = false;
    /**
     * Spotlight records in the order their images finished loading, so index i matches adapter
     * image i. It is created on the first load and cleared on later reloads.
     */
    private EltaRaSpotlight _spotlightItems = null;
    private DatabaseReference _dRefSpotlight = null;

    protected void onResume() {
        super.onResume();
        EltaRaApp.getInstance().getUserType();
    }

    /**
     * Stops the background work this activity started, so that no timer task or countdown tick
     * touches views after destruction. The billing connection is only ended when _serviceConnected
     * says it was opened.
     */
    public void onDestroy() {
        if (_serviceConnected) {
            _billingClient.endConnection();
        }
        if (_spotlightTimer != null) {
            // Timer.cancel discards the scheduled auto-advance task. The timer thread then ends
            // once any run in progress finishes.
            _spotlightTimer.cancel();
        }
        if (_handler != null) {
            _handler.removeCallbacks(_runnable);
        }
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance with the app singleton before any layout is built, so later
        // callbacks through the singleton can reach it.
        EltaRaApp.getInstance().setMainActivity(this);

        // A null user selects the landing screen. Only the signed-in branch reads preferences,
        // sets the navigation bar colour or creates a billing client.
        if (EltaRaApp.getInstance().user() == null) {
            loadAsLandingScreen();
        } else {
            EltaRaApp.getInstance().loadInfo(this, true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            }

            // "type" defaults to -1 when it was never written. Only 0 selects the vendor home; -1
            // and every other value fall to the consumer home.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("EltaRaConnect", MODE_PRIVATE);
            int userType = prefs.getInt("type",-1);

            _postTip = false;
            // The "first" flag is written synchronously with commit before a layout is built. A
            // tip shown on this launch is therefore never shown again, even if the activity is
            // recreated straight away.
            boolean tipShown = prefs.getBoolean("first",false);
            if (!tipShown) {
                _postTip = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("first",true);
                editor.commit();
            }

            if (userType == 0) { // vendor type
                // The billing client is built only for vendors, and it is built before the vendor
                // layout. enablePendingPurchases is set on the builder.
                _billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    }
                }).build();

                loadAsVendorScreen();
            } else {
                loadAsUserScreen();
            }
        }
    }

    /**
     * Starts pageClass from this activity. With root true, NEW_TASK together with CLEAR_TASK makes
     * the new activity the only one in a fresh task, so Back cannot return to this home. Sign-out
     * and account deletion use this to reach the landing screen.
     */
    public void openActivity(Class<?> pageClass, int code, boolean root) {
        Intent childIntent = new Intent(this, pageClass);
        if (root == true) {
            childIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(childIntent);
    }

    public void openActivity(Class<?> pageClass, boolean root) {
        Intent childIntent = new Intent(this, pageClass);
        if (root == true) {
            childIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(childIntent);
    }

    public void getInspired() {

    }

    /**
     * Builds a list of only the listed permissions that are not yet granted and asks for all of
     * them in one system request. When every one is already granted, no request is made and no
     * result callback follows.
     */
    public void checkAndRequestPermissions() {
        List<String> permissions = new ArrayList<String>();

		if (ContextCompat.checkSelfPermission(this,Manifest.permission.INTERNET) !=
			PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.INTERNET);
		}
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.GET_ACCOUNTS) !=
			PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.GET_ACCOUNTS);
		}
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) !=
			PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
			PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}        
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) !=
			PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_PHONE_STATE);
		}        
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS) !=
			PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_CONTACTS);
		}        
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_CONTACTS) !=
			PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_CONTACTS);
		}
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) !=
			PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.CAMERA);
		}
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.VIBRATE) !=
			PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.VIBRATE);
		}

	    if (!permissions.isEmpty()) {
	        ActivityCompat.requestPermissions(this,
										  permissions.toArray(new String[permissions.size()]),
										  PERMISSION_ALL);
	    }
	}  

	/**
	 * The result is forwarded to FragmentActivity unchanged. Nothing in this class reacts to a
	 * grant or a denial.
	 */
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}    

    /**
     * The dialog is created once and reused, so repeated calls only change its message and show it
     * again. The spinner is indeterminate because no progress value is ever set.
     */
    private void showProgressDialog(String caption) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.setMessage(caption);
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so it can be called from
     * any callback path.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void initLandingData() {
        resetLandingAdapter();
    }

    /**
     * Builds a new adapter with three fixed images. Their order must match the position-to-text
     * mapping in the landing pager's onPageSelected: image 0 pairs with landing_page_one, 1 with
     * two, 2 with three.
     */
    private void resetLandingAdapter() {
        _landingAdapter = new SimpleImagePagerAdapter(this);
        _landingAdapter.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ArrayList<Image> images = new ArrayList<>();

        Image i = new Image();
        i.setImageDrawable(GTA.scaleResource(this, R.drawable.eltara_1));
        images.add(i);

        Image i2 = new Image();
        i2.setImageDrawable(GTA.scaleResource(this, R.drawable.eltara_6));
        images.add(i2);

        Image i3 = new Image();
        i3.setImageDrawable(GTA.scaleResource(this, R.drawable.eltara_7));
        images.add(i3);

        _landingAdapter.setImages(images);
        _landingPager.setAdapter(_landingAdapter);

        DotIndicator dots = new DotIndicator(this);
        dots.setSelectedImageResource(R.drawable.ic_selected);
        dots.setUnselectedImageResource(R.drawable.ic_unselected);
        dots.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The indicator is attached after the adapter is set, so it is created for the three pages
        // already present.
        _landingPager.setIndicator(dots);
        _landingPager.setIndicatorMargin(0f);
    }

    /**
     * Landing layout for visitors who are not signed in. Both buttons open their page without root
     * flags, so Back from sign-up or login returns here.
     */
    private void loadAsLandingScreen() {
        setContentView(R.layout.activity_landingscreen);

        _description = (TextView) findViewById(R.id.landingDescription);
        _createAccount = (Button) findViewById(R.id.newAccountButton);
        _createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SignUpPage.class, false);
            }
        });

        _loadAccount = (Button) findViewById(R.id.oldAccountButton);
        _loadAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginPage.class, false);
            }
        });

        _landingPager = (ImagePager) findViewById(R.id.image_pager);
        _landingPager.setOnImageChangeListener(new ImagePager.OnImageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 2 change the text. Any other position keeps the description
                // that was last shown.
                if (position == 0) {
                    _description.setText(R.string.landing_page_one);
                } else if (position == 1) {
                    _description.setText(R.string.landing_page_two);
                } else if (position == 2) {
                    _description.setText(R.string.landing_page_three);
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        _landingPager.setOnPageClickListener(new ImagePager.OnPageClickListener() {
            @Override
            public void onPageClick() {

            }
        });

        // The adapter is installed before the transformer is set. The transformer flag true draws
        // pages in reverse order for the depth effect.
        initLandingData();

        _landingPager.setPageTransformer(true, new DepthPageTransformer());
    }

    private void loadAsVendorScreen() {
        loadAsVendorFinalScreen();
    }

    /**
     * Turns a BillingClient response code into a dialog title and shows the dialog. Any code not
     * listed in a case gets the default "Unknown Error" title.
     */
    public void subscriptionIssues(int errorCode) {
        switch(errorCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                onCreateDialogWithTitle("Billing error: Service timed out").show();
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                onCreateDialogWithTitle("Billing error: Billing unavailable").show();
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onCreateDialogWithTitle("Billing error: Dev error").show();
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                onCreateDialogWithTitle("Billing error: Service not supported").show();
                break;
            case BillingClient.BillingResponseCode.ERROR:
                onCreateDialogWithTitle("Billing error: Unknown").show();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                onCreateDialogWithTitle("Billing message: Item already purchased").show();
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                onCreateDialogWithTitle("Billing error: Item is not owned").show();
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                onCreateDialogWithTitle("Billing error: Item unavailable").show();
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                onCreateDialogWithTitle("Billing error: Service disconnected").show();
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                onCreateDialogWithTitle("Billing error: Service unavailable").show();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                onCreateDialogWithTitle("Billing message: Cancelled request").show();
                break;
            default:
                onCreateDialogWithTitle("Billing error: Unknown Error").show();
                break;
        }
    }

    /**
     * The message is set as the title, with no body. The dialog is returned unshown, so callers
     * must call show, and the OK button only dismisses it.
     */
    public Dialog onCreateDialogWithTitle(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        return builder.create();
    }

    /**
     * Replaces the whole task with SubscribeVendor through the root flags, so Back does not return
     * to this home.
     */
    private void loadAsVendorNoSubscription() {
        openActivity(SubscribeVendor.class,true);
    }

    /**
     * Vendor home. It has no tasks or budget buttons and no countdown labels, which is why
     * adjustToFitVendor resizes only four buttons and loadProfile's countdown check on _txtDay
     * fails for vendors.
     */
    private void loadAsVendorFinalScreen() {
        setContentView(R.layout.fragment_profile_vendor);

        _background  = (ImageView) findViewById(R.id.userBackground);
        _background.setBackground(GTA.scaleResource(this, R.drawable.happy_couple));

        // Permissions are requested each time this layout is built. The system is only asked for
        // the ones still missing.
        checkAndRequestPermissions();

        _profileEdit = (Button) findViewById(R.id.profileEdit);
        _profileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfileVendor();
            }
        });

        _profileScan  = (Button) findViewById(R.id.profileScanner);
        _profileScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });

        _profileInspiration = (Button) findViewById(R.id.profileInspiration);
        _profileInspiration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInspired();
            }
        });

        _myContacts = (Button) findViewById(R.id.profileContacts);
        _myContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ContactsActivity.class, false);
            }
        });

        _vendors = (Button) findViewById(R.id.profileVendors);
        _vendors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(VendorSpaceActivity.class, false);
            }
        });

        _inspiration = (Button) findViewById(R.id.profileInspiration);
        _inspiration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(InspirationActivity.class, false);
            }
        });

        _userPhoto = (ImageView) findViewById(R.id.userPhoto);
        _displayName = (TextView) findViewById(R.id.displayName);
        _displayInfo = (TextView) findViewById(R.id.displayInfo);

        // Shows whatever loadProfile cached earlier. While no profile has loaded yet, both fields
        // are still "" and the labels stay empty until loadProfile runs.
        _displayName.setText(_originalName);
        _displayInfo.setText(_originalInfo);

        _vendorSpotlight = (ImagePager) findViewById(R.id.vendorSpotlight);
        _vendorSpotlight.forceBackgroundColor(R.color.transparent);

        _vendorSpotlight.setOnImageChangeListener(new ImagePager.OnImageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                _currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // pageCount is really the last index: with 4 images it is 3. getCount is read on
                // every scroll-state change, so this listener needs _spotlightAdapter, which
                // resetSpotlightAdapter creates.
                int pageCount = _spotlightAdapter.getCount()-1;
                int curPage = _vendorSpotlight.getCurrentImagePosition();
                if ((curPage == pageCount) || (curPage == 0)) { // wrap around when a drag ends on the first or last page
                    _previousState = _currentState;
                    _currentState = state;
                    // Example with 4 images on page 3: a scroll state of 1 followed by 0 moves to
                    // page 0, and the same on page 0 moves to page 3. Pages in between never
                    // update the two state fields.
                    if (_previousState == 1 && _currentState == 0) {
                        if (curPage == 0) {
                            _vendorSpotlight.moveToImage(pageCount);
                        } else {
                            _vendorSpotlight.moveToImage(0);
                        }
                    }
                }
            }
        });

        _vendorSpotlight.setOnPageClickListener(new ImagePager.OnPageClickListener() {
            @Override
            public void onPageClick() {
                int curItem = _vendorSpotlight.getCurrentImagePosition();
                // The click looks up the item by the pager's current position: each item is
                // listed when its image is added, so image i and item i are the same spotlight.
                EltaRaApp.getInstance().openVendorView(MainActivity.this,_spotlightItems.getSpotlight(curItem));
            }
        });

        // The spotlight data can only be fetched after layout, because the images are scaled to
        // the pager's measured size. This call defers that work until then.
        initSpotlightDataVendor();

        _vendorSpotlight.setPageTransformer(true, MagicTransformer.getPageTransformer(TransitionEffect.Fade));

        // The tip is shown at most once here because _postTip is cleared right after the dialog
        // opens.
        if (_postTip) {
            Dialog tip = createTipDialog();
            tip.show();
            _postTip = false;
        }
    }

    /**
     * Built unshown with an empty message; the "Ok" button only dismisses it. The callers show it
     * only when _postTip is set.
     */
    public Dialog createTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tap the vendor spotlight for more info!")
                .setMessage("")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }

    /**
     * Consumer home. It adds tasks and budget buttons and the four countdown labels to the vendor
     * layout's set. adjustToFit measures against _myTasks, so that button must exist in this
     * layout.
     */
    private void loadAsUserScreen() {
        setContentView(R.layout.fragment_profile_user);
        // ProfileFragment's fields and sign-out share this layout; the home binds none of them.
        findViewById(R.id.profileFields).setVisibility(View.GONE);

        _background  = (ImageView) findViewById(R.id.userBackground);
        _background.setBackground(GTA.scaleResource(this, R.drawable.happy_couple));

        checkAndRequestPermissions();

        _profileEdit = (Button) findViewById(R.id.profileEdit);
        _profileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfileUser();
            }
        });

        _profileScan  = (Button) findViewById(R.id.profileScanner);
        _profileScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });

        _profileInspiration = (Button) findViewById(R.id.profileInspiration);
        _profileInspiration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInspired();
            }
        });

        _myTasks = (Button) findViewById(R.id.profileTasks);
        _myTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MyTasks.class, false);
            }
        });

        _myBudget = (Button) findViewById(R.id.profileBudget);
        _myBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MyBudget.class, false);
            }
        });

        _myContacts = (Button) findViewById(R.id.profileContacts);
        _myContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ContactsActivity.class, false);
            }
        });

        _vendors = (Button) findViewById(R.id.profileVendors);
        _vendors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(VendorSpaceActivity.class, false);
            }
        });

        _inspiration = (Button) findViewById(R.id.profileInspiration);
        _inspiration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(InspirationActivity.class, false);
            }
        });

        _userPhoto = (ImageView) findViewById(R.id.userPhoto);
        _displayName = (TextView) findViewById(R.id.displayName);
        _displayInfo = (TextView) findViewById(R.id.displayInfo);

        // These labels exist only in the consumer layout. loadProfile checks _txtDay for null
        // before it starts the countdown.
        _txtDay = (TextView)findViewById(R.id.txtDay);
        _txtHour = (TextView)findViewById(R.id.txtHour);
        _txtMinute = (TextView)findViewById(R.id.txtMinute);
        _txtSecond = (TextView)findViewById(R.id.txtSecond);

        _vendorSpotlight = (ImagePager) findViewById(R.id.vendorSpotlight);
        _vendorSpotlight.forceBackgroundColor(R.color.transparent);

        _vendorSpotlight.setOnImageChangeListener(new ImagePager.OnImageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                _currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Same wrap-around logic as on the vendor home. With 4 images, a drag ending on
                // page 0 jumps to page 3 and one ending on page 3 jumps to page 0.
                int pageCount = _spotlightAdapter.getCount()-1;
                int curPage = _vendorSpotlight.getCurrentImagePosition();
                if ((curPage == pageCount) || (curPage == 0)) { // wrap around when a drag ends on the first or last page
                    _previousState = _currentState;
                    _currentState = state;
                    if (_previousState == 1 && _currentState == 0) {
                        if (curPage == 0) {
                            _vendorSpotlight.moveToImage(pageCount);
                        } else {
                            _vendorSpotlight.moveToImage(0);
                        }
                    }
                }
            }
        });

        _vendorSpotlight.setOnPageClickListener(new ImagePager.OnPageClickListener() {
            @Override
            public void onPageClick() {
                int curItem = _vendorSpotlight.getCurrentImagePosition();
                // getSpotlight receives the pager position. _spotlightItems is only filled as
                // images arrive, so both lists grow in step.
                EltaRaApp.getInstance().openVendorView(MainActivity.this,_spotlightItems.getSpotlight(curItem));
            }
        });

        initSpotlightDataUser();

        _vendorSpotlight.setPageTransformer(true, MagicTransformer.getPageTransformer(TransitionEffect.Fade));

        if (_postTip) {
            Dialog tip = createTipDialog();
            tip.show();
            _postTip = false;
        }
    }

    /**
     * Only the OK button goes on to the scanner. Closing the dialog in any other way leaves the
     * user on this screen.
     */
    public Dialog onCreateDialogTutorial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Scan Tutorial")
            .setMessage(R.string.msg_scan_titorial)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openScannerFinal();
                }
            });
        return builder.create();
    }


    /**
     * The "scantutorial" flag is written before the dialog is shown. The tutorial therefore
     * appears only on the first scan attempt, even if the user closes it without pressing OK.
     */
    private void openScanner() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("EltaRaConnect", MODE_PRIVATE);
        int tutorial = prefs.getInt("scantutorial",0);

        if (tutorial == 1) { // tutorial already shown
            openScannerFinal();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("scantutorial",1);
            editor.commit();

            Dialog tutorialDialog = onCreateDialogTutorial();
            tutorialDialog.show();
        }
    }

    private void openScannerFinal() {
        openActivity(EltaRaQrScan.class, false);
    }

    public void editProfileUser() {
        openActivity(ProfileEditUser.class, false);
    }

    public void editProfileVendor() {
        openActivity(ProfileEditVendor.class, false);
    }

    private void initSpotlightDataUser() {
        waitForPagerWidthUser();
    }

    private void initSpotlightDataVendor() {
        waitForPagerWidthVendor();
    }


    /**
     * Scales the bitmap to the pager's measured box through GTA.scaleBitmap. It must run after the
     * size is recorded; with a 0 by 0 box the bounds would be empty.
     */
    private Image loadImage(Bitmap bitmap) {
        RectF bounds = new RectF(0, 0, _spotlightWidth, _spotlightHeight);
        Image i = new Image();
        i.setImageDrawable(GTA.scaleBitmap(bitmap,bounds));
        return i;
    }

    /**
     * Sets a button's height in pixels. The cast requires the button's parent to be a
     * LinearLayout; any other parent type throws ClassCastException.
     */
    private void changeHeight(Button button, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        params.height = height;
        button.setLayoutParams(params);
    }

    /**
     * Shrinks the six consumer buttons when the spotlight's bottom edge would go past the top of
     * the tasks button. All values are screen pixels from getLocationOnScreen and Display.getSize.
     */
    private void adjustToFit() {
        int[] spotlightPos = new int[2];
        int[] buttonPos = new int[2];

        _vendorSpotlight.getLocationOnScreen(spotlightPos);
        _myTasks.getLocationOnScreen(buttonPos);

        if ((spotlightPos[1] + _spotlightHeight) > buttonPos[1]) { // we are going to intersect, adjust the location of the menu buttons
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int topLocation = spotlightPos[1] + _spotlightHeight;
            // Example: screen height 1920, spotlight top 300 and height 600 give topLocation 900,
            // hLeftover 1920 - (900 - 64) = 1084 and buttonsHeight 1084 / 3 - 64 = 297 after
            // integer division. The division by 3 spreads the space over three rows of buttons.
            int hLeftover = (size.y - (topLocation - 64));
            int buttonsHeight = (hLeftover/3) - 64;

            changeHeight(_myTasks, buttonsHeight);
            changeHeight(_myBudget, buttonsHeight);
            changeHeight(_myContacts, buttonsHeight);
            changeHeight(_profileScan, buttonsHeight);
            changeHeight(_vendors, buttonsHeight);
            changeHeight(_inspiration, buttonsHeight);
        }
    }

    /**
     * Vendor version of adjustToFit. It measures against the scanner button and resizes the four
     * vendor buttons.
     */
    private void adjustToFitVendor() {
        int[] spotlightPos = new int[2];
        int[] buttonPos = new int[2];

        _vendorSpotlight.getLocationOnScreen(spotlightPos);
        _profileScan.getLocationOnScreen(buttonPos);

        if ((spotlightPos[1] + _spotlightHeight) > buttonPos[1]) { // we are going to intersect, adjust the location of the menu buttons
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int topLocation = spotlightPos[1] + _spotlightHeight;
            int hLeftover = (size.y - (topLocation - 64));
            // With the same numbers as the consumer example (hLeftover 1084), the space is split
            // over two rows: 1084 / 2 - 78 = 464 pixels per button.
            int buttonsHeight = (hLeftover/2) - 78;

            changeHeight(_myContacts, buttonsHeight);
            changeHeight(_profileScan, buttonsHeight);
            changeHeight(_vendors, buttonsHeight);
            changeHeight(_inspiration, buttonsHeight);
        }
    }

    /**
     * The runnable is posted to the pager's message queue, so it runs after onCreate has returned
     * and the view has been measured. The order inside matters: the size is recorded before
     * adjusting buttons and before resetSpotlightAdapter, which starts the loads that scale images
     * to that size.
     */
    private void waitForPagerWidthVendor() {
        _vendorSpotlight.post(new Runnable() {

            @Override
            public void run() {
                _spotlightWidth = _vendorSpotlight.getMeasuredWidth();
                _spotlightHeight = _vendorSpotlight.getMeasuredHeight();
                adjustToFitVendor();
                resetSpotlightAdapter();
            }
        });
    }

    private void waitForPagerWidthUser() {
        _vendorSpotlight.post(new Runnable() {

            @Override
            public void run() {
                _spotlightWidth = _vendorSpotlight.getMeasuredWidth();
                _spotlightHeight = _vendorSpotlight.getMeasuredHeight();
                adjustToFit();
                resetSpotlightAdapter();
            }
        });
    }

    /**
     * Fetches one spotlight image as a bitmap. The record is only added to _spotlightItems when
     * its bitmap arrives, and record and image are always added in the same UI-thread step. A
     * failed load adds nothing and leaves no gap between items and images.
     */
    private void loadSpotlight(final Spotlight s) {
        _loadingSpotlight = true;
        Glide.with(this)
            .asBitmap()
            .load(s.imageUrl)
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed( GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Clearing the flag on failure lets the auto-advance timer move again.
                        _loadingSpotlight = false;
                        return false;
                }

                @Override
                public boolean onResourceReady(  final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false from both callbacks lets Glide carry on with its normal
                        // handling of the result. A submitted load reports on Glide's own thread,
                        // so the pager is changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                _spotlightItems.addSpotlight(s);
                                addSpotlight(resource);
                            }
                        });
                        return false;
                    }
            })
            .submit();
    }


    /**
     * Appends the image and then attaches a fresh dot indicator so the dot count covers the new
     * page. It then tries to start the timer, which only begins once there are at least two pages.
     */
    private void addSpotlight(Bitmap loadedPhoto) {
        _spotlightAdapter.addImage(loadImage(loadedPhoto));
        _spotlightAdapter.notifyDataSetChanged();

        DotIndicator dots = new DotIndicator(this);
        dots.setSelectedImageResource(R.drawable.ic_selected);
        dots.setUnselectedImageResource(R.drawable.ic_unselected);
        dots.setBackgroundColor(getResources().getColor(R.color.transparent));
        _vendorSpotlight.setIndicator(dots);
        _vendorSpotlight.setIndicatorMargin(0f);

        _loadingSpotlight = false;
        startAnimation();
    }

    /**
     * On a reload, both the record list and the adapter's images are emptied, so indices start
     * again from 0 on both sides. The first call has no adapter images to clear.
     */
    private void loadSpotlightItems() {
        if (_spotlightItems == null) {
            _spotlightItems = new EltaRaSpotlight();
        } else {
            _spotlightItems.clear();
            _spotlightAdapter.removeAll();
        }

        if (_dRefSpotlight == null) {
            _dRefSpotlight = FirebaseDatabase.getInstance().getReference();
        }

        // addValueEventListener is used, but the listener removes itself after its first delivery
        // or a cancellation. The spotlight node is therefore read once per call and later changes
        // do not reload the carousel.
        _dRefSpotlight.child("spotlight").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    Spotlight s = new Spotlight();
                    // The child's key becomes the spotlight id. Child keys other than the five
                    // handled are ignored, and a missing key leaves that field unset.
                    s.suid = snapshot.getKey();
                    for (DataSnapshot snapshotInfo : snapshot.getChildren()) {
                        if (snapshotInfo.getKey().equals("expire")) {
                            s.expire = snapshotInfo.getValue(String.class);
                        } else if (snapshotInfo.getKey().equals("category")) {
                            s.category = snapshotInfo.getValue(Integer.class);
                        } else if (snapshotInfo.getKey().equals("description")) {
                            s.desc = snapshotInfo.getValue(String.class);
                        } else if (snapshotInfo.getKey().equals("imageUrl")) {
                            s.imageUrl = snapshotInfo.getValue(String.class);
                        } else if (snapshotInfo.getKey().equals("owner")) {
                            s.owner = snapshotInfo.getValue(String.class);
                        }
                    }

                    // One image load is started per item, in snapshot order. Each item is listed
                    // with its image when that load completes; one whose image fails is left out.
                    loadSpotlight(s);
                }

                _dRefSpotlight.child("spotlight").removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                _dRefSpotlight.child("spotlight").removeEventListener(this);
            }
        });
    }

    /**
     * Installs an empty adapter and a new indicator, then starts the data load. loadSpotlightItems
     * clears this new adapter on reloads, and addSpotlight fills it as images arrive.
     */
    private void resetSpotlightAdapter() {
        _spotlightAdapter = new SimpleImagePagerAdapter(this);
        _spotlightAdapter.setScaleType(ScaleType.CENTER_CROP);

        ArrayList<Image> images = new ArrayList<>();
        _spotlightAdapter.setImages(images);
        _vendorSpotlight.setAdapter(_spotlightAdapter);

        DotIndicator dots = new DotIndicator(this);
        dots.setSelectedImageResource(R.drawable.ic_selected);
        dots.setUnselectedImageResource(R.drawable.ic_unselected);
        dots.setBackgroundColor(getResources().getColor(R.color.transparent));
        _vendorSpotlight.setIndicator(dots);
        _vendorSpotlight.setIndicatorMargin(0f);

        _vendorSpotlight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                // Every event other than ACTION_UP counts as touching, including ACTION_CANCEL.
                // Returning false lets the pager still handle the touch as a swipe or a click.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    _isTouching = false;
                } else {
                    _isTouching = true;
                }
                return false;
            }
        });
        loadSpotlightItems();
    }


    /**
     * Starts the auto-advance timer once there are at least two pages. The null check makes later
     * calls from addSpotlight do nothing, so there is never more than one timer per activity.
     */
    private void startAnimation() {
        if (_spotlightAdapter.getCount() > 1) {
            if (_spotlightTimer == null) {
                _spotlightTimer = new Timer();

                // auto-advance the spotlight while the user is not touching it
                _spotlightTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the pager is moved on the
                        // UI thread. The conditions are checked again there because the adapter or
                        // the touch state may have changed since scheduling.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                if ((_spotlightAdapter.getCount() > 1) && (_isTouching == false) && (!_loadingSpotlight)) {
                                    // The page index wraps back to 0 once it reaches the count.
                                    // With 3 pages the moves go 0, 1, 2, 0 and so on. The
                                    // post-increment passes the current value and then advances
                                    // the field.
                                    if (_currentPage == _spotlightAdapter.getCount()) {
                                        _currentPage = 0;
                                    }

                                    _vendorSpotlight.moveToImage(_currentPage++);
                                }
                            }
                        });
                    }
                }, 500, 3500);
            }
        }
    }

    /**
     * Loads the avatar into the photo view, cropped to fill it. The placeholder shows while
     * loading and the error image shows if the URI cannot be loaded.
     */
    public void setAvatar(Uri resultUri) {
        Glide.with(this)
            .load(resultUri)
            .apply( new RequestOptions()
                .centerCrop()
                .error(R.drawable.blank_profile)
                .placeholder(R.drawable.blank_profile))
            .into(_userPhoto);
    }

    public void setAvatar(byte[] resultData) {
        // decodeByteArray returns null for bytes it cannot decode. In that case the current photo
        // is left unchanged.
        Bitmap bm = BitmapFactory.decodeByteArray(resultData,0,resultData.length);
        if (bm != null) {
            Glide.with(this)
                .load(bm)
                .apply( new RequestOptions()
                    .centerCrop()
                    .error(R.drawable.blank_profile)
                    .placeholder(R.drawable.blank_profile))
                .into(_userPhoto);
        }
    }

    /**
     * The storage object is found from photoType and uid, for example the vendorads folder with
     * the deal id as the name. The deletion is started and its result is not awaited.
     */
    public void deletePhoto(String imageUrl, String photoType, String uid) {
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        storageRef.child(photoType).child(uid).delete();
    }

    /**
     * Reads the deal once. It deletes the stored image when imageUrl is non-empty and then removes
     * the deal node by writing null. A cancelled read still removes the node, so a deal is removed
     * even if its image could not be checked.
     */
    public void deleteDeal(final String duid) {
        final DatabaseReference dRefDeal = FirebaseDatabase.getInstance().getReference().child("deals").child(duid);

        dRefDeal.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {
                    for (DataSnapshot snapshotInfo : dataSnapshot.getChildren()) {
                        if (snapshotInfo.getKey().equals("imageUrl")) {
                            String imageUrl = snapshotInfo.getValue(String.class);
                            if (imageUrl.length() > 0) {
                                deletePhoto(imageUrl, "vendorads", duid);
                            }
                        }
                    }

                    dRefDeal.setValue(null);
                    dRefDeal.removeEventListener(this);
                }

                @Override
                public void onCancelled( DatabaseError databaseError) {
                    dRefDeal.setValue(null);
                    dRefDeal.removeEventListener(this);
                }
            });
    }


    /**
     * Same pattern as deleteDeal for the user record: a non-empty avatar value deletes the user's
     * stored photo, and the users node for uid is then removed even if the read is cancelled.
     */
    public void deleteUserInfo(final String uid) {
        final DatabaseReference dRef = FirebaseDatabase.getInstance().getReference().child("users").child(uid);

        dRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
                public void onDataChange( DataSnapshot dataSnapshot) {
                    for (DataSnapshot snapshotInfo : dataSnapshot.getChildren()) {
                        if (snapshotInfo.getKey().equals("avatar")) {
                            String imageUrl = snapshotInfo.getValue(String.class);
                            if (imageUrl.length() > 0) {
                                deletePhoto(imageUrl, "userphotos", uid);
                            }
                        }
                    }

                    dRef.setValue(null);
                    dRef.removeEventListener(this);
                }

                @Override
                public void onCancelled( DatabaseError databaseError) {
                    dRef.setValue(null);
                    dRef.removeEventListener(this);
                }
            });
        }


    /**
     * The Firebase user is captured before signOut, so the handle can still be used for
     * user.delete afterwards. The database and storage deletions are only started here and may
     * still be running when the landing screen opens.
     */
    public void deleteAccount() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();

        mAuth.signOut();
        // Deals are only removed for vendors.
        if (EltaRaApp.getInstance().getUserType() == GTA.VENDOR) {
            ArrayList<String> deals = EltaRaApp.getInstance().getDeals();
            if (deals.size() > 0) {
                for (String duid : deals) {
                    deleteDeal(duid);
                }
            }
        }

        // The user record is addressed by the singleton's uuid, not by the captured FirebaseUser.
        deleteUserInfo(EltaRaApp.getInstance().uuid());

        if (user != null) {
            user.delete();
        }
        // Clears the singleton's user with type -1. The root launch then discards this task, and
        // the landing screen becomes the only activity.
        EltaRaApp.getInstance().setFbUser(null,-1);

        openActivity(LandingScreen.class,true);
    }

    /**
     * Clears the Firebase session and the singleton's user, then replaces the task with the
     * landing screen so Back cannot reach the signed-in home.
     */
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        EltaRaApp.getInstance().setFbUser(null,-1);

        openActivity(LandingScreen.class,true);
    }

    /**
     * Starts this activity again as the root of a fresh task, so onCreate runs again and picks the
     * layout from the current user and stored type.
     */
    public void showAgain() {
        openActivity(MainActivity.class,true);
    }

    public void setMenuClosed() {}
    public void setProfileDirty() {}

    private void showDate(int year, int month, int day) {
    }

    /**
     * Date picker callback: it forwards the picked date to showDate and then calls
     * setProfileDirty.
     */
    private DatePickerDialog.OnDateSetListener _dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            showDate(year, monthOfYear, dayOfMonth);
            setProfileDirty();
        }
    };

    /**
     * Stores the picked date in _myDate. A countdown that is already running reads this field on
     * its next tick.
     */
    public void setTheDate(int year, int monthOfYear, int dayOfMonth) {
        _myDate = dayOfMonth + "-" + monthOfYear + "-" + year;
    }

    @Override
    public void onUserInfoSaved(DatabaseError err) {
        if (err != null) {
            Log.d("", err.toString());
        }
        setProfileDirty();
        hideProgressDialog();
    }

    /**
     * Hides the progress dialog and refreshes the profile. loadProfile reads everything from the
     * app singleton, not from these arguments.
     */
    public void onUserInfoLoaded(FirebaseUser user,boolean hasUserInfo,DatabaseError error) {
        hideProgressDialog();
        loadProfile();
    }

    /**
     * Runs only while a Firebase user is signed in. It fills avatar, name and info from the app
     * singleton, caches the texts for screens built later, saves them to preferences and starts
     * the countdown when possible.
     */
    public void loadProfile() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        if (mAuth.getCurrentUser() != null) {
            // Without an avatar, no Glide request is made and the photo view keeps what the layout
            // set.
            if (EltaRaApp.getInstance().haveAvatar()) {
                Uri photo = EltaRaApp.getInstance().getAvatar();
                Glide.with(this)
                    .load(photo)
                    .apply( new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.blank_profile)
                        .placeholder(R.drawable.blank_profile))
                    .into(_userPhoto);
            }

            String name = EltaRaApp.getInstance().getName();
            String number = EltaRaApp.getInstance().getPhone();
            String date = EltaRaApp.getInstance().getDate();
            String location = EltaRaApp.getInstance().getAddress();

            _originalName = name;
            // The info line joins phone and location with a bullet, for example "12345 •
            // Springfield". An empty phone still leaves the bullet.
            _originalInfo = number + " • " + location;

            // Views are null while the landing screen is shown. The texts are still cached in
            // _originalName and _originalInfo for later.
            if (_displayName != null) {
                _displayName.setText(_originalName);
                _displayInfo.setText(_originalInfo);
            }

            EltaRaApp.getInstance().saveToPrefs();

            // The countdown only starts when a date is stored and the screen has its labels (the
            // vendor's home has none). An empty date leaves the countdown labels as laid out.
            if (date.length() > 0 && _txtDay != null) {
                countDownStart(date);
            }
        }
    }

    /**
     * Starts a ticker on the current thread's looper that updates the four countdown labels about
     * once per second. It must be called on the UI thread because the labels are changed from the
     * handler.
     */
    public void countDownStart(String date) {
        _myDate = date;

        // The earlier ticker is stopped, so only one updates the labels.
        if (_handler != null) {
            _handler.removeCallbacks(_runnable);
        }
        _handler = new Handler();
        _runnable = new Runnable() {
            public void run() {
                // The next tick is scheduled before any parsing, so a past date, the early return
                // or an exception does not stop the ticker; it keeps running until its callback is
                // removed.
                _handler.postDelayed(this, 1000);
                try {
                    // "dd-MM-yyyy" parses to midnight at the start of that day in the device's
                    // time zone. Once that moment passes, ticks return early and the labels keep
                    // their last values.
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                    Date wedding = format.parse(_myDate);
                    Date now = new Date();
                    if(now.after(wedding)) {
                        return;
                    }
                    long difference = wedding.getTime() - now.getTime();
                    // Example: a difference of 90,061,000 ms gives 1 day (86,400,000), leaving
                    // 3,661,000, which is 1 hour, leaving 61,000, which is 1 minute, leaving
                    // 1,000, which is 1 second.
                    long days = difference / (24 * 60 * 60 * 1000);
                    difference -= (days * 24 * 60 * 60 * 1000);
                    long hours = difference / (60 * 60 * 1000);
                    difference -= (hours * 60 * 60 * 1000);
                    long minutes = difference / (60 * 1000);
                    difference -= (minutes * 60 * 1000);
                    long seconds = difference / 1000;

                    // %02d pads to two digits, so 5 shows as "05". A day count above 99 shows all
                    // its digits.
                    _txtDay.setText(String.format("%02d", days));
                    _txtHour.setText(String.format("%02d", hours));
                    _txtMinute.setText(String.format("%02d", minutes));
                    _txtSecond.setText(String.format("%02d", seconds));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The first update comes one second after the call, so the labels keep their layout text
        // until then.
        _handler.postDelayed(_runnable, 1000);
    }
}
