/*
 * Stand-in for Firebase's DatabaseReference (com.google.firebase:firebase-database is unavailable),
 * written for this project: a path into the in-process tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    private final FirebaseDatabase _database;
    final String _path;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        _database = database;
        _path = path;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(_database, FirebaseDatabase.join(_path, path));
    }

    /** Replaces the value here; null removes it. */
    public Task<Void> setValue(Object value) {
        _database.write(this, value, null);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        _database.write(this, value, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        _database.listen(_path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        _database.listen(_path, listener, true);
    }

    /** Stops a listener added at this same path, as in Firebase. */
    public void removeEventListener(ValueEventListener listener) {
        _database.stopListening(_path, listener);
    }
}
