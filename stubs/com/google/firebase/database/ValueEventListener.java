/*
 * Stand-in for Firebase's ValueEventListener (com.google.firebase:firebase-database is unavailable),
 * written for this project.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
