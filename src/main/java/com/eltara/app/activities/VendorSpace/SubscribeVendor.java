/*
 * Runs the vendor subscription screen on the Play Billing library. The Subscribe button asks for
 * confirmation, and then purchaseSubscription opens a billing connection, queries details for the
 * one product id in _skuList and launches the purchase flow. The result comes back through
 * onPurchasesUpdated, because onCreate registers this activity as the client's purchase listener.
 * A completed purchase goes to reloadMain, which sets the user type through EltaRaApp and restarts
 * at MainActivity in a new task. Billing failures become dialogs through explainError, and
 * _serviceConnected lets purchaseSubscription and onDestroy end a connection that is already open.
 */
package com.eltara.app.activities.VendorSpace;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import com.google.firebase.auth.FirebaseAuth;
import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.activities.MainActivity;
import com.eltara.app.activities.UserOnboarding.TermsAgreement;

import java.util.ArrayList;
import java.util.List;

public class SubscribeVendor extends AppCompatActivity implements PurchasesUpdatedListener {
    private Button _subscribeButton = null;
    private Button _termsButton = null;
    private ImageView _subscribeBackground = null;
    /**
     * Built once in onCreate, but connected again on each purchase attempt, so one client serves
     * every try on this screen.
     */
    private BillingClient _billingClient;
    /**
     * Set to true when a setup callback arrives. It tells purchaseSubscription and onDestroy that
     * endConnection must be called before reconnecting or leaving.
     */
    private boolean _serviceConnected = false;
    /**
     * Product ids queried as subscriptions. Only the first detail returned is offered for
     * purchase.
     */
    List<String> _skuList = new ArrayList<>();
    private FirebaseAuth _auth = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_subscribe);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        _skuList.add("gta_vendor_monthly");
        // The library requires pending purchases to be enabled before build. Passing this as
        // listener routes every purchase result to onPurchasesUpdated.
        _billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        findViewById(R.id.signUpBackground).setBackground(GTA.scaleResource(this, R.drawable.blurred_background));
        findViewById(R.id.subscribeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSubscription();
            }
        });
        findViewById(R.id.termsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewTerms();
            }
        });
        EltaRaApp.getInstance();
        _auth = EltaRaApp.auth();
    }

    private void viewTerms() {
        openActivity(TermsAgreement.class, false);
    }

    /**
     * With clearStack the three flags start the activity in a fresh task that replaces the current
     * one, so Back cannot return to this screen. Without it the activity is pushed on top as
     * usual.
     */
    private void openActivity(Class<?> activityToLaunch, boolean clearStack) {
        Intent _openActivity = new Intent(this, activityToLaunch);
        if (clearStack) {
            _openActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(_openActivity);
    }

    /**
     * A tap only shows the confirmation dialog. No billing connection is opened until the user
     * picks Purchase.
     */
    private void getSubscription() {
        onCreateDialogSingleChoice().show();
    }

    /**
     * Only the positive button starts a purchase. Cancel has an empty handler, so the dialog just
     * closes.
     */
    public Dialog onCreateDialogSingleChoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Purchase a monthly subscription?")
                .setMessage(R.string.msg_vendor_signup)
                .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        purchaseSubscription();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }


    /**
     * A one-button message dialog. OK only dismisses it, so callers use it for notices that need
     * no follow-up.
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
     * Maps a BillingResponseCode to a dialog title. User cancellation and an already-owned item
     * are worded as messages rather than errors. Any code not listed, including OK, falls to the
     * default. For example, ITEM_UNAVAILABLE shows "Billing error: Item unavailable".
     */
    public void explainError(int errorCode) {
        switch (errorCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                onCreateDialogWithTitle("Billing error: Service timed out").show();
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                onCreateDialogWithTitle("Billing error: Service disconnected").show();
                break;
            case BillingClient.BillingResponseCode.ERROR:
                onCreateDialogWithTitle("Billing error: Unknown").show();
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
            case BillingClient.BillingResponseCode.USER_CANCELED:
                onCreateDialogWithTitle("Billing message: Cancelled request").show();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                onCreateDialogWithTitle("Billing message: Item already purchased").show();
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                onCreateDialogWithTitle("Billing error: Item is not owned").show();
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                onCreateDialogWithTitle("Billing error: Service not supported").show();
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onCreateDialogWithTitle("Billing error: Dev error").show();
                break;
            default:
                onCreateDialogWithTitle("Billing error: Unknown Error").show();
        }
    }

    /**
     * The order is: end any earlier connection, start a new one, query the subscription details,
     * then launch the flow. Ending first means each attempt begins with its own startConnection.
     * The purchase outcome does not return here; it arrives at onPurchasesUpdated.
     */
    private void purchaseSubscription() {
        if (_serviceConnected) {
            _serviceConnected = false;
            _billingClient.endConnection();
        }
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // This is set before the response code is checked, so a failed setup also counts
                // as connected and is ended on the next attempt or in onDestroy.
                _serviceConnected = true;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // The ids are queried with the subscription type, matching the monthly product
                    // in _skuList.
                    params.setSkusList(_skuList).setType(BillingClient.SkuType.SUBS);
                    _billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // With one id in _skuList, the first detail returned is that monthly
                            // product.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                            BillingResult responseCode = _billingClient.launchBillingFlow(SubscribeVendor.this, flowParams);
                            int billingResponseCode = responseCode.getResponseCode();
                            // OK here only means the billing screen was launched. Whether the user
                            // paid is reported later to onPurchasesUpdated.
                            if (billingResponseCode != BillingClient.BillingResponseCode.OK) {
                                explainError(billingResponseCode);
                            }
                        }
                    });
                } else {
                    explainError(billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped service is shown as a SERVICE_DISCONNECTED dialog. There is no
                // reconnect here; the next Purchase tap starts a new connection.
                explainError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        });
    }

    /**
     * Consumes the purchase by its token. An OK consume result continues to reloadMain, and any
     * other code is shown through explainError.
     */
    private void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    reloadMain();
                } else {
                    explainError(billingResult.getResponseCode());
                }
            }
        };
        _billingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    reloadMain();
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            accountAlreadyExists();
        } else {
            explainError(billingResult.getResponseCode());
        }
    }

    public void accountAlreadyExists() {
        onCreateDialogWithTitle("Subscription already purchased, please sign in.").show();
    }

    /**
     * Records the user type through EltaRaApp, then opens MainActivity with clearStack so the
     * subscription screen leaves the back stack.
     */
    public void reloadMain() {
        EltaRaApp.getInstance();
        EltaRaApp.setUserType(0, true);
        openActivity(MainActivity.class, true);
    }

    @Override
    public void onDestroy() {
        if (_serviceConnected) {
            _serviceConnected = false;
            _billingClient.endConnection();
        }
        super.onDestroy();
    }
}
