/*
 * Stand-in for the unavailable Firebase Authentication (com.google.firebase:firebase-auth), written
 * for this project: e-mail accounts with passwords kept in this process, and the signed-in user.
 * No e-mail is sent. Results come as Tasks of the served play-services-tasks, whose listeners run
 * on the main thread.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth _instance;

    private final Map<String, FirebaseUser> _accounts = new HashMap<>();
    private FirebaseUser _currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (_instance == null) _instance = new FirebaseAuth();
        return _instance;
    }

    /** Starts with no accounts and nobody signed in (for tests). */
    public static synchronized void reset() {
        _instance = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return _currentUser;
    }

    /** Creates the account and signs it in; fails when the e-mail is taken. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (_accounts.containsKey(email))
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        StringBuilder uid = new StringBuilder();
        while (uid.length() < 28) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        _currentUser = new FirebaseUser(this, uid.toString(), email, password);
        _accounts.put(email, _currentUser);
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = _accounts.get(email);
        if (user == null)
            return Tasks.forException(new Exception("There is no user record corresponding to this email."));
        if (!user._password.equals(password))
            return Tasks.forException(new Exception("The password is invalid."));
        _currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    /** Refuses an empty address at once, by throwing, as the real service does. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || email.isEmpty()) throw new IllegalArgumentException("An email address is required.");
        return _accounts.containsKey(email) ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new Exception("There is no user record corresponding to this email."));
    }

    public synchronized void signOut() {
        _currentUser = null;
    }

    synchronized boolean exists(FirebaseUser user) {
        return _accounts.get(user._email) == user;
    }

    synchronized void remove(FirebaseUser user) {
        _accounts.remove(user._email);
        if (_currentUser == user) _currentUser = null;
    }
}
