/*
 * Stand-in for Firebase's DatabaseError (com.google.firebase:firebase-database is unavailable),
 * written for this project. The in-process tree has no access rules and no network, so it refuses
 * no read or write and never makes one; the type is here because the app's listeners take it.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
