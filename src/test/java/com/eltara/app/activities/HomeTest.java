/*
 * Robolectric tests that drive the signed-in home screen and the screens it opens, checking what
 * they show and which activity each click starts. The `home` and `spotlight` helpers seed the
 * Firebase database first: `home` writes a full profile under users/<uid> and saves the same type
 * in the EltaRaConnect preferences, and `spotlight` adds one entry under spotlight. After that a
 * test builds the activity. Image loads and database callbacks finish asynchronously, so tests
 * call `waitFor` or `idle` before asserting. Started intents are consumed one at a time with
 * `nextStarted`, so each click is followed by exactly one read. Type 1 gives the couple home with
 * tasks, budget and countdown, and type 0 gives the shorter vendor home.
 */
package com.eltara.app.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;
import com.eltara.app.EltaRaTestCase;
import com.eltara.app.R;
import com.eltara.app.activities.ConsumerActivities.ContactsActivity;
import com.eltara.app.activities.ConsumerActivities.InspirationActivity;
import com.eltara.app.activities.ConsumerActivities.MyBudget;
import com.eltara.app.activities.ConsumerActivities.MyTasks;
import com.eltara.app.activities.ConsumerActivities.ProfileEditUser;
import com.eltara.app.activities.VendorActivities.ProfileEditVendor;
import com.eltara.app.activities.VendorSpace.VendorSpaceActivity;
import com.eltara.app.activities.VendorSpace.VendorView;
import com.eltara.app.data.EltaRaUser;
import com.eltara.app.widgets.imagepager.ImagePager;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends EltaRaTestCase {
    /**
     * Gives each test a fresh folder for the PNGs that `png` writes and for paths of files that
     * are never created, which makes image loads fail; the folder is deleted after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void coupleHomeShowsProfileCountdownSpotlightAndMenu() throws Exception {
        // The event date is five days ahead and formatted d-M-yyyy, the format the other profile
        // dates in these tests use.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_MONTH, 5);
        spotlight("a", "vendor1", "Cakes", png("cake.png"));
        MainActivity main = home(1, new SimpleDateFormat("d-M-yyyy").format(soon.getTime()), png("me.png"));
        ImagePager pager = main.findViewById(R.id.vendorSpotlight);
        ImageView photo = main.findViewById(R.id.userPhoto);
        // The photo counts as loaded only when it is a bitmap not made from the blank_profile
        // placeholder, which means Glide delivered me.png rather than the fallback.
        waitFor(() -> pages(pager) == 1 && photo.getDrawable() instanceof BitmapDrawable
            && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.blank_profile);

        assertEquals("Ann Lee", text(main, R.id.displayName));
        assertEquals("5551234567 • 1 Main St", text(main, R.id.displayInfo));
        assertFalse(main.findViewById(R.id.userName).isShown());
        assertFalse(main.findViewById(R.id.profileSignOut).isShown());
        // Advancing the looper clock one second lets timed countdown callbacks posted to the main
        // looper run at least once before the fields are read.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Either 05 or 04 is accepted, because the remaining time depends on the current time of
        // day and how the countdown rounds it.
        assertTrue(text(main, R.id.txtDay).matches("0[45]"));
        for (int id : new int[] {R.id.txtHour, R.id.txtMinute, R.id.txtSecond}) {
            assertTrue(text(main, id).matches("\\d\\d"));
        }

        // With a single page, the click opens that entry's owner, vendor1, in VendorView.
        pager.performClick();
        Intent vendor = nextStarted(main);
        assertEquals(VendorView.class.getName(), vendor.getComponent().getClassName());
        assertEquals("vendor1", vendor.getStringExtra(VendorView.VENDOR_INFO));

        // `buttons` and `screens` are parallel arrays: clicking buttons[i] must start screens[i],
        // and each click uses up exactly one started intent.
        int[] buttons = {R.id.profileTasks, R.id.profileBudget, R.id.profileContacts, R.id.profileVendors,
            R.id.profileInspiration, R.id.profileEdit};
        Class<?>[] screens = {MyTasks.class, MyBudget.class, ContactsActivity.class, VendorSpaceActivity.class,
            InspirationActivity.class, ProfileEditUser.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void vendorHomeHasHeaderSpotlightAndItsOwnMenu() throws Exception {
        spotlight("a", "vendor1", "Cakes", png("cake.png"));
        // The avatar points at a file that is never created, so Glide's load fails. The far-future
        // date does not matter here, because the vendor layout has no countdown.
        MainActivity main = home(0, "1-1-2999", Uri.fromFile(new File(temp.getRoot(), "gone.png")).toString());
        ImagePager pager = main.findViewById(R.id.vendorSpotlight);
        ImageView photo = main.findViewById(R.id.userPhoto);
        // The load is done when the Glide request stored in the view tag has stopped running,
        // because a failed load never swaps in a bitmap to wait for.
        waitFor(() -> pages(pager) == 1 && !((Request) photo.getTag(R.id.glide_custom_view_target_tag)).isRunning());

        assertEquals("Ann Lee", text(main, R.id.displayName));
        assertEquals("5551234567 • 1 Main St", text(main, R.id.displayInfo));
        assertEquals(R.drawable.blank_profile, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // The vendor layout has no tasks, budget or countdown views, so `findViewById` returns
        // null for them instead of returning hidden views.
        assertNull(main.findViewById(R.id.profileTasks));
        assertNull(main.findViewById(R.id.profileBudget));
        assertNull(main.findViewById(R.id.txtDay));
        int[] buttons = {R.id.profileContacts, R.id.profileVendors, R.id.profileInspiration, R.id.profileEdit};
        Class<?>[] screens = {ContactsActivity.class, VendorSpaceActivity.class, InspirationActivity.class,
            ProfileEditVendor.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void inspirationLoadsTheMarketPageAndFollowsLinksInPlace() {
        InspirationActivity inspiration = Robolectric.buildActivity(InspirationActivity.class).setup().get();
        WebView market = inspiration.findViewById(R.id.marketView);
        // The screen loads a fixed marketplace page as soon as it is set up.
        assertEquals("https://market.example/", shadowOf(market).getLastLoadedUrl());

        // The client returns true and the same WebView then shows the new address, so links load
        // inside the screen instead of handing off to a browser.
        assertTrue(shadowOf(market).getWebViewClient().shouldOverrideUrlLoading(market, "https://market.example/rings"));
        assertEquals("https://market.example/rings", shadowOf(market).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-mdpi")
    public void dailyAdWindowIsEightyBySixtyPercentOfTheDisplay() {
        GTADailyAd ad = Robolectric.buildActivity(GTADailyAd.class).setup().get();
        assertEquals(320, ad.getWindow().getAttributes().width);
        assertEquals(480, ad.getWindow().getAttributes().height);
    }

    @Test
    public void countdownLeavesItsLabelsForAPastOrUnreadableDate() {
        // A past date leaves the countdown fields at their initial 00 even after two seconds of
        // looper time.
        MainActivity main = home(1, "1-1-2000", "");
        ShadowLooper looper = shadowOf(main.getMainLooper());
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals("00", text(main, R.id.txtDay));
        assertEquals("00", text(main, R.id.txtSecond));

        // This date uses slashes instead of the dashed d-M-yyyy form, so the fields are expected
        // to stay at 00 as well.
        main.countDownStart("2999/12/31");
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals("00", text(main, R.id.txtDay));
        assertEquals("00", text(main, R.id.txtSecond));
    }

    @Test
    public void spotlightShowsLoadedImagesWithDotsAdvancesAndOpensALinkWithoutOwner() throws Exception {
        // The first entry's picture fails, so page i must still open the entry shown on it.
        spotlight("a", "vendor1", "Gone", Uri.fromFile(new File(temp.getRoot(), "gone.png")).toString());
        // An entry with an empty owner is expected to open its description as a web link instead
        // of a vendor page.
        spotlight("b", "", "https://cakes.example/", png("b.png"));
        spotlight("c", "vendor3", "Flowers", png("c.png"));
        MainActivity main = home(1, "", "");
        ImagePager pager = main.findViewById(R.id.vendorSpotlight);
        // Two pages appear because the entry whose image failed to load is left out of the pager.
        waitFor(() -> pages(pager) == 2);
        // The pager's last child holds the page dots, one per loaded page, so two children mean
        // two dots.
        assertEquals(2, ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).getChildCount());

        // The pictures finish loading in either order, so the pages open the link and vendor3 in
        // either order, and never the entry whose picture failed.
        pager.performClick();
        Intent first = nextStarted(main);
        // The pager moves to page 1 by itself on its timer, so no swipe is needed before the
        // second click.
        waitFor(() -> pager.getCurrentImagePosition() == 1);
        pager.performClick();
        Intent second = nextStarted(main);
        // The link intent is found by its ACTION_VIEW action, because the page order depends on
        // which image finished loading first.
        Intent link = Intent.ACTION_VIEW.equals(first.getAction()) ? first : second;
        assertEquals(Uri.parse("https://cakes.example/"), link.getData());
        assertEquals("vendor3", (link == first ? second : first).getStringExtra(VendorView.VENDOR_INFO));
    }

    @Test
    public void homeOfAnIncompleteStoredProfileUsesAndSavesThisDevicesCopy() {
        // The database holds only a name for this user, while the copy stored on the device has
        // the full name, email and type.
        String uid = register("ann@eltara.test", "secret1").getUid();
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("name").setValue("Ann");
        EltaRaUser kept = new EltaRaUser();
        kept.uuid = uid;
        kept.email = "ann@eltara.test";
        kept.name = "Ann Lee";
        kept.type = 1;
        kept.storeLocal(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The home screen shows the device copy's name, and the email written back under
        // users/<uid> shows that the copy was saved to the database.
        assertEquals("Ann Lee", text(main, R.id.displayName));
        assertEquals("ann@eltara.test", ((Map<?, ?>) read("users/" + uid)).get("email"));
    }

    @Test
    public void homeReadsTheSpotlightOnceAndStopsItsCountdownWhenClosed() throws Exception {
        spotlight("a", "vendor1", "Cakes", png("a.png"));
        // This first home call registers the user and writes the profile. The activity under test
        // is the second one, built through a controller so that it can be destroyed.
        home(1, "1-1-2999", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ImagePager pager = main.findViewById(R.id.vendorSpotlight);
        waitFor(() -> pages(pager) == 1);
        spotlight("b", "vendor2", "Flowers", png("b.png"));
        // Fifty rounds of a 10 ms sleep plus an idle give a live listener time to deliver the
        // second entry. The page count staying at 1 shows the spotlight was read once, not
        // watched.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, pages(pager));

        // A fresh countdown is started just before destroying the activity, so a timer that kept
        // running would overwrite the "closed" marker within the next two seconds.
        main.countDownStart("1-1-2998");
        controller.destroy();
        TextView day = main.findViewById(R.id.txtDay);
        day.setText("closed");
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("closed", day.getText().toString());
    }

    @Test
    public void tipAndScanTutorialShowOnlyTheFirstTime() {
        MainActivity main = home(1, "", "");
        // The spotlight tip is the first dialog on a fresh install.
        assertEquals("Tap the vendor spotlight for more info!", title(ShadowDialog.getLatestDialog()));

        main.findViewById(R.id.profileScanner).performClick();
        AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Scan Tutorial", title(tutorial));
        // On the first scan, the tutorial dialog stands between the click and the scanner, so
        // nothing is started until its positive button is pressed.
        assertNull(nextStarted(main));
        tutorial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(EltaRaQrScan.class.getName(), nextStarted(main).getComponent().getClassName());

        // From here on, neither a second scan nor a new home activity may show another dialog, so
        // the shown-dialog count must not change.
        int shown = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.profileScanner).performClick();
        assertEquals(EltaRaQrScan.class.getName(), nextStarted(main).getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * The ImagePager's first child is its ViewPager. Before spotlight data arrives there is no
     * adapter, which counts as 0 pages.
     */
    private static int pages(ImagePager pager) {
        PagerAdapter adapter = ((ViewPager) pager.getChildAt(0)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Builds a signed-in home of the given type, with the event date and avatar URI the test
     * needs; the profile always uses the same name, phone and address.
     */
    private MainActivity home(int type, String date, String avatar) {
        String uid = register("ann@eltara.test", "secret1").getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("uuid", uid);
        user.put("email", "ann@eltara.test");
        user.put("name", "Ann Lee");
        user.put("phone", "5551234567");
        user.put("address", "1 Main St");
        user.put("date", date);
        user.put("avatar", avatar);
        user.put("type", type);
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(user);
        // `commit` writes the preference synchronously, so the activity built next already sees
        // the type.
        RuntimeEnvironment.getApplication().getSharedPreferences("EltaRaConnect", 0).edit().putInt("type", type).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Home first asks for permissions. That request is consumed here so a test's later
        // `nextStarted` calls return the intents its own clicks produce.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main).getAction());
        return main;
    }

    /**
     * Each entry expires on 1-1-2999, so the test entries are never out of date.
     */
    private static void spotlight(String key, String owner, String description, String imageUrl) {
        Map<String, Object> item = new HashMap<>();
        item.put("owner", owner);
        item.put("description", description);
        item.put("imageUrl", imageUrl);
        item.put("expire", "1-1-2999");
        item.put("category", 3);
        FirebaseDatabase.getInstance().getReference("spotlight").child(key).setValue(item);
    }

    /**
     * Writes a 40 by 30 RGB PNG; its pixels are left at zero, so the image is black. The returned
     * file URI is what Glide loads.
     */
    private String png(String name) throws Exception {
        File file = temp.newFile(name);
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file).toString();
    }

    /** Lets Glide's threads, the spotlight timer and the main looper run until the condition holds, 8 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps so Glide's worker threads and the spotlight timer get real time, then
        // idles the looper so their results are delivered.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checking once more after the loop turns a timeout into a test failure instead of letting
        // the test go on silently.
        assertTrue(condition.getAsBoolean());
    }
}
