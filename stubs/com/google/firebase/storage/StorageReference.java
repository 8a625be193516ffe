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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageReference {

    /** Each stored object's download token, new at each write, as the real service gives. */
    static final Map<File, String> TOKENS = new ConcurrentHashMap<>();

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

    /** The stored file's file: Uri with its token; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        return _file.isFile() ? Tasks.forResult(Uri.fromFile(_file).buildUpon()
                        .appendQueryParameter("token", TOKENS.get(_file)).build())
                : Tasks.<Uri>forException(new FileNotFoundException("No object at " + _file));
    }

    public Task<Void> delete() {
        TOKENS.remove(_file);
        return _file.isFile() && _file.delete() ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new FileNotFoundException("No object at " + _file));
    }
}
