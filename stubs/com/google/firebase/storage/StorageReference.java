/*
 * Stand-in for Firebase's StorageReference (com.google.firebase:firebase-storage is unavailable),
 * written for this project: one file under FirebaseStorage's folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final File _file;

    StorageReference(File file) {
        _file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(_file, path));
    }

    /** Copies the content of a file: or content: Uri here, after this call returns. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(_file, uri);
    }

    /** The stored file's file: Uri; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        return _file.isFile() ? Tasks.forResult(Uri.fromFile(_file))
                : Tasks.<Uri>forException(new FileNotFoundException("No object at " + _file));
    }

    public Task<Void> delete() {
        return _file.isFile() && _file.delete() ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new FileNotFoundException("No object at " + _file));
    }
}
