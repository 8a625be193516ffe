/*
 * Robolectric tests of the contact screens: the contacts list and fragment, the consumer and
 * vendor cards, the QR scan screen and the contact card built from intent extras. Each test stores
 * profiles under users/<uid> in the Firebase database, signs a user in with chosen contacts
 * through signIn or signInMain, and starts the screen. It then idles the main looper so database
 * callbacks land before it checks views, started intents and stored contacts. Removals go through
 * confirm, which presses the positive button of the latest dialog. Photos are one-colour PNG
 * files, and assertPhoto polls for them because the image can arrive later than the other views.
 */
package com.eltara.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.eltara.app.EltaRaApp;
import com.eltara.app.EltaRaTestCase;
import com.eltara.app.R;
import com.eltara.app.activities.ConsumerActivities.ConsumerView;
import com.eltara.app.activities.ConsumerActivities.ContactsActivity;
import com.eltara.app.activities.VendorActivities.DealViewer;
import com.eltara.app.activities.VendorSpace.VendorView;
import com.eltara.app.data.EltaRaUser;
import com.eltara.app.fragments.ContactsFragment;
import com.eltara.app.qrcode.QREncryption;
import com.eltara.app.widgets.ContactViewHolder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest extends EltaRaTestCase {
    /**
     * Distinctive colour written into every test photo; showsPhoto compares the centre pixel
     * against it, so any other image fails.
     */
    private static final int PHOTO_COLOR = Color.rgb(200, 30, 120);

    /**
     * Full list flow: sorting, photo, opening a card for a result, removal from inside the card,
     * and the list reloading once that result comes back.
     */
    @Test
    public void contactsListSortedNamedOpensCardsAndFollowsRemoval() throws Exception {
        // The save order and the uids differ from the alphabetical order of display names, so the
        // expected rows prove the list sorts by name. Type 0 opens VendorView and type 1
        // ConsumerView, as the taps below show.
        save(user("bob", 0, "Bob's Cakes", "bob@cakes.ca", "4165550100"));
        save(user("Zed", 1, "Zed", "zed@mail.ca", ""));
        EltaRaUser amy = user("amy", 1, "Amy Lee", "amy@mail.ca", "");
        amy.avatar = photo();
        save(amy);
        // signInMain clears the cached contacts, so the list is loaded from the stored profile.
        MainActivity main = signInMain(1, "bob", "Zed", "amy");
        main.findViewById(R.id.profileContacts).performClick();
        // The contacts button only records a started intent under Robolectric, so the test builds
        // the activity from that intent itself.
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, nextStarted(main)).setup().get();
        idle();
        RecyclerView list = contacts.findViewById(R.id.rv_contact_list);
        assertEquals(Arrays.asList("Amy Lee", "Bob's Cakes", "Zed"), rowNames(list));
        assertPhoto((ImageView) list.getChildAt(0).findViewById(R.id.rounded_iv_profile));

        // Two taps in a row: only the first may start a card, which the null check on the next
        // started activity confirms.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        idle();
        Intent card = nextStarted(contacts);
        assertEquals(ConsumerView.class.getName(), card.getComponent().getClassName());
        // The card is started for a result with RC_LOAD_CONTACTVIEW, which is how the list later
        // learns of a removal.
        assertEquals(EltaRaApp.RC_LOAD_CONTACTVIEW, shadowOf(contacts).getNextStartedActivityForResult().requestCode);
        assertEquals("amy", card.getStringExtra(ConsumerView.USER_INFO));
        assertNull(nextStarted(contacts));
        ConsumerView consumer = Robolectric.buildActivity(ConsumerView.class, card).setup().get();
        idle();
        consumer.findViewById(R.id.userDelete).performClick();
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(consumer).getResultCode());
        assertTrue(consumer.isFinishing());
        // Robolectric does not route the finished card's result back by itself, so it is handed to
        // the list with the same intent.
        shadowOf(contacts).receiveResult(card, Activity.RESULT_OK, null);
        idle();
        // The same RecyclerView instance now shows two rows, so the list reloads in place after
        // the result.
        assertEquals(Arrays.asList("Bob's Cakes", "Zed"), rowNames(list));

        // After the removal, row 0 is the vendor, whose tap opens VendorView keyed by VENDOR_INFO
        // instead of ConsumerView.
        list.getChildAt(0).performClick();
        idle();
        Intent vendor = nextStarted(contacts);
        assertEquals(VendorView.class.getName(), vendor.getComponent().getClassName());
        assertEquals("bob", vendor.getStringExtra(VendorView.VENDOR_INFO));
        contacts.findViewById(R.id.contact_add).performClick();
        assertEquals(EltaRaQrScan.class.getName(), nextStarted(contacts).getComponent().getClassName());
    }

    @Test
    public void contactsFragmentListsNamesAndAddOpensScanner() {
        save(user("amy", 1, "Amy Lee", "amy@mail.ca", ""));
        MainActivity main = signInMain(1, "amy");
        // commitNow attaches the fragment synchronously, so its view exists once the looper is
        // idled.
        ContactsFragment fragment = ContactsFragment.newInstance("", "");
        fragment.setActivity(main);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        assertEquals(Arrays.asList("Amy Lee"), rowNames((RecyclerView) fragment.getView().findViewById(R.id.rv_contact_list)));
        fragment.getView().findViewById(R.id.contact_add).performClick();
        assertEquals(EltaRaQrScan.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void consumerCardShowsProfileDialsMailsAddsAndRemoves() throws Exception {
        EltaRaUser amy = user("amy", 1, "Amy Lee", "amy@mail.ca", "4165551234");
        // The stored date string is expected back unchanged in textDate.
        amy.date = "12-06-2026";
        amy.avatar = photo();
        save(amy);
        // No contacts, so the card starts with Add shown and Delete gone.
        String me = signIn(1);
        // should_close true: removing this contact must finish the card with RESULT_OK.
        ConsumerView card = card(ConsumerView.class, ConsumerView.USER_INFO, "amy", true);
        assertEquals("Amy Lee", text(card, R.id.textUser));
        assertEquals("amy@mail.ca", text(card, R.id.textEmail));
        assertEquals("4165551234", text(card, R.id.textPhone));
        assertEquals("12-06-2026", text(card, R.id.textDate));
        assertPhoto((ImageView) card.findViewById(R.id.userPhoto));
        card.findViewById(R.id.userPhone).performClick();
        // A ten-digit number gains +1 for the dial intent: 4165551234 becomes +14165551234.
        assertEquals("+14165551234", nextStarted(card).getData().getSchemeSpecificPart());
        card.findViewById(R.id.userEmail).performClick();
        Intent mail = nextStarted(card);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("amy@mail.ca", mail.getData().getSchemeSpecificPart());

        assertEquals(View.GONE, card.findViewById(R.id.userDelete).getVisibility());
        card.findViewById(R.id.userAdd).performClick();
        idle();
        // Adding updates both the in-memory contact list and the contacts stored in the signed-in
        // user's profile.
        assertEquals(Arrays.asList("amy"), EltaRaApp.getContacts());
        assertEquals(Arrays.asList("amy"), savedContacts(me));
        assertEquals(View.GONE, card.findViewById(R.id.userAdd).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.userDelete).getVisibility());
        card.findViewById(R.id.userDelete).performClick();
        confirm();
        // After the confirm the stored list is empty and Add is shown again; the card finishes
        // because should_close was true.
        assertEquals(new ArrayList<String>(), savedContacts(me));
        assertEquals(View.VISIBLE, card.findViewById(R.id.userAdd).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertTrue(card.isFinishing());
    }

    @Test
    public void consumerCardKeepsCountryCodesDisablesEmptyActionsAndStaysOpenWithoutShouldClose() {
        // Number forms for the dial intent: one already with +, one of eleven digits starting with
        // 1, and a profile with no email or phone.
        save(user("uk", 1, "Uk", "uk@mail.ca", "+447700900000"));
        save(user("one", 1, "One", "one@mail.ca", "14165551234"));
        save(user("bare", 1, "Bare", "", ""));
        // The signed-in user has the bare profile as a contact, so Delete can act on its card.
        signIn(1, "bare");
        for (String uid : new String[] {"uk", "one"}) {
            ConsumerView card = card(ConsumerView.class, ConsumerView.USER_INFO, uid, false);
            card.findViewById(R.id.userPhone).performClick();
            // An existing + prefix is kept, and 14165551234 only gains the +, giving +14165551234
            // in both cases.
            assertEquals(uid.equals("uk") ? "+447700900000" : "+14165551234", nextStarted(card).getData().getSchemeSpecificPart());
        }
        ConsumerView bare = card(ConsumerView.class, ConsumerView.USER_INFO, "bare", false);
        // Empty phone and email leave their buttons disabled, so no empty intent can start.
        assertFalse(bare.findViewById(R.id.userPhone).isEnabled());
        assertFalse(bare.findViewById(R.id.userEmail).isEnabled());
        // With should_close false the card stays open after removal, even though the contact list
        // becomes empty.
        bare.findViewById(R.id.userDelete).performClick();
        confirm();
        assertTrue(EltaRaApp.getContacts().isEmpty());
        assertFalse(bare.isFinishing());
    }

    @Test
    public void lateProfileRepliesReachNeitherARecycledRowNorAClosedCard() throws Exception {
        // One profile with a photo and one with a null name, so a late reply for the first would
        // show a photo and a non-empty label on the second's row.
        EltaRaUser amy = user("amy", 1, "Amy Lee", "amy@mail.ca", "");
        amy.avatar = photo();
        save(amy);
        save(user("bare", 1, null, "bare@mail.ca", ""));
        List<EltaRaUser> clicked = new ArrayList<>();
        // A row inflated without a parent, and a holder whose click callback records the bound
        // user, with no RecyclerView around them.
        View row = LayoutInflater.from(EltaRaApp.getInstance()).inflate(R.layout.contacts_list_item, null);
        ContactViewHolder holder = new ContactViewHolder(row, clicked::add);
        TextView label = row.findViewById(R.id.tv_label);
        ImageView image = row.findViewById(R.id.rounded_iv_profile);
        holder.bind("amy");
        idle();
        assertPhoto(image);
        // Rebinding to the null-name profile must clear the label to empty text and drop the
        // earlier photo.
        holder.bind("bare");
        idle();
        assertEquals("", label.getText().toString());
        assertFalse(showsPhoto(image.getDrawable()));
        // The click hands over the loaded profile with its uid and an empty, not null, name.
        row.performClick();
        assertEquals("bare", clicked.get(0).uuid);
        assertEquals("", clicked.get(0).name);
        // Two binds before any idle: both replies land after the second bind, and only the latest
        // uid's profile may fill the row.
        holder.bind("amy");
        holder.bind("bare");
        idle();
        assertEquals("", label.getText().toString());

        // Closed before its profile arrives, the card loads nothing into the closed screen.
        Robolectric.buildActivity(ConsumerView.class, new Intent().putExtra(ConsumerView.USER_INFO, "amy")).create().destroy();
        // Draining the looper after destroy delivers the pending profile load to the closed card;
        // the test passes if nothing throws.
        idle();
    }

    @Test
    public void vendorCardShowsProfileActionsAndDeal() throws Exception {
        EltaRaUser bob = user("bob", 0, "Bob's Cakes", "bob@cakes.ca", "4165550100");
        bob.address = "1 Main St";
        bob.site = "https://cakes.ca";
        bob.header = "Cakes for every wedding.";
        bob.avatar = photo();
        // The deal list starts with an empty entry; the deal button must skip it and open deal1.
        bob.deals.addAll(Arrays.asList("", "deal1", "deal2"));
        save(bob);
        String me = signIn(1);
        VendorView card = card(VendorView.class, VendorView.VENDOR_INFO, "bob", true);
        assertEquals("Bob's Cakes", text(card, R.id.textVendor));
        assertEquals("1 Main St", text(card, R.id.textAddress));
        assertEquals("https://cakes.ca", text(card, R.id.textWebsite));
        assertEquals("Cakes for every wedding.", text(card, R.id.textDescription));
        assertEquals("bob@cakes.ca", text(card, R.id.textEmail));
        assertPhoto((ImageView) card.findViewById(R.id.vendorPhoto));
        card.findViewById(R.id.vendorPhone).performClick();
        assertEquals("+14165550100", nextStarted(card).getData().getSchemeSpecificPart());
        card.findViewById(R.id.vendorEmail).performClick();
        assertEquals("bob@cakes.ca", nextStarted(card).getData().getSchemeSpecificPart());
        card.findViewById(R.id.vendorLocation).performClick();
        Intent map = nextStarted(card);
        // The location intent queries the address at coordinates 0,0 and is pinned to a maps
        // package.
        assertEquals("0,0?q=1 Main St", map.getData().getSchemeSpecificPart());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        card.findViewById(R.id.vendorWebsite).performClick();
        Intent site = nextStarted(card);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site intent carries the address unchanged because it already has a scheme.
        assertEquals("https://cakes.ca", site.getData().toString());

        assertEquals(View.VISIBLE, card.findViewById(R.id.theDeal).getVisibility());
        card.findViewById(R.id.theDeal).performClick();
        Intent deal = nextStarted(card);
        assertEquals(DealViewer.class.getName(), deal.getComponent().getClassName());
        assertEquals("deal1", deal.getStringExtra("duid"));

        // Add, then Delete through the confirm dialog: the stored contacts follow each step, and
        // with should_close true the card finishes with RESULT_OK.
        card.findViewById(R.id.vendorAdd).performClick();
        idle();
        assertEquals(Arrays.asList("bob"), savedContacts(me));
        assertEquals(View.VISIBLE, card.findViewById(R.id.vendorDelete).getVisibility());
        card.findViewById(R.id.vendorDelete).performClick();
        confirm();
        assertTrue(EltaRaApp.getContacts().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertTrue(card.isFinishing());
    }

    @Test
    public void vendorWithoutDealOrDetailsHidesDealAndDisablesActions() {
        // Empty email and phone, and no address, site or deals: the deal button must be gone and
        // every action disabled.
        save(user("bob", 0, "Bob's Cakes", "", ""));
        signIn(1);
        VendorView card = card(VendorView.class, VendorView.VENDOR_INFO, "bob", false);
        assertEquals(View.GONE, card.findViewById(R.id.theDeal).getVisibility());
        for (int id : new int[] {R.id.vendorPhone, R.id.vendorEmail, R.id.vendorLocation, R.id.vendorWebsite})
            assertFalse(card.findViewById(id).isEnabled());
    }

    @Test
    public void vendorCardClosedBeforeItsDataArrivesIsLeftAlone() {
        save(user("bob", 0, "Bob's Cakes", "", ""));
        // The profile is saved but no user is signed in, and the card runs its whole lifecycle
        // before any idle. The idle then delivers the profile to a destroyed activity, which must
        // not fail.
        Robolectric.buildActivity(VendorView.class, new Intent().putExtra(VendorView.VENDOR_INFO, "bob"))
            .create().start().resume().pause().stop().destroy();
        idle();
    }

    @Test
    public void qrScanShowsMyCodeAndOpensScannedProfile() throws Exception {
        save(user("amy", 1, "Amy Lee", "amy@mail.ca", ""));
        // Signed in with no contacts, so the scan screen only has the user's own code to show.
        MainActivity main = signInMain(1);
        main.findViewById(R.id.profileScanner).performClick();
        // The scanner button first shows a dialog, which must be confirmed before the scan screen
        // is started.
        confirm();
        EltaRaQrScan scan = Robolectric.buildActivity(EltaRaQrScan.class, nextStarted(main)).setup().get();
        // The drawn code's pixels go to the ZXing reader to prove that the code encodes getMyInfo
        // exactly.
        Bitmap code = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        // The image is the code alone, as drawn; reading it as such never misses its finder patterns,
        // which a search of the whole image does for some payloads.
        assertEquals(EltaRaApp.getMyInfo(), new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // The payload is passed through the app's xorEncryptDecrypt, as a real code would carry
        // it, and must open the consumer card for the uid it names.
        Intent consumer = scanned(scan, QREncryption.xorEncryptDecrypt("1Amy Leeamy"));
        assertEquals(ConsumerView.class.getName(), consumer.getComponent().getClassName());
        assertEquals("amy", consumer.getStringExtra(ConsumerView.USER_INFO));
        ConsumerView card = Robolectric.buildActivity(ConsumerView.class, consumer).setup().get();
        idle();
        // Adding takes effect in the in-memory list at once, before any idle.
        card.findViewById(R.id.userAdd).performClick();
        assertEquals(Arrays.asList("amy"), EltaRaApp.getContacts());
    }

    @Test
    public void qrScanOfUnknownOrCancelledCodeOpensNothing() {
        save(user("amy", 1, "Amy Lee", "amy@mail.ca", ""));
        signIn(1);
        EltaRaQrScan scan = Robolectric.buildActivity(EltaRaQrScan.class).setup().get();
        // A code naming no stored uid opens nothing and shows the error toast.
        assertNull(scanned(scan, QREncryption.xorEncryptDecrypt("1Ghostnobody")));
        assertEquals("This code names no known user.", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared, so the cancelled scan below can be shown to toast nothing.
        ShadowToast.reset();
        scan.findViewById(R.id.scanButton).performClick();
        // A cancelled capture result with no data must neither start an activity nor show a toast.
        shadowOf(scan).receiveResult(nextStarted(scan), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(nextStarted(scan));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactCardFromExtrasActsAndRemoves() throws Exception {
        // This card takes every detail from extras, so no profile is saved; only the signed-in
        // user's contacts matter, for the removal.
        signIn(1, "amy", "bob");
        Intent start = new Intent().putExtra(EltaRaContactActivity.CONTACT_INFO, "amy")
            .putExtra(EltaRaContactActivity.CONTACT_NAME, "Amy Lee").putExtra(EltaRaContactActivity.CONTACT_AVATAR, photo())
            .putExtra(EltaRaContactActivity.CONTACT_NUMBER, "4165551234").putExtra(EltaRaContactActivity.CONTACT_EMAIL, "amy@mail.ca")
            .putExtra(EltaRaContactActivity.CONTACT_ADDRESS, "1 Main St").putExtra(EltaRaContactActivity.CONTACT_WEBSITE, "amy.ca");
        EltaRaContactActivity card = Robolectric.buildActivity(EltaRaContactActivity.class, start).setup().get();
        assertEquals("Amy Lee", text(card, R.id.userName));
        assertEquals("amy@mail.ca", text(card, R.id.userEmail));
        assertEquals("4165551234", text(card, R.id.userPhone));
        assertPhoto((ImageView) card.findViewById(R.id.contactImage));
        card.findViewById(R.id.contact_call).performClick();
        assertEquals("+14165551234", nextStarted(card).getData().getSchemeSpecificPart());
        card.findViewById(R.id.contact_email).performClick();
        assertEquals("amy@mail.ca", nextStarted(card).getData().getSchemeSpecificPart());
        card.findViewById(R.id.contact_address).performClick();
        assertEquals("0,0?q=1 Main St", nextStarted(card).getData().getSchemeSpecificPart());
        card.findViewById(R.id.contact_web).performClick();
        assertEquals("https://amy.ca", nextStarted(card).getData().toString());
        card.findViewById(R.id.contact_remove).performClick();
        confirm();
        // Removing drops only this uid, leaving the other contact, and finishes the card.
        assertEquals(Arrays.asList("bob"), EltaRaApp.getContacts());
        assertTrue(card.isFinishing());
    }

    @Test
    public void contactCardDisablesEmptyActionsAndKeepsASitesScheme() {
        signIn(1, "amy");
        EltaRaContactActivity bare = Robolectric.buildActivity(EltaRaContactActivity.class,
            new Intent().putExtra(EltaRaContactActivity.CONTACT_INFO, "amy")).setup().get();
        for (int id : new int[] {R.id.contact_call, R.id.contact_email, R.id.contact_address, R.id.contact_web})
            assertFalse(bare.findViewById(id).isEnabled());
        // An address that already has either scheme passes through unchanged, and following the
        // link keeps the card open.
        for (String address : new String[] {"https://amy.ca", "http://amy.ca"}) {
            EltaRaContactActivity site = Robolectric.buildActivity(EltaRaContactActivity.class, new Intent()
                .putExtra(EltaRaContactActivity.CONTACT_INFO, "amy").putExtra(EltaRaContactActivity.CONTACT_WEBSITE, address)).setup().get();
            site.findViewById(R.id.contact_web).performClick();
            assertEquals(address, nextStarted(site).getData().toString());
            assertFalse(site.isFinishing());
        }
    }

    /**
     * Builds a profile with only the fields the tests vary; type 0 is a vendor and 1 a consumer.
     */
    private static EltaRaUser user(String uid, int type, String name, String email, String phone) {
        EltaRaUser user = new EltaRaUser();
        user.uuid = uid;
        user.type = type;
        user.name = name;
        user.email = email;
        user.phone = phone;
        return user;
    }

    private static void save(EltaRaUser user) {
        // Stores the whole object under users/uid and idles so that the write completes before the
        // next step reads it.
        FirebaseDatabase.getInstance().getReference("users").child(user.uuid).setValue(user);
        idle();
    }

    /** Registers and stores the signed-in user with these contacts; returns its uid. */
    private static String signIn(int type, String... contacts) {
        // register leaves the user signed in; the profile is then saved under that auth uid with
        // the given contacts.
        EltaRaUser me = user(register("me@mail.ca", "secret1").getUid(), type, "Me", "me@mail.ca", "4165559999");
        me.contacts.addAll(Arrays.asList(contacts));
        save(me);
        // The type goes into the preferences file the app reads, then the app's info load runs and
        // is idled until it finishes.
        EltaRaApp.getInstance().getSharedPreferences("EltaRaConnect", Context.MODE_PRIVATE).edit().putInt("type", type).commit();
        EltaRaApp.loadInfo(null, false);
        idle();
        return me.uuid;
    }

    /** Signs in and starts the launcher, which loads the user's profile, contacts and QR code anew. */
    private static MainActivity signInMain(int type, String... contacts) {
        signIn(type, contacts);
        // Cached contacts are cleared so MainActivity must reload them. Intents started during
        // setup are dropped so that the first nextStarted is the test's own.
        EltaRaApp.clearContacts();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static <T extends Activity> T card(Class<T> type, String key, String uid, boolean close) {
        // should_close decides whether removing the contact finishes the card, as the tests with
        // true and false show.
        T card = Robolectric.buildActivity(type, new Intent().putExtra(key, uid).putExtra("should_close", close)).setup().get();
        idle();
        return card;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> rowNames(RecyclerView list) {
        // Idles first so pending binds settle; only attached child rows are read, which covers the
        // few rows these tests use.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_label)).getText().toString());
        return names;
    }

    private static void confirm() {
        // Handles both AppCompat and framework alert dialogs, presses the positive button, and
        // idles so that the confirmed action's writes finish.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
            : ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        idle();
    }

    private static List<String> savedContacts(String uid) {
        final List<String> saved = new ArrayList<>();
        // Reads the stored contacts once, in order, giving an empty list when the node is absent.
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("contacts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren())
                    saved.add(child.getValue(String.class));
            }
            @Override public void onCancelled(DatabaseError error) { }
        });
        idle();
        return saved;
    }

    /** Delivers text as the scanner's result, as the capture activity returns it; gives what opens then. */
    private static Intent scanned(EltaRaQrScan scan, String text) {
        // Taps scan, checks that the capture activity was started, and feeds back the text under
        // SCAN_RESULT as its result.
        scan.findViewById(R.id.scanButton).performClick();
        Intent capture = nextStarted(scan);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        idle();
        // Null when the scanned text opened nothing.
        return nextStarted(scan);
    }

    /** A small file of one colour, as a stored photo's address. */
    private static String photo() throws Exception {
        // deleteOnExit keeps the temp files from piling up across runs.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        // An 8 by 8 bitmap of PHOTO_COLOR; showsPhoto reads its centre pixel, at 4,4.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void assertPhoto(ImageView view) throws InterruptedException {
        // Up to 300 rounds of a 10 ms sleep plus an idle, about three seconds, for the photo to
        // load before the assert fails.
        for (int i = 0; i < 300 && !showsPhoto(view.getDrawable()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(showsPhoto(view.getDrawable()));
    }

    private static boolean showsPhoto(Drawable drawable) {
        // A null drawable, or any drawable that is not a bitmap, counts as no photo.
        if (!(drawable instanceof BitmapDrawable))
            return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel keeps the photo's colour even when the image is scaled or clipped at
        // its edges.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == PHOTO_COLOR;
    }
}
