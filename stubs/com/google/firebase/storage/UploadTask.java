/*
 * Stand-in for Firebase's UploadTask (com.google.firebase:firebase-storage is unavailable), written
 * for this project: copies a Uri's content into a file of FirebaseStorage's folder on the main
 * thread, and reports the outcome through a Task of the served play-services-tasks.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class UploadTask {

    private final TaskCompletionSource<TaskSnapshot> _source = new TaskCompletionSource<>();

    /** The state of a finished upload. */
    public class TaskSnapshot {
    }

    UploadTask(final File target, final Uri uri) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                upload(target, uri);
            }
        });
    }

    /**
     * FirebaseStorage has no Context, so the content is read through the application's
     * ContentResolver (which opens file: Uris too).
     */
    private void upload(File target, Uri uri) {
        File part = new File(target.getPath() + ".part");
        part.getParentFile().mkdirs();
        try {
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            if (!part.renameTo(target)) throw new IOException("Can't store " + target);
            StorageReference.TOKENS.put(target, UUID.randomUUID().toString());
            _source.setResult(new TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            part.delete();
            _source.setException(e);
        }
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        _source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        _source.getTask().addOnFailureListener(listener);
        return this;
    }
}
