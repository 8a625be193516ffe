/*
 * Stand-in for Firebase's AuthResult (com.google.firebase:firebase-auth is unavailable), written
 * for this project: the result of a sign-up or sign-in, after which the app reads the user from
 * FirebaseAuth.getCurrentUser().
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
