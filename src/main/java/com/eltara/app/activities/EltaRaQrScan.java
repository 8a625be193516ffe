/*
 * Two paths run through this activity. onCreate shows the current user's QR bitmap and sets the
 * button to launch a ZXing scan limited to QR codes, with the beep off. The scanner's answer comes
 * back through onActivityResult, which decodes the text and passes it to openScannedUser. That
 * method reads the whole "users" node once and opens the first child key that the decoded text
 * ends with, or shows a toast when none matches.
 */
package com.eltara.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.qrcode.QREncryption;

/**
 * Shows the user's own QR code and scans another user's. A scanned code holds type, name and
 * uid (EltaRaApp.getMyInfo), so the user whose uid the decoded text ends with is opened.
 */
public class EltaRaQrScan extends AppCompatActivity
{
    private ImageView _qrImage = null;
    private Button    _scanButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);

        _qrImage = findViewById(R.id.qrImage);
        _qrImage.setImageBitmap(EltaRaApp.getMyQrCode());

        _scanButton = findViewById(R.id.scanButton);
        _scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // IntentIntegrator starts the scanner activity for a result, so its answer arrives
                // later in onActivityResult rather than here.
                new IntentIntegrator(EltaRaQrScan.this)
                        .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                        .setBeepEnabled(false)
                        .initiateScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled scan gives a result with no contents, and other request codes give none.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null)
        {
            // xorEncryptDecrypt is its own inverse, so it reverses any text that was XORed with
            // the same key before the uid match.
            openScannedUser(QREncryption.xorEncryptDecrypt(result.getContents()));
        }
        // The superclass still gets every result, whether or not it came from the scanner.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openScannedUser(final String info)
    {
        final DatabaseReference dRef = FirebaseDatabase.getInstance().getReference("users");
        // A single-value listener reads the users node once and is not called again for later
        // changes.
        dRef.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                dRef.removeEventListener(this);
                // The loop stops at the first matching key, so one scan opens at most one contact.
                for (DataSnapshot child : dataSnapshot.getChildren())
                {
                    String uuid = child.getKey();
                    // Empty keys are skipped because every string ends with the empty string and
                    // would match any scan.
                    if (!uuid.isEmpty() && info.endsWith(uuid))
                    {
                        EltaRaApp.showContact(EltaRaQrScan.this, uuid, false, false);
                        return;
                    }
                }
                // This is reached only when no child key matched the decoded text.
                Toast.makeText(EltaRaQrScan.this, "This code names no known user.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                // A failed read ends here without any message to the user.
                dRef.removeEventListener(this);
            }
        });
    }
}
