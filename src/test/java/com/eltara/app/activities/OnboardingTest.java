/*
 * Robolectric tests of the flows around signing in and out: the landing pager, sign-up and login
 * pages, password reset, terms, sign-out, account deletion, the older sign-up and sign-in screens,
 * the verify screens and the welcome page. Most tests seed a user through `account`, which writes
 * a profile under users/<uid>, saves the type in the EltaRaConnect preferences and can leave the
 * user signed out. Tests then fill forms with `setText`, `touch` and `pick`, call `idle`, and
 * check the outcome in the database via `read`, in FirebaseAuth, in toasts, in dialogs and in the
 * next started intent. Type 1 marks a couple (the Bride and Groom roles) and type 0 a vendor.
 */
package com.eltara.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltara.app.EltaRaApp;
import com.eltara.app.EltaRaTestCase;
import com.eltara.app.GTA;
import com.eltara.app.R;
import com.eltara.app.activities.ConsumerActivities.ProfileEditUser;
import com.eltara.app.activities.UserOnboarding.LandingScreen;
import com.eltara.app.activities.UserOnboarding.LoginPage;
import com.eltara.app.activities.UserOnboarding.SignUpPage;
import com.eltara.app.activities.UserOnboarding.TermsAgreement;
import com.eltara.app.activities.UserOnboarding.WelcomePage;
import com.eltara.app.activities.VendorActivities.ProfileEditVendor;
import com.eltara.app.activities.VendorSpace.SubscribeVendor;
import com.eltara.app.activities.signup.SignInActivity;
import com.eltara.app.activities.signup.SignUpEmailActivity;
import com.eltara.app.activities.signup.SignUpFacebookActivity;
import com.eltara.app.activities.signup.SignUpGoogleActivity;
import com.eltara.app.activities.signup.VerifyAccountActivity;
import com.eltara.app.activities.signup.VerifyUserInfoActivity;
import com.eltara.app.widgets.imagepager.ImagePager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends EltaRaTestCase {
    @Test
    public void launcherSignedOutShowsLandingPager() {
        // With nobody signed in, the launcher activity shows the same landing pager as
        // LandingScreen, so both get the same checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
        for (Activity activity : new Activity[] {main, landing}) {
            ImagePager pager = activity.findViewById(R.id.image_pager);
            TextView description = activity.findViewById(R.id.landingDescription);
            String[] texts = {activity.getString(R.string.landing_page_one), activity.getString(R.string.landing_page_two),
                activity.getString(R.string.landing_page_three)};
            // Pages are visited from the last down to the first, so every step moves the pager
            // away from its current page. Each time the description must match that page's string.
            for (int page = 2; page >= 0; page--) {
                pager.moveToImage(page);
                idle();
                assertEquals(page, pager.getCurrentImagePosition());
                assertEquals(texts[page], description.getText().toString());
            }

            activity.findViewById(R.id.newAccountButton).performClick();
            assertEquals(SignUpPage.class.getName(), nextStarted(activity).getComponent().getClassName());
            activity.findViewById(R.id.oldAccountButton).performClick();
            assertEquals(LoginPage.class.getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    public void signUpCoupleCreatesAccountAndOpensHome() {
        SignUpPage page = Robolectric.buildActivity(SignUpPage.class).setup().get();
        fill(page, "Ana", "5551234567", "ana@example.com", "secret1", "1 Main St");
        // Choosing Bride makes this a couple account, stored as type 1.
        chooseRole(page, "Bride");
        touch(page.findViewById(R.id.userDate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June and the field shows 7-6-2031 in d-M-yyyy
        // form.
        picker.updateDate(2031, 5, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("7-6-2031", text(page, R.id.userDate));

        page.findViewById(R.id.newAccountButton).performClick();
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<?, ?> stored = (Map<?, ?>) read("users/" + user.getUid());
        // The type is compared as a long because the database returns whole numbers as Long.
        assertEquals(Arrays.asList("Ana", "5551234567", "ana@example.com", "1 Main St", "7-6-2031", 1L, user.getUid()),
            Arrays.asList(stored.get("name"), stored.get("phone"), stored.get("email"), stored.get("address"),
                stored.get("date"), ((Number) stored.get("type")).longValue(), stored.get("uuid")));
        assertEquals(1, page.getSharedPreferences("EltaRaConnect", 0).getInt("type", -1));

        Intent next = nextStarted(page);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Home is built from the intent sign-up started, and the visible tasks button confirms it
        // is the couple layout.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertEquals("Ana", text(home, R.id.displayName));
        assertTrue(home.findViewById(R.id.profileTasks).isShown());
    }

    @Test
    public void signUpRequiresEveryFieldAndRefusesATakenEmail() {
        register("taken@example.com", "first1");
        // The taken address is registered first and then signed out, so the page starts with no
        // current user.
        FirebaseAuth.getInstance().signOut();
        SignUpPage page = Robolectric.buildActivity(SignUpPage.class).setup().get();
        page.findViewById(R.id.newAccountButton).performClick();
        // With no role chosen, only the role field is flagged and no dialog opens, so the other
        // fields are not checked yet.
        assertRequired(page, R.id.userRole);
        assertNull(ShadowDialog.getLatestDialog());
        chooseRole(page, "Groom");
        page.findViewById(R.id.newAccountButton).performClick();
        idle();
        // Once a role is set, name, phone, email and password are each required; address is not,
        // which is why the later attempt leaves it empty.
        assertRequired(page, R.id.userName, R.id.userPhone, R.id.userEmail, R.id.userPassword);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        fill(page, "Ben", "5550000000", "taken@example.com", "other2", "");
        page.findViewById(R.id.newAccountButton).performClick();
        idle();
        // A taken email is reported through a toast and leaves the user signed out on the same
        // page.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to create account."));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted(page));
    }

    @Test
    public void signUpRoleSwitchesRowsAndCategoriesMapBack() {
        SignUpPage page = Robolectric.buildActivity(SignUpPage.class).setup().get();
        String[] roles = page.getResources().getStringArray(R.array.user_roles);
        for (String role : new String[] {"Bride", "Groom", "Family", "Vendor"})
            assertTrue(role, Arrays.toString(roles).contains(role));
        chooseRole(page, "Family");
        // Family keeps the date row and hides the category row, and Vendor does the reverse.
        assertEquals(View.VISIBLE, page.findViewById(R.id.dateFeild).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.categoryFeild).getVisibility());
        chooseRole(page, "Vendor");
        assertEquals(View.GONE, page.findViewById(R.id.dateFeild).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.categoryFeild).getVisibility());

        String[] categories = page.getResources().getStringArray(R.array.user_categories);
        // There are 42 categories. `GTA` must map each index to its description and each
        // description back to its index, in the same order as the array.
        assertEquals(42, categories.length);
        for (int i = 0; i < categories.length; i++) {
            assertEquals(categories[i], GTA.getCategoryDesc(i));
            assertEquals(categories[i], i, GTA.getCategoryInt(categories[i]));
        }
        touch(page.findViewById(R.id.userCategory));
        // Picking item 21 from the category dialog must fill the field with the 21st description.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 21);
        assertEquals(categories[21], text(page, R.id.userCategory));
    }

    @Test
    public void signUpVendorIsRefusedByBillingAndNoAccountIsMade() {
        SignUpPage page = Robolectric.buildActivity(SignUpPage.class).setup().get();
        fill(page, "Flora", "5559876543", "flora@example.com", "bloom1", "2 Rose Rd");
        chooseRole(page, "Vendor");
        page.findViewById(R.id.newAccountButton).performClick();
        // Choosing Vendor puts a subscription offer in front of account creation.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Purchase a monthly subscription?", title(offer));
        // Accepting the offer reaches billing, which refuses in the test environment. The refusal
        // dialog stays open, and no auth user and no users node are created.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertEquals("Billing error: Billing unavailable", title(refusal));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read("users"));
        assertNull(nextStarted(page));
    }

    @Test
    public void termsOpenFromSignUpAndSubscribe() throws Exception {
        // The terms button on both sign-up and subscription pages must start TermsAgreement.
        for (Class<? extends Activity> from : Arrays.asList(SignUpPage.class, SubscribeVendor.class)) {
            Activity activity = Robolectric.buildActivity(from).setup().get();
            activity.findViewById(R.id.termsButton).performClick();
            assertEquals(TermsAgreement.class.getName(), nextStarted(activity).getComponent().getClassName());
        }
        TermsAgreement terms = Robolectric.buildActivity(TermsAgreement.class).setup().get();
        // The terms are loaded from the asset bundled with the app, not from the network.
        assertEquals("file:///android_asset/terms.htm", shadowOf((WebView) terms.findViewById(R.id.termsView)).getLastLoadedUrl());
        try (InputStream asset = terms.getAssets().open("terms.htm")) {
            // Using \A as the delimiter makes Scanner return the whole stream as one token, so the
            // check covers the full text.
            assertTrue(new Scanner(asset).useDelimiter("\\A").next().contains("vendor subscription"));
        }
    }

    @Test
    public void loginLoadsProfileAndShowsHomeOfItsType() {
        // A vendor account (type 0) that starts signed out, so the launcher shows its login
        // button.
        String uid = account("vera@example.com", "venue1", "Vera", 0, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.oldAccountButton).performClick();
        LoginPage login = Robolectric.buildActivity(LoginPage.class, nextStarted(main)).setup().get();
        setText(login, R.id.userEmail, "vera@example.com");
        setText(login, R.id.userPassword, "venue1");
        login.findViewById(R.id.signInButton).performClick();
        idle();
        // A successful login sets the app-wide uuid, closes the login page and stores the
        // profile's type in the preferences.
        assertEquals(uid, EltaRaApp.uuid());
        assertTrue(login.isFinishing());
        assertEquals(0, login.getSharedPreferences("EltaRaConnect", 0).getInt("type", -1));

        Intent next = nextStarted(main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertEquals("Vera", text(home, R.id.displayName));
        // The home built from the login's intent is the vendor layout, so it has no tasks button.
        assertNull(home.findViewById(R.id.profileTasks));
    }

    @Test
    public void loginRequiresFieldsAndRefusesAWrongPassword() {
        account("ina@example.com", "right1", "Ina", 1, false);
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        login.findViewById(R.id.signInButton).performClick();
        // Both fields are flagged when empty, before any login is attempted.
        assertRequired(login, R.id.userEmail, R.id.userPassword);

        setText(login, R.id.userEmail, "ina@example.com");
        setText(login, R.id.userPassword, "wrong1");
        login.findViewById(R.id.signInButton).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to login."));
        // A wrong password shows a toast and leaves no signed-in user, and the page stays open for
        // another try.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordResetToastFollowsWhetherTheAddressIsRegistered() {
        account("rae@example.com", "pass12", "Rae", 1, false);
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        // Each case pairs an address with the toast expected after confirming the reset dialog: a
        // registered address, an unregistered one, and an empty field.
        String[][] cases = {{"rae@example.com", "Success. Please check your email."},
            {"nobody@example.com", "Failed to send email. Check the address and try again."},
            {"", "Enter your email address."}};
        for (String[] c : cases) {
            setText(login, R.id.userEmail, c[0]);
            login.findViewById(R.id.forgotButton).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void signOutFromProfileReturnsToLanding() {
        // The couple account starts signed in, so home opens directly.
        account("sam@example.com", "sam123", "Sam", 1, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.profileEdit).performClick();
        // For type 1, the edit button opens ProfileEditUser.
        ProfileEditUser profile = Robolectric.buildActivity(ProfileEditUser.class, nextStarted(main)).setup().get();
        idle();
        profile.findViewById(R.id.logoutButton).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing out clears the auth user, the app's cached user and its cached name, then closes
        // the profile and opens LandingScreen.
        assertNull(EltaRaApp.user());
        assertEquals("", EltaRaApp.getName());
        assertTrue(profile.isFinishing());
        assertEquals(LandingScreen.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void deleteAccountRemovesProfileDealsAndLogin() {
        String uid = account("val@example.com", "val123", "Val", 0, true);
        // The profile's deals list names only deal1. deal2 has the same owner but is not listed,
        // so its survival shows deletion follows the profile's list rather than the owner field.
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("deals").child("0").setValue("deal1");
        Map<String, Object> deal = new HashMap<>();
        deal.put("imageUrl", "");
        deal.put("owner", uid);
        FirebaseDatabase.getInstance().getReference("deals").child("deal1").setValue(deal);
        FirebaseDatabase.getInstance().getReference("deals").child("deal2").setValue(deal);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.profileEdit).performClick();
        // For type 0, the edit button opens ProfileEditVendor.
        ProfileEditVendor profile = Robolectric.buildActivity(ProfileEditVendor.class, nextStarted(main)).setup().get();
        idle();
        profile.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LandingScreen.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(read("users/" + uid));
        assertNull(read("deals/deal1"));
        assertNotNull(read("deals/deal2"));
        // Signing in again with the old password fails, which shows the login itself was removed
        // along with the profile.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("val@example.com", "val123").isSuccessful());
    }

    @Test
    public void olderSignUpScreensCreateAccountThroughLanding() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@example.com", "first1");
        FirebaseAuth.getInstance().signOut();
        ActivityController<GTALandingScreen> first = Robolectric.buildActivity(GTALandingScreen.class).setup();
        // The phone-state permission is granted, and its result is passed to the landing screen by
        // hand with request code 220, before its buttons are used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        first.get().onRequestPermissionsResult(220, new String[] {Manifest.permission.READ_PHONE_STATE},
            new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        GTALandingScreen old = first.get();
        old.findViewById(R.id.loginButton).performClick();
        assertEquals(SignInActivity.class.getName(), nextStarted(old).getComponent().getClassName());
        old.findViewById(R.id.signUpEmail).performClick();
        // The intent to the email sign-up screen is kept so the sign-up activity can be built from
        // it.
        Intent toSignUp = nextStarted(old);
        // The Facebook and Google sign-up screens are only set up, which checks that their setup
        // completes.
        Robolectric.buildActivity(SignUpFacebookActivity.class).setup();
        Robolectric.buildActivity(SignUpGoogleActivity.class).setup();

        // The landing screen is built here so the home intent that sign-up starts can be read
        // through it at the end.
        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
        SignUpEmailActivity signUp = Robolectric.buildActivity(SignUpEmailActivity.class, toSignUp).setup().get();
        signUp.findViewById(R.id.emailCreateAccountButton).performClick();
        // An empty form flags all four fields, and no type dialog opens.
        assertRequired(signUp, R.id.fieldUserName, R.id.fieldPhoneNumber, R.id.fieldEmail, R.id.fieldPassword);
        assertNull(ShadowDialog.getLatestDialog());

        setText(signUp, R.id.fieldUserName, "Olga");
        setText(signUp, R.id.fieldPhoneNumber, "5551112222");
        setText(signUp, R.id.fieldEmail, "taken@example.com");
        setText(signUp, R.id.fieldPassword, "olga12");
        signUp.findViewById(R.id.emailCreateAccountButton).performClick();
        android.app.AlertDialog type = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 in the type dialog is selected before confirming, and the stored profile later
        // has type 1.
        type.getListView().performItemClick(null, 1, 1);
        type.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, EltaRaApp.getType());
        // The taken address fails with a toast, but the page stays open with the entered values
        // kept for another try.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to create account."));
        assertFalse(signUp.isFinishing());
        assertEquals("Olga", text(signUp, R.id.fieldUserName));

        setText(signUp, R.id.fieldEmail, "olga@example.com");
        signUp.findViewById(R.id.emailCreateAccountButton).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> stored = (Map<?, ?>) read("users/" + uid);
        assertEquals("Olga", stored.get("name"));
        assertEquals(1L, ((Number) stored.get("type")).longValue());
        assertTrue(signUp.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
    }

    @Test
    public void olderSignInValidatesAndSignsIn() {
        String uid = account("sid@example.com", "sid123", "Sid", 1, false);
        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.emailSignInButton).performClick();
        assertRequired(signIn, R.id.fieldEmail, R.id.fieldPassword);

        setText(signIn, R.id.fieldEmail, "sid@example.com");
        setText(signIn, R.id.fieldPassword, "wrong1");
        signIn.findViewById(R.id.emailSignInButton).performClick();
        idle();
        // The older screen shows the login failure together with the error message on a second
        // line.
        assertEquals("Failed to login.\nThe password is invalid.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        setText(signIn, R.id.fieldPassword, "sid123");
        signIn.findViewById(R.id.emailSignInButton).performClick();
        idle();
        assertEquals(uid, EltaRaApp.uuid());
        assertTrue(signIn.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
    }

    @Test
    public void verifyScreensSaveTheValueAndMoveOn() {
        String uid = account("pia@example.com", "pia123", "Pia", 1, true);
        // Home is set up and idled first, as for a signed-in user, before the verify screens
        // change the profile.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        Intent askPhone = new Intent().putExtra(VerifyUserInfoActivity.EXTRA_INFO_TYPE, VerifyUserInfoActivity.EXTRA_INFO_TYPE_PHONE);
        VerifyUserInfoActivity verify = Robolectric.buildActivity(VerifyUserInfoActivity.class, askPhone).setup().get();
        setText(verify, R.id.inputInfo, "5554443333");
        // Applying a phone number saves it to the profile and moves on to home.
        verify.findViewById(R.id.buttonApply).performClick();
        idle();
        assertEquals("5554443333", ((Map<?, ?>) read("users/" + uid)).get("phone"));
        assertEquals(MainActivity.class.getName(), nextStarted(verify).getComponent().getClassName());

        Intent askEmail = new Intent().putExtra(VerifyUserInfoActivity.EXTRA_INFO_TYPE, VerifyUserInfoActivity.EXTRA_INFO_TYPE_EMAIL);
        verify = Robolectric.buildActivity(VerifyUserInfoActivity.class, askEmail).setup().get();
        setText(verify, R.id.inputInfo, "pia-new@example.com");
        verify.findViewById(R.id.buttonApply).performClick();
        idle();
        Map<?, ?> stored = (Map<?, ?>) read("users/" + uid);
        // Changing the email keeps the phone number saved in the previous step.
        assertEquals(Arrays.asList("pia-new@example.com", "5554443333"), Arrays.asList(stored.get("email"), stored.get("phone")));
        assertEquals(MainActivity.class.getName(), nextStarted(verify).getComponent().getClassName());

        // Without an info-type extra, applying saves an empty name and opens another verify screen
        // that asks for the name.
        verify = Robolectric.buildActivity(VerifyUserInfoActivity.class).setup().get();
        verify.findViewById(R.id.buttonApply).performClick();
        idle();
        assertEquals("", ((Map<?, ?>) read("users/" + uid)).get("name"));
        Intent next = nextStarted(verify);
        assertEquals(VerifyUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VerifyUserInfoActivity.EXTRA_INFO_TYPE_NAME, next.getIntExtra(VerifyUserInfoActivity.EXTRA_INFO_TYPE, -1));

        VerifyAccountActivity account = Robolectric.buildActivity(VerifyAccountActivity.class).setup().get();
        // The account verification button is only clicked and idled, which checks that doing so
        // completes without an error.
        account.findViewById(R.id.accountVerify).performClick();
        idle();
    }

    @Test
    public void welcomePageOpensFromLandingAndGoesOn() {
        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
        // The welcome request is handled by the landing screen that is open, which starts
        // WelcomePage.
        EltaRaApp.showWelcome();
        Intent toWelcome = nextStarted(landing);
        assertEquals(WelcomePage.class.getName(), toWelcome.getComponent().getClassName());
        WelcomePage welcome = Robolectric.buildActivity(WelcomePage.class, toWelcome).setup().get();
        welcome.findViewById(R.id.welcomeButton).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** An account with its profile under users/<uid> and its type saved, signed in or out. */
    private static String account(String email, String password, String name, int type, boolean signedIn) {
        // The account is registered, which signs it in, before the profile is written under its
        // uid.
        String uid = register(email, password).getUid();
        Map<String, Object> profile = new HashMap<>();
        profile.put("uuid", uid);
        profile.put("email", email);
        profile.put("name", name);
        profile.put("phone", "5550001111");
        profile.put("address", "Town");
        profile.put("date", "");
        profile.put("type", type);
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(profile);
        // `commit` writes synchronously, so the type is in place before any activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("EltaRaConnect", Context.MODE_PRIVATE).edit().putInt("type", type).commit();
        idle();
        // A signed-out account also clears the app's cached auth user, so no screen still treats
        // it as current.
        if (!signedIn) {
            FirebaseAuth.getInstance().signOut();
            EltaRaApp.setFbUser(null);
        }
        return uid;
    }

    private static void fill(Activity page, String name, String phone, String email, String password, String address) {
        setText(page, R.id.userName, name);
        setText(page, R.id.userPhone, phone);
        setText(page, R.id.userEmail, email);
        setText(page, R.id.userPassword, password);
        setText(page, R.id.userAddress, address);
    }

    private static void chooseRole(SignUpPage page, String role) {
        touch(page.findViewById(R.id.userRole));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index is looked up by role name in user_roles, so the helper keeps working if that
        // array is reordered.
        pick(dialog, Arrays.asList(page.getResources().getStringArray(R.array.user_roles)).indexOf(role));
        assertEquals(role, text(page, R.id.userRole));
    }

    private static void pick(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        // Clicking by position passes the same number as both position and id. The dialog must
        // close on the selection.
        list.performItemClick(null, item, item);
        assertFalse(dialog.isShowing());
    }

    private static void touch(View view) {
        // The role, date and category fields are opened by touch in these tests, so one ACTION_UP
        // event at 0,0 is dispatched instead of a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void assertRequired(Activity activity, int... fields) {
        // Each listed field must carry the error text "Required.".
        for (int field : fields)
            assertEquals("Required.", ((EditText) activity.findViewById(field)).getError().toString());
    }

    private static void setText(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }
}
