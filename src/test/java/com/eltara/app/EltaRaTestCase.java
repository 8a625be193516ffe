package com.eltara.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Common ground of the tests: each starts with empty stand-ins and the app signed out. */
@RunWith(RobolectricTestRunner.class)
public abstract class EltaRaTestCase {
    @After
    public void resetStandIns() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates an account with the auth stand-in, signed in, as sign-up leaves it. */
    protected static FirebaseUser register(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        EltaRaApp.setFbUser(user);
        return user;
    }

    /** The value at that path in the database stand-in, as Firebase gives it raw; null when absent. */
    protected static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
