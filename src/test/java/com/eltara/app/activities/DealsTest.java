/*
 * Robolectric tests for the deal and vendor screens. Each test seeds the Firebase database through
 * put, putDeal and signIn, then drives a real activity, fragment or view holder. Database
 * callbacks and Glide photo loads finish off the main thread, so the tests wait on them with
 * settle, which sleeps briefly and idles the looper in bounded rounds. Results are read back from
 * the views, from the latest dialog, from the next started intent or from the database, so each
 * assertion checks what a user or the database would actually see.
 */
package com.eltara.app.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.eltara.app.EltaRaApp;
import com.eltara.app.EltaRaTestCase;
import com.eltara.app.GTA;
import com.eltara.app.R;
import com.eltara.app.activities.ConsumerActivities.DealsActivity;
import com.eltara.app.activities.UserOnboarding.TermsAgreement;
import com.eltara.app.activities.VendorActivities.DealEditor;
import com.eltara.app.activities.VendorActivities.DealViewer;
import com.eltara.app.activities.VendorSpace.SubscribeVendor;
import com.eltara.app.activities.VendorSpace.VendorSpaceActivity;
import com.eltara.app.activities.VendorSpace.VendorView;
import com.eltara.app.fragments.DealsFragment;
import com.eltara.app.widgets.DealsViewHolder;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealsTest extends EltaRaTestCase {
    /**
     * Relative path, resolved against the test working directory. It is used both as an avatar or
     * deal image URL for Glide and as the source of upload bytes read with Files.readAllBytes.
     */
    private static final String PHOTO = "src/main/res/drawable/c_cakes.png";

    @Test
    public void vendorListFiltersByCategoryAndOpensVendorView() {
        // Only the two type-0 users with a photo are expected in the list. The one with an empty
        // avatar and the type-1 user are left out.
        put("users/cakes", "type", 0, "category", GTA.CATEGORY_CAKES, "name", "Cake Co", "avatar", PHOTO);
        put("users/bloom", "type", 0, "category", GTA.CATEGORY_FLORISTS, "name", "Bloom", "avatar", PHOTO);
        put("users/nophoto", "type", 0, "category", GTA.CATEGORY_CAKES, "name", "No Photo", "avatar", "");
        put("users/bride", "type", 1, "name", "Bride", "avatar", PHOTO);
        VendorSpaceActivity activity = Robolectric.buildActivity(VendorSpaceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.vendor_list_view);
        assertEquals(Arrays.asList("Bloom", "Cake Co"), texts(list, R.id.vendor_user_name));
        assertEquals(Arrays.asList("Florists", "Cakes"), texts(list, R.id.vendor_category));
        // Row 1 is Cake Co. The check passes once Glide has replaced the blank profile placeholder
        // with the loaded photo.
        assertPhoto(list.getChildAt(1).findViewById(R.id.vendor_user_image), R.drawable.blank_profile);

        chooseCategory(activity, "Cakes");
        assertEquals("Cakes", ((TextView) activity.findViewById(R.id.category)).getText().toString());
        assertEquals(Collections.singletonList("Cake Co"), texts(list, R.id.vendor_user_name));

        // Clicking a row passes the vendor's database key, not its display name, as the VendorView
        // extra.
        list.getChildAt(0).performClick();
        Intent vendor = nextStarted(activity);
        assertEquals(VendorView.class.getName(), vendor.getComponent().getClassName());
        assertEquals("cakes", vendor.getStringExtra(VendorView.VENDOR_INFO));
        // Choosing "All" must bring back every vendor that the earlier filter hid.
        chooseCategory(activity, "All");
        assertEquals(Arrays.asList("Bloom", "Cake Co"), texts(list, R.id.vendor_user_name));
    }

    @Test
    public void everyFilterLabelSelectsItsCategory() {
        String[] labels = EltaRaApp.getInstance().getResources().getStringArray(R.array.user_categories_withall);
        // Label 0 is the "All" entry, and the remaining labels are the selectable categories.
        assertEquals(43, labels.length);
        assertEquals(GTA.CATEGORY_NONE, GTA.getCategoryInt(labels[0]));
        // Labels are offset by one from category numbers. For example, labels[1] must map to
        // category 0, and category 0 must describe itself as labels[1], so the mapping holds in
        // both directions.
        for (int i = 1; i < labels.length; i++) {
            assertEquals(labels[i], i - 1, GTA.getCategoryInt(labels[i]));
            assertEquals(labels[i], GTA.getCategoryDesc(i - 1));
        }
    }

    @Test
    public void dealViewerShowsDealReadOnlyAndAddsItToMyDeals() {
        String uid = signIn(GTA.BRIDE);
        putDeal("d1", "cakes", date(30));
        DealViewer viewer = viewDeal("d1");
        assertEquals("CAKE-d1", ((TextView) viewer.findViewById(R.id.dealCode)).getText().toString());
        assertEquals("Deal d1", ((TextView) viewer.findViewById(R.id.dealDescription)).getText().toString());
        assertEquals("Cake Co", ((TextView) viewer.findViewById(R.id.textVendor)).getText().toString());
        assertPhoto(viewer.findViewById(R.id.dealPhoto), R.drawable.blank_deal);
        // Disabled fields are what make the viewer read-only.
        assertFalse(viewer.findViewById(R.id.dealCode).isEnabled());
        assertFalse(viewer.findViewById(R.id.dealDescription).isEnabled());
        // The latest dialog is the loading dialog, and it must already be closed once the deal has
        // loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The add button is shown because d1 is not yet among the user's saved deals. After the
        // click it hides, and the user's deals list holds exactly d1.
        View add = viewer.findViewById(R.id.addButton);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        idle();
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(Collections.singletonList("d1"), read("users/" + uid + "/deals"));
    }

    @Test
    public void dealViewerOffersNoAddForMyDealAndHidesExpiredDeal() {
        // The user already owns "mine", so the viewer must not offer to add it.
        signIn(GTA.BRIDE, "mine");
        putDeal("mine", "cakes", date(30));
        // date(0) is today. The expected "expired" dialog shows that a deal ending today already
        // counts as expired.
        putDeal("today", "cakes", date(0));
        DealViewer mine = viewDeal("mine");
        assertEquals("CAKE-mine", ((TextView) mine.findViewById(R.id.dealCode)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.addButton).getVisibility());

        DealViewer expired = viewDeal("today");
        assertEquals("This deal has expired", title(ShadowDialog.getLatestDialog()));
        assertLoadingClosed();
        // An expired deal leaves every field blank instead of showing stale data.
        assertEquals("", ((TextView) expired.findViewById(R.id.dealCode)).getText().toString());
        assertEquals("", ((TextView) expired.findViewById(R.id.textVendor)).getText().toString());
        assertEquals(View.GONE, expired.findViewById(R.id.addButton).getVisibility());
    }

    @Test
    public void vendorListTakesACategoryChosenBeforeLoadAndClosesWhileRowsLoad() {
        put("users/cakes", "type", 0, "category", GTA.CATEGORY_CAKES, "name", "Cake Co", "avatar", PHOTO);
        put("users/bloom", "type", 0, "category", GTA.CATEGORY_FLORISTS, "name", "Bloom", "avatar", PHOTO);
        // Unlike setup(), this path stops at resume and never calls visible(). The category is
        // chosen while the vendor rows may still be loading.
        ActivityController<VendorSpaceActivity> screen = Robolectric.buildActivity(VendorSpaceActivity.class).create().start().resume();
        chooseCategory(screen.get(), "Cakes");
        RecyclerView list = screen.get().findViewById(R.id.vendor_list_view);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The screen is destroyed while row photos and names are still loading. The settle
        // afterwards runs those late callbacks, and the test passes only if none of them throws.
        screen.pause().stop().destroy();
        settle();
    }

    @Test
    public void recycledDealRowShowsOnlyItsNewDeal() {
        put("users/cakes", "type", 0, "name", "Cake Co");
        put("users/bloom", "type", 0, "name", "Bloom");
        put("deals/d1", "desc", "Deal d1", "owner", "cakes");
        put("deals/d2", "desc", "Deal d2", "owner", "bloom");
        // The row is inflated without a parent, so it is bound directly the way an adapter would
        // bind a recycled holder.
        DealsViewHolder row = new DealsViewHolder(LayoutInflater.from(EltaRaApp.getInstance()).inflate(R.layout.contacts_list_item, null));
        TextView label = row.itemView.findViewById(R.id.tv_label);
        // Binding d2 right after d1 simulates recycling. Only d2's owner may reach the label, and
        // later edits to d1 must not overwrite it.
        row.bind("d1");
        row.bind("d2");
        idle();
        assertEquals("Bloom", label.getText().toString());
        put("deals/d1", "desc", "Deal d1 changed", "owner", "cakes");
        idle();
        assertEquals("Bloom", label.getText().toString());

        row.bind("d1");
        // runOneTask runs a single main-looper task between the two binds. This interleaves the
        // callbacks so that d1's late answer could arrive after d2 was bound, and the label must
        // still never show Cake Co.
        shadowOf(Looper.getMainLooper()).runOneTask();
        row.bind("d2");
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotEquals("Cake Co", label.getText().toString());
        idle();
        assertEquals("Bloom", label.getText().toString());
    }

    @Test
    public void myDealsListsSavedDealsOrClosesOnNoDealsYet() {
        // A fresh user has no saved deals, so DealsActivity shows "No Deals Yet", and its negative
        // button finishes the screen.
        signIn(GTA.BRIDE);
        DealsActivity empty = Robolectric.buildActivity(DealsActivity.class).setup().get();
        // This is the framework AlertDialog, not the AppCompat one, so the title is read through
        // its shadow instead of the title helper.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Deals Yet", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(empty.isFinishing());

        putDeal("d1", "cakes", date(30));
        // After d1 is added through EltaRaApp.addDeal, the list shows one row labeled with the
        // deal owner's name.
        EltaRaApp.addDeal("d1", true);
        DealsActivity deals = Robolectric.buildActivity(DealsActivity.class).setup().get();
        assertEquals(Collections.singletonList("Cake Co"), texts(deals.findViewById(R.id.rv_vendor_list), R.id.tv_label));
    }

    @Test
    public void dealBrowserListsUnexpiredDealsNotYetMineAndOpensViewer() {
        signIn(GTA.BRIDE, "mine");
        put("users/bloom", "type", 0, "name", "Bloom");
        putDeal("mine", "cakes", date(30));
        putDeal("new", "bloom", date(30));
        putDeal("old", "cakes", date(-1));
        // The fragment is hosted in a plain FragmentActivity. commitNow attaches it synchronously,
        // so its views exist before the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DealsFragment.newInstance(null, null)).commitNow();
        RecyclerView list = host.findViewById(R.id.rv_vendor_list);
        // Only "new" is listed. "mine" is already saved, and "old" expired yesterday.
        assertEquals(Collections.singletonList("Bloom"), texts(list, R.id.tv_label));
        assertPhoto(list.getChildAt(0).findViewById(R.id.rounded_iv_profile), R.drawable.blank_profile);

        list.getChildAt(0).performClick();
        Intent viewer = nextStarted(host);
        assertEquals(DealViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer is opened with the deal key under the "duid" extra.
        assertEquals("new", viewer.getStringExtra("duid"));
    }

    @Test
    public void dealEditorShowsVendorsFirstDealButRefusesPhotoAndSaveUnpurchased() {
        // The vendor owns two deals, and the editor is expected to open the first one listed, d1.
        String uid = signIn(GTA.VENDOR, "d1", "d2");
        putDeal("d1", uid, date(30));
        putDeal("d2", uid, date(30));
        DealEditor editor = Robolectric.buildActivity(DealEditor.class).setup().get();
        settle();
        assertEquals("CAKE-d1", ((TextView) editor.findViewById(R.id.dealCode)).getText().toString());
        assertEquals("Deal d1", ((TextView) editor.findViewById(R.id.dealDescription)).getText().toString());
        assertPhoto(editor.findViewById(R.id.dealPhoto), R.drawable.blank_deal);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The whole deals node is snapshotted before the clicks. Equality afterwards proves that
        // neither the photo click nor save wrote anything for an unpurchased vendor.
        Object stored = read("deals");
        editor.findViewById(R.id.dealPhoto).performClick();
        editor.findViewById(R.id.saveButton).performClick();
        idle();
        assertNull(nextStarted(editor));
        assertEquals(stored, read("deals"));
    }

    @Test
    public void dealEditorStartsNewDealForVendorWithNone() {
        // A vendor with no deals gets a blank editor. Saving empty fields must create neither a
        // deal nor a saved-deals entry.
        String uid = signIn(GTA.VENDOR);
        DealEditor editor = Robolectric.buildActivity(DealEditor.class).setup().get();
        settle();
        assertEquals("", ((TextView) editor.findViewById(R.id.dealCode)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        editor.findViewById(R.id.saveButton).performClick();
        idle();
        assertNull(read("deals"));
        assertNull(read("users/" + uid + "/deals"));
    }

    @Test
    public void dealEditorShowsTheUploadItStartsWithAndClosesLoadingForAnExpiredDeal() throws Exception {
        String uid = signIn(GTA.VENDOR, "old");
        putDeal("old", uid, date(-1));
        // The editor starts with a download URL and file bytes in its extras, as an upload
        // hand-off would supply them.
        DealEditor editor = Robolectric.buildActivity(DealEditor.class, new Intent()
                .putExtra("extra_download_url", Uri.parse("file:///deal.jpg"))
                .putExtra("extra_file_bytes", Files.readAllBytes(Paths.get(PHOTO)))).setup().get();
        settle();
        // The vendor's only deal expired yesterday, so the fields stay blank, while the photo
        // still shows the supplied upload instead of the blank placeholder.
        assertEquals("", ((TextView) editor.findViewById(R.id.dealCode)).getText().toString());
        assertLoadingClosed();
        assertPhoto(editor.findViewById(R.id.dealPhoto), R.drawable.blank_deal);
    }

    @Test
    public void dealScreensClosedBeforeTheDealArrivesAreLeftAlone() throws Exception {
        String uid = signIn(GTA.VENDOR, "d1");
        putDeal("d1", uid, date(30));
        // Both screens are destroyed before the database can answer. The late "upload_completed"
        // broadcast to the destroyed editor must not reopen or leave a loading dialog.
        Robolectric.buildActivity(DealViewer.class, new Intent().putExtra(DealViewer.EXTRA_DUID, "d1"))
                .create().start().resume().pause().stop().destroy();
        DealEditor editor = Robolectric.buildActivity(DealEditor.class).create().start().resume().pause().stop().destroy().get();
        LocalBroadcastManager.getInstance(editor).sendBroadcast(new Intent("upload_completed")
                .putExtra("extra_file_bytes", Files.readAllBytes(Paths.get(PHOTO))));
        settle();
        assertLoadingClosed();
    }

    @Test
    public void subscriptionIsRefusedWithoutStoreAndTermsOpen() {
        String uid = signIn(GTA.BRIDE);
        // The Play billing service is not available under Robolectric, so the purchase flow must
        // end in the billing error dialog.
        SubscribeVendor subscribe = Robolectric.buildActivity(SubscribeVendor.class).setup().get();
        subscribe.findViewById(R.id.subscribeButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settle up to 20 times, until a dialog other than the confirmation replaces it.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == ask; i++) settle();
        assertEquals("Billing error: Billing unavailable", title(ShadowDialog.getLatestDialog()));
        // A refused purchase must leave the user's type unchanged and start no screen.
        assertEquals(GTA.BRIDE, ((Number) read("users/" + uid + "/type")).intValue());
        assertNull(nextStarted(subscribe));

        subscribe.findViewById(R.id.termsButton).performClick();
        assertEquals(TermsAgreement.class.getName(), nextStarted(subscribe).getComponent().getClassName());
    }

    @Test
    public void purchaseMakesUserVendorOnlyWhenPurchased() throws Exception {
        String uid = signIn(GTA.BRIDE);
        SubscribeVendor subscribe = Robolectric.buildActivity(SubscribeVendor.class).setup().get();
        // Purchase state 4 is pending, so this OK result must not promote the user.
        subscribe.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(4)));
        subscribe.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("Subscription already purchased, please sign in.", title(ShadowDialog.getLatestDialog()));
        subscribe.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals("Billing message: Cancelled request", title(ShadowDialog.getLatestDialog()));
        idle();
        assertNull(nextStarted(subscribe));
        assertEquals(GTA.BRIDE, ((Number) read("users/" + uid + "/type")).intValue());

        // Only a completed purchase with state 0 turns the user into a vendor. It then restarts
        // MainActivity with FLAG_ACTIVITY_CLEAR_TASK, which clears the back stack.
        subscribe.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(0)));
        idle();
        assertEquals(GTA.VENDOR, ((Number) read("users/" + uid + "/type")).intValue());
        Intent main = nextStarted(subscribe);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A purchase as the store would report it: state 0 is purchased, 4 pending. */
    private static Purchase purchase(int state) throws Exception {
        // Builds the store's JSON with the app's product id, the given state and a token. The
        // signature is not checked here.
        return new Purchase("{\"productId\":\"" + GTA.GTA_SKU + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\"}", "signature");
    }

    private static String title(Dialog dialog) {
        // Reads the AppCompat title view, so this only works for androidx AlertDialogs.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Signs a new user in with a record of the given type and saved deals, loaded as the app loads it. */
    private static String signIn(int type, String... deals) {
        // Registers a new account, then writes its user record with the given type and saved-deal
        // keys before loading the app's user info.
        String uid = register("me@example.com", "secret12").getUid();
        put("users/" + uid, "uuid", uid, "email", "me@example.com", "name", "Me", "type", type,
                "deals", Arrays.asList(deals));
        EltaRaApp.loadInfo(null, false);
        idle();
        return uid;
    }

    private static void putDeal(String duid, String owner, String expire) {
        // Every deal also rewrites users/cakes as vendor "Cake Co", so a screen can resolve a
        // vendor name for deals owned by "cakes".
        put("users/cakes", "type", 0, "name", "Cake Co");
        // Fields derive from the key. For example, "d1" gives code "CAKE-d1" and description "Deal
        // d1".
        put("deals/" + duid, "code", "CAKE-" + duid, "desc", "Deal " + duid, "expire", expire,
                "imageUrl", PHOTO, "owner", owner);
    }

    private static void put(String path, Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        // setValue replaces the whole node at the path, so calling put again on the same path
        // drops keys that are not passed again.
        FirebaseDatabase.getInstance().getReference(path).setValue(map);
    }

    /** Expiry date in dd-MM-yyyy, days from today. */
    private static String date(int days) {
        Calendar calendar = Calendar.getInstance();
        // Uses the default time zone. For example, days -1 gives yesterday and days 0 gives today,
        // in the dd-MM-yyyy form the app stores.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    }

    private static DealViewer viewDeal(String duid) {
        DealViewer viewer = Robolectric.buildActivity(DealViewer.class,
                new Intent().putExtra(DealViewer.EXTRA_DUID, duid)).setup().get();
        // setup() alone returns before the deal arrives from the database, so callers get a viewer
        // that has already loaded.
        settle();
        return viewer;
    }

    private static void chooseCategory(VendorSpaceActivity activity, String label) {
        // Opens the filter dialog and checks that it offers exactly the resource list of labels
        // before picking one.
        activity.findViewById(R.id.filterButton).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) labels.add(choices.getAdapter().getItem(i).toString());
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.user_categories_withall)), labels);
        // An unknown label gives -1, which then fails in getView rather than silently selecting
        // nothing.
        int position = labels.indexOf(label);
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        idle();
    }

    /** Lays the list out, lets its rows load, and gives the text of the view with this id in each row. */
    private static List<String> texts(RecyclerView list, int id) {
        // RecyclerView creates child views only after layout. The fixed 1080x1920 size decides how
        // many rows exist, and only those visible rows are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        settle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** Waits a bounded time for Glide to replace the placeholder with the loaded photo. */
    private static void assertPhoto(ImageView photo, int placeholder) {
        // Allows up to 20 settles, each sleeping at least 300 ms, so the wait is capped at about
        // six seconds before the final check fails.
        for (int i = 0; i < 20 && shadowOf(photo.getDrawable()).getCreatedFromResId() == placeholder; i++) settle();
        assertNotEquals(placeholder, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    private static void assertLoadingClosed() {
        // Checks only progress dialogs, and passes when none has been shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog) assertFalse(dialog.isShowing());
    }

    /** Lets the database callbacks and Glide's background loads finish. */
    private static void settle() {
        // Thirty rounds of a 10 ms sleep plus a looper idle. This gives background threads time to
        // post results, which the idle then runs on the main thread.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of continuing with unfinished
                // callbacks.
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
