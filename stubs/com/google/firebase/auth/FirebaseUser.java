/*
 * Stand-in for Firebase's FirebaseUser (com.google.firebase:firebase-auth is unavailable), written
 * for this project: an account of the in-process FirebaseAuth.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth _auth;
    private final String _uid;
    final String _email;
    final String _password;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        _auth = auth;
        _uid = uid;
        _email = email;
        _password = password;
    }

    public String getUid() {
        return _uid;
    }

    /** Removes the account, and signs it out if it is signed in. */
    public Task<Void> delete() {
        if (!_auth.exists(this)) return Tasks.forException(new Exception("This account no longer exists."));
        _auth.remove(this);
        return Tasks.forResult(null);
    }

    /** No mail is sent here; succeeds while the account exists. */
    public Task<Void> sendEmailVerification() {
        return _auth.exists(this) ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new Exception("This account no longer exists."));
    }
}
