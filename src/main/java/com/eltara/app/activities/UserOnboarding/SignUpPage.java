/*
 * Collects sign-up details, takes a monthly subscription payment for vendors, then creates a
 * Firebase email/password account and opens the main screen. The sign-up button leads to
 * createAccount, which needs a chosen role; a vendor (type 0) is shown a purchase dialog that
 * leads to purchaseSubscription, the billing flow and onPurchasesUpdated, while every other role
 * goes straight to finalCreate. finalCreate checks the form, stores the profile through EltaRaApp
 * and a SharedPreferences entry, then creates the account. The role, category and date pickers
 * write into shared fields (_userType, _userCategory, the date text) that finalCreate reads later.
 */
package com.eltara.app.activities.UserOnboarding;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.activities.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as the billing client's listener in onCreate, so results of the purchase flow arrive
 * in onPurchasesUpdated.
 */
public class SignUpPage extends AppCompatActivity implements PurchasesUpdatedListener
{
	// >> Members:
	// ******
	private BillingClient _billingClient;
	/**
	 * Becomes true in the setup callback whatever response code comes back; purchaseSubscription
	 * and onDestroy use it to end an earlier connection.
	 */
	private boolean       _serviceConnected = false;

	private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private static final String DIALOG_TAG                = "dialog";
	/**
	 * Holds the single subscription product id added in onCreate; the purchase flow launches the
	 * first entry of the details list returned for it.
	 */
	List<String> _skuList = new ArrayList<>();
	
	// >> Members:
	// ******
	private ImageView _signUpBackground = null;
	private Button    _signUpButton     = null,
	                  _termsButton      = null;
	private EditText  _usernameField    = null,
	                  _phoneField       = null,
	                  _emailField       = null,
	                  _passwordField    = null,
	                  _addressField     = null,
	                  _roleField        = null,
	                  _categoryField = null,
	                  _dateField        = null;
	private Button    mButton = null;
	private TextView  mResult = null;
	private TableRow  _dateTableRow     = null,
					  _categoryTableRow = null;
	private ProgressDialog _progressDialog = null;
	private FirebaseAuth   _auth           = null;
	/**
	 * _userType starts at 0, the vendor value, but createAccount refuses to continue until a role
	 * has been picked, and setUserRole then overwrites it. _year, _month and _day hold today's
	 * date (month 0-based) as the picker's start value and are not updated when a date is picked.
	 */
	private int    _userType  = 0,
				   _userCategory = GTA.CATEGORY_NONE,
                   _year      = -1,
	               _month     = -1,
	               _day       = -1;
	private String[] _roles      = null;
	private String[] _categories = null;

	/**
	 * DatePicker months are 0-based, so one is added before display: picking the 7th in the first
	 * month writes text beginning "7-1-".
	 */
	private DatePickerDialog.OnDateSetListener _dateListener =
			new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day)
				{
					showDate(year, month + 1, day);
				}
			};

	// >> Lifecycle Overrides:
	// ******
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing_signup);

		// Touching any of the four layout containers hides the soft keyboard, so tapping outside a
		// field dismisses it.
		setUpTouchListeners();

		_skuList.add("gta_vendor_monthly");

        // Only builds the client; no connection is opened until purchaseSubscription runs.
        _billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar)
		{
			actionBar.hide();
		}

		_dateTableRow = (TableRow)findViewById(R.id.dateFeild);
		_categoryTableRow = (TableRow)findViewById(R.id.categoryFeild);
		_roles      = getResources().getStringArray(R.array.user_roles);
		_categories = getResources().getStringArray(R.array.user_categories);

		_signUpBackground = (ImageView)findViewById(R.id.signUpBackground);
		_signUpBackground.setBackground(GTA.scaleResource(this, R.drawable.blurred_background));

		_signUpButton = (Button)findViewById(R.id.newAccountButton);
		_signUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				createAccount();
			}
		});
		_termsButton = (Button)findViewById(R.id.termsButton);
		_termsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                viewTerms();
            }
        });

		_usernameField = (EditText)findViewById(R.id.userName);
		_phoneField = (EditText)findViewById(R.id.userPhone);
		_emailField = (EditText)findViewById(R.id.userEmail);
		_passwordField = (EditText)findViewById(R.id.userPassword);
		_addressField = (EditText)findViewById(R.id.userAddress);
		_phoneField.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returning false lets the editor still handle the Done action by default after
				// the keyboard is hidden.
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					hideKeyboardFrom();
				}
				return false;
			}
		});

		// The picker opens on today's date because these values are never changed after a date is
		// chosen.
		Calendar c = Calendar.getInstance();
		_year = c.get(Calendar.YEAR);
		_month = c.get(Calendar.MONTH);
		_day = c.get(Calendar.DAY_OF_MONTH);

		_roleField = (EditText)findViewById(R.id.userRole);
		// TYPE_NULL stops the soft keyboard from editing the field, so its text comes only from
		// the role dialog.
		_roleField.setInputType(InputType.TYPE_NULL);
		_roleField.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// The dialog opens on finger-up; returning false lets the view's own touch
				// handling continue, such as taking focus.
				if (MotionEvent.ACTION_UP == motionEvent.getAction())
				{
					getUserRole();
				}

				return false;
			}
		});

		_categoryField = (EditText)findViewById(R.id.userCategory);
		_categoryField.setInputType(InputType.TYPE_NULL);
		_categoryField.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Hides the keyboard on touch-down so it is already gone by the time the dialog
				// opens on touch-up.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					hideKeyboardFrom();
				}
				else if(MotionEvent.ACTION_UP == event.getAction())
				{
					getUserCategory();
				}

				return false;
			}
		});

		_dateField = (EditText)findViewById(R.id.userDate);
		_dateField.setInputType(InputType.TYPE_NULL);
		_dateField.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					hideKeyboardFrom();
				}
				else if(MotionEvent.ACTION_UP == event.getAction())
				{
					new DatePickerDialog(SignUpPage.this,
					                     _dateListener, _year, _month, _day).show();
				}
				return false;
			}
		});

		_auth = EltaRaApp.getInstance().auth();
	}

	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases)
	{
		// Runs finalCreate once for every purchase reported in PURCHASED state; a PENDING purchase
		// in the same list starts nothing here.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
		{
			for (Purchase purchase : purchases)
			{
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
				{
					this.finalCreate();
				}
			}
		}
		else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
		{
			// ITEM_ALREADY_OWNED is handled here before explainError, so the user is told to sign
			// in rather than shown the generic billing message.
			this.accountAlreadyExists();
		}
		else
		{
			explainError(billingResult.getResponseCode());
		}
	}

	/**
	 * Consumes the purchase by its token and, only when consumption reports OK, runs finalCreate;
	 * any other code goes to explainError.
	 */
	private void handlePurchase(Purchase purchases)
	{
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();

		ConsumeResponseListener listener = new ConsumeResponseListener()
		{
			@Override
			public void onConsumeResponse(BillingResult billingResult, String msg)
			{
				Log.d("Billing response", billingResult.toString());

				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
				{
					SignUpPage.this.finalCreate();
				}
				else
				{
					explainError(billingResult.getResponseCode());
				}
			}
		};

		_billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Installs a listener that hides the keyboard on every touch event of the given view and
	 * returns false so children and scrolling still get the touch.
	 */
	private void setUpTouchListener(int layout_id)
	{
		findViewById(layout_id).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				SignUpPage.this.hideKeyboardFrom();
				return false;
			}
		});
	}

	private void setUpTouchListeners()
	{
		setUpTouchListener(R.id.signUpMain);
		setUpTouchListener(R.id.signUpRelative);
		setUpTouchListener(R.id.signUpScroll);
		setUpTouchListener(R.id.signUpTable);
	}

	/**
	 * Hides the keyboard using the focused view's window token; with no focused view a new View is
	 * made so the call still has a view to take a token from.
	 */
	private void hideKeyboardFrom()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		View               view = this.getCurrentFocus();

		if (null == view)
		{
			view = new View(this);
		}

		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void viewTerms()
	{
		openActivity(TermsAgreement.class, false);
	}

	/**
	 * Formats as day-month-year with no zero padding, e.g. day 7 and month 1 give "7-1-" followed
	 * by the year.
	 */
	private void showDate(int year, int month, int day)
	{
		_dateField.setText(new StringBuilder().append(day)
				.append("-").append(month).append("-").append(year));
	}

	// Set the user role
	private void setUserRole(String role, int position)
	{
		_roleField.setText(role);

		if (role.contains("Vendor"))
		{
			_userType = 0;

			_dateTableRow.setVisibility(View.GONE);
			_categoryTableRow.setVisibility(View.VISIBLE);
		}
		else if (role.contains("Bride"))
		{
			_userType = 1;

			_dateTableRow.setVisibility(View.VISIBLE);
			_categoryTableRow.setVisibility(View.GONE);
		}
		else if (role.contains("Groom"))
		{
			_userType = 2;

			_dateTableRow.setVisibility(View.VISIBLE);
			_categoryTableRow.setVisibility(View.GONE);
		}
		else if (role.contains("Family"))
		{
			_userType = 3;

			_dateTableRow.setVisibility(View.VISIBLE);
			_categoryTableRow.setVisibility(View.GONE);
		}
		else
		{
			_userType = -1;
		}
	}

	// Ask user to select their role
	private void getUserRole()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Your Role");
		// No item is preselected (-1); the clicked index points into _roles, which comes from the
		// user_roles resource array.
		builder.setSingleChoiceItems(_roles, -1, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				SignUpPage.this.setUserRole(_roles[item], item);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Set the user category
	private void setUserCategory(String category, int position)
	{
		_categoryField.setText(category);
		// GTA.getCategoryInt turns the label into the int that finalCreate stores for vendors; the
		// list index is not used.
		_userCategory = GTA.getCategoryInt(category);
	}

	// Ask user to select their category
	private void getUserCategory()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Your Category");
		builder.setSingleChoiceItems(_categories, -1, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				SignUpPage.this.setUserCategory(_categories[item], item);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	  >> 'Progress Dialog' Wrapper Methods.
	*/
	public void showProgressDialog()
	{
		if (null == _progressDialog)
		{
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setMessage(getString(R.string.loading));
			_progressDialog.setIndeterminate(true);
		}

		_progressDialog.show();
	}

	public void hideProgressDialog()
	{
		if ((null != _progressDialog) && (_progressDialog.isShowing()))
		{
			_progressDialog.dismiss();
		}
	}

	/**
	 * Checks every required field, not stopping at the first failure, so all empty fields show
	 * "Required." together and filled ones have their error cleared. Address, date and category
	 * are not checked here.
	 */
	private boolean validateForm()
	{
		boolean valid = true;

		String value = _usernameField.getText().toString();

		if (TextUtils.isEmpty(value))
		{
			_usernameField.setError("Required.");
			valid = false;
		}
		else
		{
			_usernameField.setError(null);
		}

		value = _phoneField.getText().toString();

		if (TextUtils.isEmpty(value))
		{
			_phoneField.setError("Required.");
			valid = false;
		}
		else
		{
			_phoneField.setError(null);
		}

		value = _emailField.getText().toString();

		if (TextUtils.isEmpty(value))
		{
			_emailField.setError("Required.");
			valid = false;
		}
		else
		{
			_emailField.setError(null);
		}

		value = _passwordField.getText().toString();

		if (TextUtils.isEmpty(value))
		{
			_passwordField.setError("Required.");
			valid = false;
		}
		else
		{
			_passwordField.setError(null);
		}

		return valid;
	}

	/**
	 * Shown only for vendors; "Purchase" starts purchaseSubscription and "Cancel" just closes the
	 * dialog, leaving no account created.
	 */
	public Dialog onCreateDialogSingleChoice()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Purchase a monthly subscription?")
		       .setMessage(R.string.msg_vendor_signup)
		       .setPositiveButton("Purchase", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int id)
			{
				purchaseSubscription();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int id)
			{}
		});
		return builder.create();
	}

    /**
     * A dialog with only a title and an OK button that just closes it; used for every billing
     * message.
     */
    public Dialog onCreateDialogWithTitle(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        return builder.create();
    }

    /**
     * Turns a billing response code into a titled dialog; any code without its own case, such as
     * an unlisted one, gets the "Unknown Error" title.
     */
    public void explainError(int code) {

	    switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                onCreateDialogWithTitle("Billing error: Service disconnected").show();
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                onCreateDialogWithTitle("Billing error: Service unavailable").show();
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                onCreateDialogWithTitle("Billing error: Billing unavailable").show();
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                onCreateDialogWithTitle("Billing error: Item unavailable").show();
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onCreateDialogWithTitle("Billing error: Dev error").show();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                onCreateDialogWithTitle("Billing message: Cancelled request").show();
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
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                onCreateDialogWithTitle("Billing error: Service timed out").show();
                break;
            default:
                onCreateDialogWithTitle("Billing error: Unknown Error").show();
                break;
        }
    }

	/**
	 * Ends any connection left from an earlier attempt before opening a new one, so each purchase
	 * starts with a fresh setup callback.
	 */
	private void purchaseSubscription()
	{
		if (_serviceConnected) {
			_serviceConnected = false;
			_billingClient.endConnection();
		}

		_billingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
			    _serviceConnected = true;

				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
				{
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
					// Asks for subscription details of the ids in _skuList.
					params.setSkusList(_skuList).setType(BillingClient.SkuType.SUBS);
					_billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
					{
						@Override
						public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList)
						{
							// Launches the flow with the first returned product; the outcome
							// arrives later in onPurchasesUpdated, while an immediate failure code
							// here goes to explainError.
							BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();

							int response = _billingClient.launchBillingFlow(SignUpPage.this, flowParams).getResponseCode();

							if (response != BillingClient.BillingResponseCode.OK)
                            {
                                explainError(response);
                            }
						}
					});
				}
				else
				{
				    explainError(billingResult.getResponseCode());
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
                // A dropped connection is reported with the same dialog as a SERVICE_DISCONNECTED
                // response code.
                explainError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
			}
		});
	}

	private void createAccount()
	{
		// The role is checked before anything else, since _userType only means something after a
		// role is picked.
		if (TextUtils.isEmpty(_roleField.getText()))
		{
			_roleField.setError("Required.");
			return;
		}

		// Type 0 (vendor) must pay first: the dialog path ends in finalCreate through
		// onPurchasesUpdated.
		if (_userType == 0)
		{
			onCreateDialogSingleChoice().show();
		}
		else
		{
			finalCreate();
		}
	}

	public void accountAlreadyExists()
	{
		onCreateDialogWithTitle("Subscription already purchased, please sign in.").show();
	}

	/**
	 * Reads the fields before validation, but stops with no side effects if validateForm fails. It
	 * then stores the profile through EltaRaApp setters, saves the type in SharedPreferences and
	 * asks Firebase to create the account.
	 */
	public void finalCreate()
	{
		final String name = _usernameField.getText().toString();
		final String mailId   = _emailField.getText().toString();
		final String password = _passwordField.getText().toString();

		if (!validateForm())
		{
			return;
		}

		showProgressDialog();

		EltaRaApp.getInstance().setUserName(name, false);
		EltaRaApp.getInstance().setUserEmail(mailId, false);
		EltaRaApp.getInstance().setUserNumber(_phoneField.getText().toString(), false);
		EltaRaApp.getInstance().setUserAddress(_addressField.getText().toString(), false);
		EltaRaApp.getInstance().setUserAvatar("", false);
		EltaRaApp.getInstance().setUserSite("", false);
		EltaRaApp.getInstance().setUserHeader("", false);
		// Vendors store their chosen category and an empty date; other roles store no category and
		// whatever text the date field holds, which may be empty.
		if (_userType == 0)
		{
			EltaRaApp.getInstance().setUserCategory(_userCategory, false);
			EltaRaApp.getInstance().setUserDate("", false);
		}
		else
		{
			EltaRaApp.getInstance().setUserCategory(GTA.CATEGORY_NONE, false);
			EltaRaApp.getInstance().setUserDate(_dateField.getText().toString(), false);
		}

		EltaRaApp.getInstance().setUserType(_userType, false);
		// commit writes the type synchronously, so it is on disk before the account request
		// starts.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("EltaRaConnect", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("type", _userType);
		editor.commit();

		// First create a Firebase User:
		_auth.createUserWithEmailAndPassword(mailId, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
		{
			@Override
			public void onComplete(@NonNull Task<AuthResult> task)
			{
				// On success the new user's uid is stored; setUserUuid is the only setter here
				// given true rather than false.
				if (task.isSuccessful())
				{
					FirebaseUser user = _auth.getCurrentUser();
					EltaRaApp.getInstance().setFbUser(user);

					EltaRaApp.getInstance().setUserUuid(user.getUid(), true);

					// Clears the task so Back from the main screen does not return to sign-up.
					openActivity(MainActivity.class, true);
				}
				else
				{
					Toast.makeText(SignUpPage.this, "Failed to create account.", Toast.LENGTH_LONG).show();
				}
				// Runs after both success and failure, so the progress dialog closes either way;
				// the failure listener below only adds a toast with the exception's message.
				hideProgressDialog();
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(@NonNull Exception e)
			{
				Toast.makeText(SignUpPage.this, "Failed to create account.\n" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	public void onBillingManagerSetupFinished()
	{
	}

	public boolean isAcquireFragmentShown()
	{
		return false;
	}

	public DialogFragment getDialogFragment()
	{
		return null;
	}
	
	// >> Utility Methods:
	// ******
	private void openActivity(Class<?> toOpen, boolean finish)
	{
		Intent myIntent = new Intent(this, toOpen);
		
		if(finish)
		{
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		
		startActivity(myIntent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy() 
	{
		// Closes the billing connection only if setup had finished, matching the flag set in
		// purchaseSubscription.
		if (_serviceConnected) {
			_serviceConnected = false;
			_billingClient.endConnection();
		}
		
		Log.d("", "Destroying helper.");
		
		super.onDestroy();
	}

	public void showRefreshedUi()
	{
		hideProgressDialog();
	}
}
