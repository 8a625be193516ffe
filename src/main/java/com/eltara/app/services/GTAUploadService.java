/*
 * onStartCommand checks the intent, builds the storage path and chains two asynchronous steps:
 * putFile, and then getDownloadUrl once the upload succeeds. One failure listener serves both
 * steps, so a failed upload and a failed address lookup are reported the same way, through
 * broadcastUploadFinished with a null address. getIntentFilter gives receivers both result
 * actions. The service returns START_NOT_STICKY, so the system does not restart it to redo an
 * upload that was killed, and onBind offers no binding.
 */
package com.eltara.app.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eltara.app.EltaRaApp;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Stores the file of an "action_upload" intent at extra_location/extra_uid (by default
 * userphotos/<current uid>) and broadcasts "upload_completed" with its download address, or
 * "upload_error", through LocalBroadcastManager. Each start stops itself once reported.
 */
public class GTAUploadService extends Service {

    private static final String ACTION_UPLOAD = "action_upload";
    private static final String UPLOAD_COMPLETED = "upload_completed";
    private static final String UPLOAD_ERROR = "upload_error";
    private static final String EXTRA_FILE_URI = "extra_file_uri";
    private static final String EXTRA_LOCATION = "extra_location";
    private static final String EXTRA_UID = "extra_uid";
    private static final String EXTRA_DOWNLOAD_URL = "extra_download_url";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or any other action is stopped at once. stopSelf with this startId ends
        // the service only if no later start has arrived, so uploads still running are not cut
        // off.
        if (intent == null || !ACTION_UPLOAD.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        final Uri fileUri = intent.getParcelableExtra(EXTRA_FILE_URI);
        String location = intent.getStringExtra(EXTRA_LOCATION);
        String uid = intent.getStringExtra(EXTRA_UID);
        if (location == null)
            location = "userphotos";
        if (uid == null)
            uid = EltaRaApp.uuid();

        // For example, location "avatars" and uid "u1" give the path avatars/u1, so a second
        // upload for the same pair writes to the same object.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child(location + "/" + uid);
        // This listener is shared by the upload and the address lookup, and each path ends by
        // stopping this start only.
        final OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                broadcastUploadFinished(null, fileUri);
                stopSelf(startId);
            }
        };

        UploadTask upload = ref.putFile(fileUri);
        upload.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        broadcastUploadFinished(downloadUrl, fileUri);
                        // The service stops only after the broadcast has gone out, so the result
                        // is not lost.
                        stopSelf(startId);
                    }
                }).addOnFailureListener(failed);
            }
        });
        upload.addOnFailureListener(failed);

        return START_NOT_STICKY;
    }

    /**
     * A null download address reports an error; both broadcasts carry the file that was sent.
     */
    private void broadcastUploadFinished(Uri downloadUrl, Uri fileUri) {
        Intent broadcast = new Intent(downloadUrl != null ? UPLOAD_COMPLETED : UPLOAD_ERROR)
                .putExtra(EXTRA_FILE_URI, fileUri);
        if (downloadUrl != null)
            broadcast.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
        // Local broadcasts reach only receivers in this app that registered with
        // LocalBroadcastManager, for example with getIntentFilter.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    /**
     * A receiver registers once with this filter to hear both outcomes and tells them apart by the
     * intent's action.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPLOAD_COMPLETED);
        filter.addAction(UPLOAD_ERROR);
        return filter;
    }
}
