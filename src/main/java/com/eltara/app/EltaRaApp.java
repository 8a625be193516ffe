/*
 * Keeps app-wide state in static fields: the signed-in Firebase user, one in-memory EltaRaUser
 * profile, and references to some live activities. The setters change that profile, and when save
 * is true, saveInfo writes it to local storage and to the "users/<uid>" node of the Firebase
 * Realtime Database. loadInfo reads the same node once and copies each known child back through
 * the same setters with save false. getVendorDeals reads the "deals" node and returns the keys
 * whose "expire" date is still in the future. initApplication, run from onCreate, must finish
 * before any static method that needs _fbAuth, _dRefDeals or getInstance. Each kind of request
 * keeps one pending callback in a static field, so a second request started before the first
 * completes replaces the first caller's callback.
 */
package com.eltara.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.eltara.app.activities.ConsumerActivities.ConsumerView;
import com.eltara.app.activities.ConsumerActivities.ProfileEditUser;
import com.eltara.app.activities.MainActivity;
import com.eltara.app.activities.UserOnboarding.LandingScreen;
import com.eltara.app.activities.VendorActivities.DealViewer;
import com.eltara.app.activities.VendorActivities.ProfileEditVendor;
import com.eltara.app.activities.VendorSpace.VendorView;
import com.eltara.app.data.EltaRaUser;
import com.eltara.app.data.budget.model.Budget;
import com.eltara.app.data.spotlight.model.Spotlight;
import com.eltara.app.data.task.model.Task;
import com.eltara.app.qrcode.QRCodeEncoder;
import com.eltara.app.qrcode.QREncryption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Every static accessor depends on onCreate having run initApplication on this instance.
 */
public class EltaRaApp extends Application {
    /**
     * Set in initApplication and used to reach the application Context for local storage and
     * restore.
     */
    private static EltaRaApp _instance;
    /**
     * The single profile that every setter, getter and the load listener act on; setFbUser(null)
     * clears it.
     */
    private static EltaRaUser _theUser;
    private static FirebaseAuth _fbAuth;
    private static FirebaseUser _fbUser;
    /**
     * Pending callback shared by saveInfo and loadInfo. It is set before the database request and
     * reset to null when the matching completion or load result is delivered.
     */
    private static UserUpdateInterface _contextInterface;
    /**
     * Activity references are kept statically through the setters below; getDefaultDisplay and
     * showWelcome return null or do nothing while the matching one is unset.
     */
    public static MainActivity _mainActivity;
    public static LandingScreen _landingScreen;
    public static ProfileEditVendor _profileEditVendor;
    public static ProfileEditUser _profileEditUser;
    public static boolean _vendorSubscribed;
    /**
     * Request code that showContact passes to startActivityForResult when its result flag is true.
     */
    public static final int RC_LOAD_CONTACTVIEW = 101;
    /**
     * Intent extra keys used to pass a Task's fields between screens.
     */
    public static final String EXTRA_TASK_ID = "TASK_ID";
    public static final String EXTRA_TASK_DESCRIPTION = "TASK_DESCRIPTION";
    public static final String EXTRA_TASK_NOTE = "TASK_NOTE";
    public static final String EXTRA_TASK_DUEDATE = "TASK_DUEDATE";
    public static final String EXTRA_TASK_COMPLETE = "TASK_COMPLETE";
    public static final String EXTRA_TASK_CATEGORY = "TASK_CATEGORY";

    /**
     * Intent extra keys used to pass a Budget's fields between screens.
     */
    public static final String EXTRA_BUDGET_ID = "BUDGET_ID";
    public static final String EXTRA_BUDGET_DESCRIPTION = "TASK_DESCRIPTION";
    public static final String EXTRA_BUDGET_LIMIT = "BUDGET_LIMIT";
    public static final String EXTRA_BUDGET_SPENT = "BUDGET_SPENT";

    public void onCreate() {
        super.onCreate();
        initApplication();
    }

    public static void setLandingScreen(LandingScreen act) {
        _landingScreen = act;
    }

    public static void setMainActivity(MainActivity act) {
        _mainActivity = act;
    }

    public static void setProfileEditUser(ProfileEditUser act)
    {
        _profileEditUser = act;
    }

    public static void setProfileEditVendor(ProfileEditVendor act)
    {
        _profileEditVendor = act;
    }

    /**
     * The order matters here: Firebase requires setPersistenceEnabled to be called before any
     * other use of the database instance, so it comes before getReference. _fbUser picks up any
     * session the auth SDK already holds, or null.
     */
    private void initApplication() {
        _instance = this;
        _theUser = new EltaRaUser();
        _fbAuth = FirebaseAuth.getInstance();
        FirebaseDatabase.getInstance().setPersistenceEnabled(false);
        _dRefDeals = FirebaseDatabase.getInstance().getReference();
        if(_fbAuth != null)
            _fbUser = _fbAuth.getCurrentUser();
    }

    public static EltaRaApp getInstance() {
        return _instance;
    }

    public static FirebaseAuth auth() {
        return _fbAuth;
    }

    public static FirebaseUser user() {
        return _fbUser;
    }

    public static void saveLocal(Context context){
        _theUser.storeLocal(context);
    }

    /**
     * Returns null until a MainActivity has been registered through setMainActivity.
     */
    public static Display getDefaultDisplay(){
        Display ret = null;
        if(_mainActivity != null)
            ret = _mainActivity.getWindowManager().getDefaultDisplay();
        return ret;
    }

    /**
     * A phone number shorter than 10 characters counts as missing: "12345" has length 5, so this
     * returns true.
     */
    public static boolean numberRequired(){
        if(_theUser.phone == null)
            return true;
        return _theUser.phone.length() < 10;
    }

    public static boolean nameRequired(){
        if(_theUser.name == null)
            return true;
        return _theUser.name.length() == 0;
    }

    /**
     * Requires a non-empty email that matches Android's Patterns.EMAIL_ADDRESS; "ann@" fails the
     * pattern, so this returns true.
     */
    public static boolean emailRequired(){
        if(_theUser.email == null)
            return true;
        return TextUtils.isEmpty(_theUser.email) ||
                !Patterns.EMAIL_ADDRESS.matcher(_theUser.email).matches();
    }

    /**
     * A random UUID string has 36 characters, 4 of them hyphens, so the result is 32 lowercase hex
     * characters.
     */
    public static String createDealUid(){
        return UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
    }

    /**
     * Returns the Firebase uid, or an empty string when no user is signed in.
     */
    public static String uuid(){
        String ret = "";
        if(_fbUser != null)
            ret = _fbUser.getUid();
        return ret;
    }

    /**
     * Replaces the stored Firebase user; passing null also clears the in-memory profile, so data
     * from the previous session does not stay in memory.
     */
    public static void setFbUser(FirebaseUser user, int userType){
        EltaRaApp._fbUser = user;
        if(user == null)
            _theUser.clear();
    }

    public static void setFbUser(FirebaseUser user){
        _fbUser = user;
        if(user == null)
            _theUser.clear();
    }

    public static void showWelcome(){
        if(_landingScreen != null)
            _landingScreen.showWelcome();
    }

    /**
     * Each setUser... method changes one profile field. With save true it then calls saveInfo,
     * which writes the whole profile. The load listener passes false so that copying fields in
     * does not trigger a write for each one.
     */
    public static void setUserName(String name, boolean save){
        _theUser.setName(name);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setUserUuid(String uuid, boolean save){
        _theUser.setUuid(uuid);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setUserEmail(String email, boolean save){
        _theUser.setEmail(email);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setUserNumber(String number, boolean save){
        _theUser.setPhone(number);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setUserAddress(String address, boolean save){
        _theUser.setAddress(address);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setUserRole(int role, boolean save){
        _theUser.setType(role);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setUserSite(String site, boolean save){
        _theUser.setSite(site);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setUserDate(String date, boolean save){
        _theUser.setDate(date);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setUserAvatar(String avatar, boolean save){
        _theUser.setAvatar(avatar);
        if(save)
            EltaRaApp.saveInfo();
    }

    /**
     * Stores the Uri in string form; getAvatar parses it back.
     */
    public static void setUserAvatar(Uri avatar, boolean save){
        _theUser.setAvatar(avatar.toString());
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setUserHeader(String header, boolean save){
        _theUser.setHeader(header);
        if(save)
            EltaRaApp.saveInfo();
    }

    /**
     * Writes the same type field as setUserRole.
     */
    public static void setUserType(int type, boolean save){
        _theUser.setType(type);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static int getUserType(){
        return _theUser.type;
    }

    public static void setUserCategory(int category, boolean save){
        _theUser.setCategory(category);
        if(save)
            EltaRaApp.saveInfo();
    }

    /**
     * The clear helpers empty the profile's lists in place; nothing is saved.
     */
    public static void clearContacts(){
        _theUser.contacts.clear();
    }

    public static void clearDeals(){
        _theUser.deals.clear();
    }

    public static void clearTasks(){
        _theUser.tasks.clear();
    }

    public static void clearBudget(){
        _theUser.budget.clear();
    }

    public static void addContact(String user, boolean save){
        _theUser.addContact(user);
        if(save)
            EltaRaApp.saveInfo();
    }

    /**
     * Unlike addContact, this always saves after removing.
     */
    public static void delContact(String user){
        _theUser.delContact(user);
        EltaRaApp.saveInfo();
    }

    public static void addDeal(String deal, boolean save){
        _theUser.addDeal(deal);
        if(save)
            EltaRaApp.saveInfo();
    }

    /**
     * Replaces the whole deal list with this single deal.
     */
    public static void setDeal(String deal, boolean save){
        clearDeals();
        _theUser.addDeal(deal);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void delDeal(String deal){
        _theUser.delDeal(deal);
        EltaRaApp.saveInfo();
    }

    public static void addTask(Task task, boolean save){
        _theUser.addTask(task);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setTask(Task task, boolean save){
        _theUser.setTask(task);
        if(save)
            EltaRaApp.saveInfo();
    }

    /**
     * Removes the task from the profile by its id.
     */
    public static void delTask(Task task, boolean save){
        _theUser.delTask(task.id);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void addBudget(Budget budget, boolean save){
        _theUser.addBudget(budget);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void setBudget(Budget budget, boolean save){
        _theUser.setBudget(budget);
        if(save)
            EltaRaApp.saveInfo();
    }

    public static void delBudget(Budget budget, boolean save){
        _theUser.delBudget(budget.id);
        if(save)
            EltaRaApp.saveInfo();
    }

    /**
     * Returns the profile's own list, so a caller that changes it changes the profile.
     */
    public static ArrayList<String> getMyDeals(){
        return _theUser.deals;
    }

    public static boolean haveDeal(String deal){
        return _theUser.haveDeal(deal);
    }

    /**
     * With no callback, a failed remote write is only logged by _saveListener.
     */
    public static void saveInfo(){
        saveInfo(null);
    }

    /**
     * Does nothing at all, with no local store and no callback, when the profile is not valid.
     * Otherwise it stores locally first and then writes the whole profile object to "users/<uid>".
     * The result arrives later through _saveListener.
     */
    public static void saveInfo(UserUpdateInterface context){
        if(isValid(_theUser)){
            _theUser.storeLocal(EltaRaApp.getInstance().getApplicationContext());
            _contextInterface = context;
            FirebaseDatabase.getInstance().getReference("users").child(EltaRaApp.uuid()).setValue(_theUser, _saveListener);
        }
    }

    /**
     * A profile is valid only when type is not -1 and both uuid and email are non-empty. For
     * example, type 0, uuid "abc" and email "" gives false.
     */
    public static boolean isValid(EltaRaUser usr){
        if(usr.type == -1)
            return false;
        else if(usr.uuid.isEmpty())
            return false;
        return !usr.email.isEmpty();
    }

    /**
     * The avatar is present only when the string is non-null and non-empty; haveHeader applies the
     * same rule to the header.
     */
    public static boolean haveAvatar(){
        if(_theUser.avatar == null)
            return false;
        return !(_theUser.avatar.length() == 0);
    }

    public static boolean haveHeader(){
        if(_theUser.header == null)
            return false;
        return !(_theUser.header.length() == 0);
    }

    /**
     * Parses the stored avatar string; callers are expected to check haveAvatar first.
     */
    public static Uri getAvatar(){
        return Uri.parse(_theUser.avatar);
    }

    public static String getHeader(){
        return _theUser.header;
    }

    public static String getName(){
        return _theUser.name;
    }

    public static String getAddress(){
        return _theUser.address;
    }

    public static String getSite(){
        return _theUser.site;
    }

    public static String getEmail(){
        return _theUser.email;
    }

    public static int getType(){
        return _theUser.type;
    }

    public static ArrayList<String> getContacts(){
        return _theUser.contacts;
    }

    public static ArrayList<String> getDeals(){
        return _theUser.deals;
    }

    public static ArrayList<Task> getTasks(){
        return _theUser.tasks;
    }

    public static ArrayList<Budget> getBudgets(){
        return _theUser.budget;
    }

    public static int getCategory(){
        return _theUser.category;
    }

    public static String getPhone(){
        return _theUser.phone;
    }

    public static String getDate(){
        return _theUser.date;
    }

    /**
     * Reads "users/<uuid>" once and looks for its "type" child. A type of 0 opens VendorView and
     * any other value opens ConsumerView; both receive the uuid and the close flag. The result
     * flag chooses startActivityForResult with RC_LOAD_CONTACTVIEW. If the node has no "type"
     * child, no screen opens.
     */
    public static void showContact(final Activity context, final String uuid, final boolean result, final boolean close){
        final DatabaseReference dRef = FirebaseDatabase.getInstance().getReference().child("users").child(uuid);
        dRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    if(child.getKey().equals("type")){
                        if(child.getValue(Integer.class) == 0){
                            final Intent intent = new Intent(context, VendorView.class);
                            intent.putExtra(VendorView.VENDOR_INFO, uuid);
                            intent.putExtra(VendorView.SHOULD_CLOSE, close);
                            if(result)
                                context.startActivityForResult(intent, RC_LOAD_CONTACTVIEW);
                            else
                                context.startActivity(intent);
                        }
                        else {
                            final Intent intent = new Intent(context, ConsumerView.class);
                            intent.putExtra(ConsumerView.USER_INFO, uuid);
                            intent.putExtra(ConsumerView.SHOULD_CLOSE, close);
                            if(result)
                                context.startActivityForResult(intent, RC_LOAD_CONTACTVIEW);
                            else
                                context.startActivity(intent);
                        }
                    }
                }
                dRef.removeEventListener(this);
            }
            public void onCancelled(DatabaseError error) {
                dRef.removeEventListener(this);
            }
        });
    }

    /**
     * Writes the profile to local storage only; there is no database write or callback.
     */
    public static void saveToPrefs(){
        SharedPreferences preferences = EltaRaApp.getInstance().getApplicationContext().getSharedPreferences("EltaRaConnect", MODE_PRIVATE);
        if(preferences != null)
            _theUser.storeLocal(EltaRaApp.getInstance().getApplicationContext());
    }

    /**
     * Shared completion for every saveInfo call. It hands the error, which is null on success, to
     * the pending interface and then clears it; with no interface set, errors are only logged.
     */
    private static DatabaseReference.CompletionListener _saveListener = new DatabaseReference.CompletionListener() {
        @Override
        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
            if(_contextInterface != null)
            {
                _contextInterface.onUserInfoSaved(databaseError);
                _contextInterface = null;
            }
            else if(databaseError != null)
                Log.d("", databaseError.toString());
        }
    };

    /**
     * Set by loadInfo, then read and reset by the load listener once data arrives.
     */
    public static boolean _wantQrCode;
    private static Bitmap _userQrCode;

    /**
     * When no Firebase user is signed in, this calls back at once with hasUserInfo false and makes
     * no request. Otherwise it records the callback and sets the profile uuid to the Firebase uid
     * without saving, so isValid can pass later. It then reads "users/<uid>" once.
     */
    public static void loadInfo(UserUpdateInterface context, boolean wantQrCode){
        _wantQrCode = wantQrCode;
        if(_fbUser == null)
            context.onUserInfoLoaded(_fbUser, false, null);
        else {
            _contextInterface = context;
            setUserUuid(uuid(), false);
            FirebaseDatabase.getInstance().getReference("users").child(uuid()).addListenerForSingleValueEvent(_loadListener);
        }
    }

    /**
     * Maps each known child key onto the profile and ignores unknown keys. child_ix counts the
     * children, so a missing or empty user node counts 0 and is reported as hasUserInfo false.
     */
    private static ValueEventListener _loadListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            int child_ix = 0;
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                child_ix++;
                if(child.getKey().equals("avatar")){
                    setUserAvatar(child.getValue(String.class), false);
                } else if(child.getKey().equals("name")){
                    setUserName(child.getValue(String.class), false);
                } else if(child.getKey().equals("email")){
                    setUserEmail(child.getValue(String.class), false);

                } else if(child.getKey().equals("phone")){
                    setUserNumber(child.getValue(String.class), false);

                } else if(child.getKey().equals("address")){
                    setUserAddress(child.getValue(String.class), false);

                } else if(child.getKey().equals("header")){
                    setUserHeader(child.getValue(String.class), false);

                } else if(child.getKey().equals("site")){
                    setUserSite(child.getValue(String.class), false);

                } else if(child.getKey().equals("date")){
                    setUserDate(child.getValue(String.class), false);

                } else if(child.getKey().equals("type")){
                    setUserType(child.getValue(Integer.class), false);
                } else if(child.getKey().equals("category")){
                    setUserCategory(child.getValue(Integer.class), false);
                } else if(child.getKey().equals("contacts")){
                    // Each list is cleared before it is refilled, so repeated loads do not
                    // duplicate entries.
                    clearContacts();
                    for(DataSnapshot contact : child.getChildren())
                        addContact(contact.getValue(String.class), false);
                } else if(child.getKey().equals("deals")){
                    clearDeals();
                    for(DataSnapshot deal : child.getChildren())
                        addDeal(deal.getValue(String.class), false);
                }  else if(child.getKey().equals("tasks")){
                    clearTasks();
                    for(DataSnapshot taskNode : child.getChildren()){
                        Task t = new Task();
                        // The task id comes from the node key parsed as an integer; key "3" gives
                        // id 3, and a non-numeric key throws NumberFormatException.
                        t.id = Integer.valueOf(taskNode.getKey());
                        for (DataSnapshot taskField : taskNode.getChildren()){
                            if(taskField.getKey().equals("desc")) {
                                t.desc = taskField.getValue(String.class);
                            } else if(taskField.getKey().equals("note")){
                                t.note = taskField.getValue(String.class);
                            } else if (taskField.getKey().equals("duedate")){
                                t.duedate = taskField.getValue(String.class);
                            } else if(taskField.getKey().equals("completed")){
                                t.completed = taskField.getValue(Integer.class);
                            } else if(taskField.getKey().equals("category")) {
                                t.category = taskField.getValue(Integer.class);
                            }
                        }
                        addTask(t, false);
                    }
                } else if (child.getKey().equals("budget")){
                    clearBudget();
                    for(DataSnapshot budgetNode : child.getChildren()) {
                        Budget budget = new Budget();
                        // Budget ids follow the same rule: the numeric node key becomes the id.
                        budget.id = Integer.valueOf(budgetNode.getKey());
                        for (DataSnapshot budgetField : budgetNode.getChildren()) {
                            if (budgetField.getKey().equals("desc")) {
                                budget.desc = budgetField.getValue(String.class);
                            } else if (budgetField.getKey().equals("limit")) {
                                budget.limit = budgetField.getValue(Float.class);
                            } else if (budgetField.getKey().equals("spent")) {
                                budget.spent = budgetField.getValue(Float.class);
                            }
                        }
                        addBudget(budget, false);
                    }
                }
            }
            // Success path: at least one child was read from the user node.
            if(child_ix > 0) {
                if(_contextInterface != null) {
                    if(_wantQrCode) {
                        // The QR code is built only after the fields are loaded, because getMyInfo
                        // reads type, name and uid from the profile.
                        makeMyQrCode();
                        _wantQrCode = false;
                    }
                    // saveInfo() clears _contextInterface, so the loading screen is held here.
                    UserUpdateInterface context = _contextInterface;
                    // When the remote data leaves the profile invalid, the locally stored copy is
                    // restored, and only a valid restored copy is written back.
                    if(!isValid(_theUser)) {
                        _theUser.restore(EltaRaApp.getInstance().getApplicationContext());
                        if(isValid(_theUser))
                            EltaRaApp.saveInfo();
                    }
                    // Reports hasUserInfo true even when the profile is still invalid after the
                    // restore attempt.
                    context.onUserInfoLoaded(_fbUser, true, null);
                }
            }
            else {
                if (_contextInterface != null)
                    _contextInterface.onUserInfoLoaded(_fbUser, false, null);
            }
            // Cleared on every path, so one load result is delivered at most once.
            _contextInterface = null;
        }
        // Passes the database error to the pending caller with hasUserInfo false; with no caller
        // set, it only logs.
        public void onCancelled(DatabaseError databaseError) {
            if (_contextInterface != null) {
                _contextInterface.onUserInfoLoaded(_fbUser, false, databaseError);
                _contextInterface = null;
            } else Log.d("", databaseError.toString());
        }
    };

    /**
     * A non-empty owner opens that vendor's VendorView. Otherwise a non-empty desc is parsed as a
     * URI and opened with ACTION_VIEW. When both are empty, nothing happens.
     */
    public static void openVendorView(Activity context, Spotlight item){
        if(item.owner.length() > 0){
            Intent intent = new Intent(context, VendorView.class);
            intent.putExtra(VendorView.VENDOR_INFO, item.owner);
            context.startActivity(intent);
        } else if(item.desc.length() > 0){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(item.desc));
            context.startActivity(intent);
        }
    }

    public static void showDeal(final Activity context, String duid){
        Intent intent = new Intent(context, DealViewer.class);
        intent.putExtra(DealViewer.EXTRA_DUID, duid);
        context.startActivity(intent);
    }

    /**
     * When true, deals already in the user's own list are also returned; the listener resets it
     * after each delivery.
     */
    static boolean _getAllDeals = false;
    /**
     * Root reference set in initApplication; getVendorDeals needs it to be in place.
     */
    private static DatabaseReference _dRefDeals;
    private static DealUpdateListener _dealContextInterface;
    /**
     * Attaches a persistent listener, but the listener removes itself after its first delivery, so
     * each call yields one result. A second call made before the result arrives overwrites both
     * the callback and the flag.
     */
    public static void getVendorDeals(DealUpdateListener listener, boolean allDeal){
        _dealContextInterface = listener;
        _getAllDeals = allDeal;
        _dRefDeals.child("deals").addValueEventListener(_loadDealsListener);
    }

    private static ValueEventListener _loadDealsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // "Now" is taken once, and every deal's expiry is compared against this same instant.
            Calendar calNow = Calendar.getInstance();
            Calendar calNYD = Calendar.getInstance();
            // Expiry strings must look like "31-12-2030". Such a deal is kept while that date is
            // after now. An unparseable date is skipped after its stack trace is printed, and a
            // deal with no "expire" child is never listed.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            String date_str;

            ArrayList<String> dealsList = new ArrayList<>();

            for (DataSnapshot child : dataSnapshot.getChildren()) {
                String key = child.getKey();
                // Skips deals the user already has unless all deals were requested.
                if(!haveDeal(key) || _getAllDeals) {
                    for (DataSnapshot data : child.getChildren()) {
                        if (data.getKey().equals("expire")) {
                            date_str = data.getValue(String.class);
                            try {
                                calNYD.setTime(formatter.parse(date_str));
                                if (calNYD.after(calNow))
                                    dealsList.add(key);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            _getAllDeals = false;
            // The second argument is true only when at least one deal passed; an empty list is
            // still delivered, with false.
            if(dealsList.size() > 0)
            {
                if(_dealContextInterface != null)
                    _dealContextInterface.onDealInfoLoaded(dealsList, true, null);
            }
            else {
                if (_dealContextInterface != null)
                    _dealContextInterface.onDealInfoLoaded(dealsList, false, null);
            }
            _dealContextInterface = null;
            // Detaches itself so later changes to "deals" do not fire again after the callback has
            // been cleared.
            _dRefDeals.child("deals").removeEventListener(this);
        }
        // On failure, delivers an empty list with the error, or only logs it when no callback is
        // pending.
        public void onCancelled(DatabaseError databaseError) {
            _dRefDeals.child("deals").removeEventListener(this);
            if (_dealContextInterface != null) {
                ArrayList<String> dealsList = new ArrayList<>();
                _dealContextInterface.onDealInfoLoaded(dealsList, false, databaseError);
                _dealContextInterface = null;
            } else Log.d("", databaseError.toString());
        }
    };

    /**
     * Concatenates type, name and uid with no separator: type 1, name "Ann" and uid "u1" give
     * "1Annu1". That string is then passed through QREncryption.xorEncryptDecrypt.
     */
    public static String getMyInfo(){
        return QREncryption.xorEncryptDecrypt("" + getType() + "" + getName() + "" + uuid());
    }

    /**
     * If encoding throws, the stack trace is printed and the previously stored bitmap, or null,
     * stays in place.
     */
    public static void makeMyQrCode(){
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(getMyInfo(), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 300);
        try {
            _userQrCode = qrCodeEncoder.encodeAsBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until makeMyQrCode has succeeded at least once.
     */
    public static Bitmap getMyQrCode(){
        return _userQrCode;
    }
}
