/*
 * Stand-in for the unavailable Firebase Cloud Storage (com.google.firebase:firebase-storage),
 * written for this project: objects are files under a local folder, the system property
 * "eltara.storage.dir", by default "eltara-storage" in the system temp folder.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private final File _folder;

    private FirebaseStorage(File folder) {
        _folder = folder;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty("eltara.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "eltara-storage").getPath())));
    }

    public StorageReference getReference() {
        return new StorageReference(_folder);
    }
}
