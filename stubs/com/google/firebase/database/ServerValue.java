/*
 * Stand-in for Firebase's ServerValue (com.google.firebase:firebase-database is unavailable),
 * written for this project: FirebaseDatabase stores this placeholder as the time of the write.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
