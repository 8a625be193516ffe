/*
 * Receives EltaRaApp's save and load results; error arguments are null when no database error
 * occurred.
 */
package com.eltara.app;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;

public interface UserUpdateInterface {
    void onUserInfoSaved(DatabaseError databaseError);
    void onUserInfoLoaded(FirebaseUser user, boolean hasUserInfo, DatabaseError databaseError);
}
