/*
 * Robolectric tests that drive the consumer and vendor profile editors, the image crop screen, the
 * upload service and the profile fragment, checking what each shows, writes to the Firebase
 * database and starts next. Most tests begin with signedIn, which registers a fresh account,
 * stores a known profile under users/<uid>, records the user type in shared preferences and starts
 * MainActivity. Tests then click views, answer dialogs and hand activity results back by hand.
 * File storage goes to a per-test temporary folder named through a system property. Background
 * loading and cropping are awaited with settled, which polls a condition between short sleeps and
 * calls to idle.
 */
package com.eltara.app.activities;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eltara.app.EltaRaTestCase;
import com.eltara.app.R;
import com.eltara.app.activities.ConsumerActivities.MyTasks;
import com.eltara.app.activities.ConsumerActivities.ProfileEditUser;
import com.eltara.app.activities.UserOnboarding.LandingScreen;
import com.eltara.app.activities.VendorActivities.ProfileEditVendor;
import com.eltara.app.fragments.ProfileFragment;
import com.eltara.app.services.GTAUploadService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits register, read, idle and nextStarted from EltaRaTestCase; none of them is defined here.
 */
public class ProfileTest extends EltaRaTestCase {
    /**
     * JUnit creates a new empty folder before each test and deletes it afterwards; its root
     * becomes the app's storage directory.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * The Robolectric application, used for the package manager, shared preferences, cache
     * directory and the record of started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by signedIn; every read of users/<uid> below depends on signedIn having run earlier in
     * the same test.
     */
    private String uid;

    @Before
    public void useTemporaryStorage() throws Exception {
        // The stored-photo paths asserted later are built from storage.getRoot(), so they only
        // match while this property points the app at the same folder.
        System.setProperty("eltara.storage.dir", storage.getRoot().getPath());
        // FileProvider keeps its paths in a static cache, which would hold an earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection must open it before it can be read.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void dropStorage() {
        // Cleared so that a later test in the same JVM never sees a folder JUnit has already
        // deleted.
        System.clearProperty("eltara.storage.dir");
    }

    @Test
    public void editUserShowsLoadedValuesAndSavesChanges() {
        // Type 1 drives the consumer editor; signedIn stores name Ana, phone 555, address 1 Main
        // St and date 5-3-2030, which the checks below compare against.
        signedIn(1);
        ProfileEditUser edit = Robolectric.buildActivity(ProfileEditUser.class).setup().get();
        // The fields are read only after idle(), so the stored profile has been applied to them.
        idle();
        EditText name = edit.findViewById(R.id.userName);
        EditText date = edit.findViewById(R.id.userDate);
        View save = edit.findViewById(R.id.saveButton);
        assertShowsProfile(edit.getWindow().getDecorView(), R.id.userPhone);
        assertEquals("5-3-2030", date.getText().toString());
        // The save button starts hidden because nothing differs from the loaded profile yet.
        assertEquals(View.INVISIBLE, save.getVisibility());

        name.setText("Anna");
        assertEquals(View.VISIBLE, save.getVisibility());
        name.setText("Ana");
        // Typing the original name back hides the button again, so its visibility follows whether
        // the fields differ from the loaded values, not whether anything was typed.
        assertEquals(View.INVISIBLE, save.getVisibility());

        // The picker opens on the loaded date and writes the chosen one as d-M-yyyy.
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The latest dialog is the date picker that the touch just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2030, picker.getDatePicker().getYear());
        // DatePicker months count from zero: the stored 5-3-2030 means 5 March, so the month reads
        // 2 and the day reads 5.
        assertEquals(2, picker.getDatePicker().getMonth());
        assertEquals(5, picker.getDatePicker().getDayOfMonth());
        // Chooses 9 January 2031 (month index 0), which the field must show as 9-1-2031, with the
        // month counted from one and no zero padding.
        picker.updateDate(2031, 0, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("9-1-2031", date.getText().toString());

        name.setText("Anna");
        ((EditText) edit.findViewById(R.id.userPhone)).setText("556");
        ((EditText) edit.findViewById(R.id.userAddress)).setText("2 Main St");
        // Saving writes all four edited fields to users/<uid> and hides the button again, because
        // the shown values now match what was stored.
        save.performClick();
        idle();
        Map<?, ?> user = (Map<?, ?>) read("users/" + uid);
        assertEquals("Anna", user.get("name"));
        assertEquals("556", user.get("phone"));
        assertEquals("2 Main St", user.get("address"));
        assertEquals("9-1-2031", user.get("date"));
        assertEquals(View.INVISIBLE, save.getVisibility());
    }

    /**
     * Native graphics mode gives real bitmap pixels and real PNG encoding and decoding, which the
     * colour checks rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editUserPhotoIsPickedCroppedUploadedAndShown() throws Exception {
        signedIn(1);
        ProfileEditUser edit = Robolectric.buildActivity(ProfileEditUser.class).setup().get();
        idle();
        edit.findViewById(R.id.userPhoto).performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 is the camera and item 1 the library, so the click at position 1 below chooses
        // the library.
        assertEquals("Camera", sources.getAdapter().getItem(0));
        assertEquals("Library", sources.getAdapter().getItem(1));
        sources.performItemClick(null, 1, 1);
        Intent pick = nextStarted(edit);
        // The library choice asks for any image through the document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        String red = upload(edit, pick, Color.RED);
        String stored = Uri.fromFile(new File(storage.getRoot(), "userphotos/" + uid)).toString();
        // The stored address is the file URI of userphotos/<uid> under the temporary root,
        // followed by a query part.
        assertTrue(red.startsWith(stored + "?"));

        // A second photo gets a new address, so it shows at once rather than the cached first one.
        edit.findViewById(R.id.userPhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        String blue = upload(edit, nextStarted(edit), Color.BLUE);
        assertTrue(blue.startsWith(stored + "?"));
        assertFalse(blue.equals(red));

        // Started with an upload's result, the editor shows that photo.
        edit = Robolectric.buildActivity(ProfileEditUser.class,
            new Intent().putExtra("extra_download_url", picture(Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN))).setup().get();
        // The editor started with an upload's download address must load that picture into the
        // photo view without any pick or crop.
        ImageView photo = edit.findViewById(R.id.userPhoto);
        // The image loads in the background, so the view is polled. Pixel (10,10) lies inside a
        // single-colour picture, and near allows for small changes from scaling or compression.
        assertTrue(settled(() -> photo.getDrawable() instanceof BitmapDrawable
            && near(Color.GREEN, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10))));
    }

    /** Returns the picked picture of one colour, crops and uploads it, checks it shows and returns its stored address. */
    private String upload(ProfileEditUser edit, Intent pick, int colour) throws Exception {
        // Answers the pick with a 40 by 40 picture whose four quadrants share one colour.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(colour, colour, colour, colour)));
        // The editor answers a picked picture by starting the crop screen; the same intent is used
        // again below to return the crop result to the editor.
        Intent cropIntent = nextStarted(edit);
        GTAImageCropActivity crop = Robolectric.buildActivity(GTAImageCropActivity.class, cropIntent).setup().get();
        // The crop screen decodes the picture in the background, so saving is only pressed once
        // loading has finished.
        assertTrue(settled(() -> loaded(crop)));
        crop.findViewById(R.id.crop_save).performClick();
        // Saving also runs in the background; the screen finishing shows that its result has been
        // set.
        assertTrue(settled(crop::isFinishing));
        // Returns the crop's own result code and intent to the editor, as the system would.
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Robolectric records started services without running them, so the test builds the upload
        // service from the recorded intent and runs it itself.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals("action_upload", upload.getAction());
        // Flags 0 and start id 1.
        Robolectric.buildService(GTAUploadService.class, upload).create().startCommand(0, 1);
        idle();
        ImageView photo = edit.findViewById(R.id.userPhoto);
        assertTrue(settled(() -> photo.getDrawable() instanceof BitmapDrawable
            && near(colour, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10))));
        // The editor stores the upload's address as the user's avatar, and this value is what the
        // caller compares.
        return (String) ((Map<?, ?>) read("users/" + uid)).get("avatar");
    }

    @Test
    public void editUserCameraCropsTheCapturedFile() {
        signedIn(1);
        // Registers a camera activity for the capture action with the default category, so the
        // capture intent resolves to an activity.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ProfileEditUser edit = Robolectric.buildActivity(ProfileEditUser.class).setup().get();
        idle();
        edit.findViewById(R.id.userPhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 chose the camera, so the next started activity is the capture request.
        Intent take = nextStarted(edit);
        Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a content URI from the app's FileProvider authority.
        assertEquals("com.eltara.app.provider", output.getAuthority());

        // The result carries no data, so the editor has to crop the output URI it chose itself
        // rather than anything returned by the camera.
        shadowOf(edit).receiveResult(take, Activity.RESULT_OK, null);
        Intent cropIntent = nextStarted(edit);
        assertEquals(GTAImageCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(output, cropIntent.getParcelableExtra("extra_file_uri"));
    }

    @Test
    public void editUserSignOutAndDeleteGoThroughMainActivity() throws Exception {
        // MainActivity is kept because signing out and deleting start the landing screen from it,
        // not from the editor.
        MainActivity main = signedIn(1);
        // Creates a one-byte photo and sets the avatar to its file URI, so the test can check that
        // deleting the account also removes the stored photo.
        File photo = new File(storage.getRoot(), "userphotos/" + uid);
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1});
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("avatar").setValue(Uri.fromFile(photo).toString());
        ProfileEditUser edit = Robolectric.buildActivity(ProfileEditUser.class).setup().get();
        idle();
        // Delete asks for confirmation first; the positive button confirms it.
        edit.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(LandingScreen.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read("users/" + uid));
        assertFalse(photo.exists());
        // Started again in the same process, the app shows the landing pager, not the deleted user's home.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.landingDescription).isShown());

        // A fresh account is signed in for the logout part, since the first one was deleted.
        main = signedIn(1);
        edit = Robolectric.buildActivity(ProfileEditUser.class).setup().get();
        edit.findViewById(R.id.logoutButton).performClick();
        // Logging out finishes the editor straight after the click, with no dialog and no idle
        // step.
        assertTrue(edit.isFinishing());
        assertEquals(LandingScreen.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void editVendorShowsAndSavesTheFourFieldsAndMailsPhotos() {
        // Type 0 drives the vendor editor; signedIn stores its site as ana.example and its header
        // as About Ana.
        MainActivity main = signedIn(0);
        ProfileEditVendor edit = Robolectric.buildActivity(ProfileEditVendor.class).setup().get();
        idle();
        EditText site = edit.findViewById(R.id.userSite);
        EditText about = edit.findViewById(R.id.userAbout);
        View save = edit.findViewById(R.id.saveButton);
        assertShowsProfile(edit.getWindow().getDecorView(), R.id.userPhone);
        assertEquals("ana.example", site.getText().toString());
        assertEquals("About Ana", about.getText().toString());
        // The about field shows the stored header but cannot take focus, so it cannot be edited.
        assertFalse(about.isFocusable());
        assertEquals(View.INVISIBLE, save.getVisibility());

        site.setText("anna.example");
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        idle();
        // Only the changed site is checked in the stored record.
        assertEquals("anna.example", ((Map<?, ?>) read("users/" + uid)).get("site"));
        assertEquals(View.INVISIBLE, save.getVisibility());

        // On the vendor editor a photo click starts an email to a submissions address instead of a
        // picture picker.
        edit.findViewById(R.id.userPhoto).performClick();
        Intent mail = nextStarted(edit);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor-submissions.example", mail.getDataString());
        edit.findViewById(R.id.logoutButton).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(LandingScreen.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void editVendorTakesTheUploadItStartsWithAndNoneOnceClosed() throws Exception {
        signedIn(0);
        Uri photo = Uri.parse("file:///photo.jpg");
        // Runs the editor through its whole lifecycle to destroy, starting it with a download
        // address.
        Robolectric.buildActivity(ProfileEditVendor.class, new Intent().putExtra("extra_download_url", photo))
            .setup().pause().stop().destroy();
        // The address passed at start is saved as the avatar during that lifecycle.
        assertEquals(photo.toString(), ((Map<?, ?>) read("users/" + uid)).get("avatar"));
        // An upload-completed broadcast sent after the editor is destroyed. No assertion follows,
        // so the test passes as long as delivering it raises nothing. The PNG path is resolved
        // against the working directory.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("upload_completed")
            .putExtra("extra_file_bytes", Files.readAllBytes(new File("src/main/res/drawable/c_cakes.png").toPath())));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropShowsRotatesFlipsAndSavesASquare() throws Exception {
        // Only an account is registered; no profile is stored and MainActivity is not started.
        register("ana@example.com", "secret1");
        Intent start = new Intent(app, GTAImageCropActivity.class)
            .putExtra("extra_file_uri", picture(Color.RED, Color.BLUE, Color.GREEN, Color.WHITE));
        GTAImageCropActivity crop = Robolectric.buildActivity(GTAImageCropActivity.class, start).setup().get();
        assertTrue(settled(() -> loaded(crop)));
        View view = crop.findViewById(R.id.cropImageView);
        // Draws the crop view into a bitmap so the test can check what it actually displays.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Points 12 pixels up-left and down-right of the centre should land in the red and white
        // quadrants of the displayed picture.
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        assertColour(Color.RED, shown.getPixel(x - 12, y - 12));
        assertColour(Color.WHITE, shown.getPixel(x + 12, y + 12));

        // Flip is pressed before rotate, and the expected corners below depend on that order.
        crop.findViewById(R.id.crop_flip).performClick();
        crop.findViewById(R.id.crop_rotate).performClick();
        crop.findViewById(R.id.crop_save).performClick();
        assertTrue(settled(crop::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri saved = shadowOf(crop).getResultIntent().getData();
        assertEquals("com.eltara.app.provider", saved.getAuthority());
        Bitmap out;
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            out = BitmapFactory.decodeStream(in);
        }
        // The saved picture is a 36 by 36 square.
        assertEquals(36, out.getWidth());
        assertEquals(36, out.getHeight());
        // Mirrored, then turned clockwise: the bottom-left corner comes to the top left.
        assertColour(Color.WHITE, out.getPixel(9, 9));
        // Tracing the steps: mirroring gives blue, red over white, green; a clockwise turn then
        // gives white, blue over green, red. The points (9,9) to (27,27) are the centres of the
        // 18-pixel quadrants.
        assertColour(Color.BLUE, out.getPixel(27, 9));
        assertColour(Color.GREEN, out.getPixel(9, 27));
        assertColour(Color.RED, out.getPixel(27, 27));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropOfAnUnreadablePictureIsCancelled() throws Exception {
        register("ana@example.com", "secret1");
        // A text file with a .png name, so decoding it fails.
        File notPicture = new File(app.getCacheDir(), "note.png");
        Files.write(notPicture.toPath(), "not a picture".getBytes());
        Intent start = new Intent(app, GTAImageCropActivity.class).putExtra("extra_file_uri", Uri.fromFile(notPicture));
        GTAImageCropActivity crop = Robolectric.buildActivity(GTAImageCropActivity.class, start).setup().get();
        // loaded also becomes true when decoding fails, since the progress bar is hidden either
        // way.
        assertTrue(settled(() -> loaded(crop)));
        crop.findViewById(R.id.crop_save).performClick();
        assertTrue(settled(crop::isFinishing));
        // Saving a picture that failed to load ends with a cancelled result and no URI.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void uploadStoresTheFileAndReportsItsAddressOrAnError() throws Exception {
        // Collects every upload broadcast in the order it arrives; index 0 is the success and
        // index 1 the error.
        final List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, GTAUploadService.getIntentFilter());
        File photo = new File(app.getCacheDir(), "deal.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        Intent upload = new Intent(app, GTAUploadService.class).setAction("action_upload")
            .putExtra("extra_file_uri", Uri.fromFile(photo)).putExtra("extra_location", "vendorads").putExtra("extra_uid", "d1");
        Robolectric.buildService(GTAUploadService.class, upload).create().startCommand(0, 1);
        idle();
        assertEquals("upload_completed", heard.get(0).getAction());
        assertEquals(Uri.fromFile(photo), heard.get(0).getParcelableExtra("extra_file_uri"));
        Uri stored = heard.get(0).getParcelableExtra("extra_download_url");
        // The stored file holds exactly the source bytes, at the path built from location and uid.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(stored.getPath()).toPath()));
        assertEquals(new File(storage.getRoot(), "vendorads/d1"), new File(stored.getPath()));

        // Reuses the same intent with a file that does not exist, and runs it as start id 2.
        upload.putExtra("extra_file_uri", Uri.fromFile(new File(app.getCacheDir(), "missing.jpg")));
        Robolectric.buildService(GTAUploadService.class, upload).create().startCommand(0, 2);
        idle();
        assertEquals("upload_error", heard.get(1).getAction());
        // An error broadcast carries no download address.
        assertFalse(heard.get(1).hasExtra("extra_download_url"));
    }

    @Test
    public void profileFragmentInMainActivityShowsFieldsAndSignsOut() {
        MainActivity main = signedIn(1);
        ProfileFragment fragment = new ProfileFragment();
        // The activity is handed to the fragment before the transaction adds it.
        fragment.setActivity(main);
        // commitNow adds the fragment synchronously, so its view exists for the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        // The fragment shows the phone in userNumber rather than userPhone, which is why
        // assertShowsProfile takes the phone field's id.
        assertShowsProfile(view, R.id.userNumber);
        assertTrue(view.findViewById(R.id.profileSignOut).isShown());

        view.findViewById(R.id.profileTasks).performClick();
        assertEquals(MyTasks.class.getName(), nextStarted(main).getComponent().getClassName());
        view.findViewById(R.id.profileSignOut).performClick();
        assertEquals(LandingScreen.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Signs a user of the given type in with a stored profile, and starts MainActivity as the launcher does. */
    private MainActivity signedIn(int type) {
        // System.nanoTime in the email gives each call its own account, since several tests
        // register in the same process.
        uid = register("ana" + type + System.nanoTime() + "@example.com", "secret1").getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("uuid", uid);
        user.put("email", "ana@example.com");
        user.put("type", type);
        user.put("name", "Ana");
        user.put("phone", "555");
        user.put("address", "1 Main St");
        user.put("date", "5-3-2030");
        user.put("site", "ana.example");
        user.put("header", "About Ana");
        // This map becomes the whole record at users/<uid>, and every field the editors and
        // fragment show comes from it.
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(user);
        // The type is also kept in the EltaRaConnect preferences. commit writes synchronously, so
        // MainActivity sees it when it starts on the next line.
        app.getSharedPreferences("EltaRaConnect", 0).edit().putInt("type", type).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Checks that the name, phone and address fields show the stored profile. */
    private static void assertShowsProfile(View root, int phoneField) {
        assertEquals("Ana", ((EditText) root.findViewById(R.id.userName)).getText().toString());
        assertEquals("555", ((EditText) root.findViewById(phoneField)).getText().toString());
        assertEquals("1 Main St", ((EditText) root.findViewById(R.id.userAddress)).getText().toString());
    }

    /** A 40 by 40 PNG with the four colours in its quadrants: top left, top right, bottom left, bottom right. */
    private Uri picture(int... quadrants) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 40; x++)
                bitmap.setPixel(x, y, quadrants[(y / 20) * 2 + x / 20]);
        // Every call overwrites picked.png in the cache and returns the same URI.
        File file = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded pixels keep the exact colours.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Lets background threads (crop, Glide) finish and post back, until done holds or about five seconds pass. */
    private static boolean settled(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds plus the time spent in idle.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checks the condition once more, so the result holds even if the last round made it true.
        return done.getAsBoolean();
    }

    /** The crop view hides its progress bar once the picture has loaded or failed to. */
    private static boolean loaded(GTAImageCropActivity crop) {
        // The first child of the crop view is taken to be its progress bar.
        return ((ViewGroup) crop.findViewById(R.id.cropImageView)).getChildAt(0).getVisibility() == View.GONE;
    }

    private static boolean near(int expected, int actual) {
        // Adds the absolute differences of the red, green and blue channels and ignores alpha; for
        // example red against (230,20,20) gives 25 + 20 + 20 = 65, which is under 90 and passes.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
            + Math.abs(Color.blue(expected) - Color.blue(actual)) < 90;
    }

    private static void assertColour(int expected, int actual) {
        // The message prints both colours as six-digit RGB hex, with alpha masked off.
        assertTrue(String.format("expected #%06x, got #%06x", expected & 0xffffff, actual & 0xffffff), near(expected, actual));
    }
}
