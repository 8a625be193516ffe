package com.eltara.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.clans.fab.FloatingActionButton;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.widgets.cropimage.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * Image cropping and editing class.
 * Allows user to crop an image and change its orientation before saving it on disk.
 */
public class GTAImageCropActivity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener
{
    /**
     * Intent extra key for the source image. Its value must be a Uri, since onCreate casts it
     * without checking.
     */
    public static final String EXTRA_FILE_URI    = "extra_file_uri";

    // Crop control class.
    private CropImageView _cropImageView    = null;

    // Control buttons.
    private FloatingActionButton _rotateImage     = null;
    private FloatingActionButton _flipImage       = null;
    private FloatingActionButton _saveImage       = null;

    // Original image and temporary image path.
    private Uri    _fileUri                   = null;
    private String _tempImagePath             = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        if (bar != null) { bar.hide();}

        setContentView(R.layout.activity_image_crop);

        _cropImageView = findViewById(R.id.cropImageView);
        _cropImageView.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        _cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        _cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        _cropImageView.setFixedAspectRatio(true);
        _cropImageView.setMultiTouchEnabled(true);
        _cropImageView.setShowCropOverlay(true);
        _cropImageView.setShowProgressBar(true);
        _cropImageView.setAutoZoomEnabled(true);
        _cropImageView.setFlippedHorizontally(false);
        _cropImageView.setFlippedVertically(false);
        _cropImageView.setOnSetImageUriCompleteListener(this);
        _cropImageView.setOnCropImageCompleteListener(this);

        _rotateImage = findViewById(R.id.crop_rotate);
        _rotateImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _cropImageView.rotateImage(90);
            }
        });

        _flipImage = findViewById(R.id.crop_flip);
        _flipImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _cropImageView.flipImageHorizontally();
            }
        });

        _saveImage = findViewById(R.id.crop_save);
        _saveImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each save creates a new file. The crop result arrives later in
                // onCropImageComplete, which closes the activity.
                _cropImageView.saveCroppedImageAsync(createTempUri());
            }
        });

        // Check if the activity parameters contains the image URI.
        Intent originIntent = getIntent();
        if (originIntent.hasExtra(EXTRA_FILE_URI))
        {
            // Any Parcelable other than a Uri makes this assignment throw. A missing or null value
            // leaves the crop view empty.
            _fileUri = originIntent.getParcelableExtra(EXTRA_FILE_URI);
            // Loading runs asynchronously, and its outcome is reported to onSetImageUriComplete.
            if (_fileUri != null) {_cropImageView.setImageUriAsync(_fileUri);}
        }
    }

    /**
     * Create a temporary image file for the cropped image.
     * @return The temporary file.
     * @throws IOException Exceptions from the file creation.
     */
    private File createImageFile() throws IOException
    {
        // The temporary file name starts with the user id.
        String imageFileName = EltaRaApp.getInstance().user().getUid();
        // The file goes in the app's own external pictures folder. createTempFile adds random
        // characters between the prefix and ".jpg", so names never collide. It also rejects
        // prefixes shorter than three characters.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Create a temporary image URI used to save the cropped image.
     * @return The URI of the temporary file.
     */
    private Uri createTempUri()
    {
        File createdFile = null;
        try {createdFile = createImageFile();}
        catch (Exception createException)
        {
            // Any failure during file creation is turned into a null Uri instead of an exception.
            return null;
        }

        // The authority is the package name plus ".provider" and has to match the app's registered
        // FileProvider. getUriForFile throws if the file lies outside that provider's configured
        // paths.
        return FileProvider.getUriForFile(this,
                this.getApplicationContext().getPackageName() + ".provider",
                        createdFile);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error)
    {
        // Load failures are only logged, and the activity stays open without an image.
        if (error != null)
        {Log.e("AIC", "Failed to load image by URI", error);}
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result)
    { handleCropResult(result); }

    /**
     * Handle the cropped image URI returned.
     * Return the file URI if the crop succeeded.
     * @param result The cropped image.
     */
    private void handleCropResult(CropImageView.CropResult result)
    {
        Intent resultIntent = new Intent();
        // On success the cropped file's Uri is returned as the result data. On failure the caller
        // gets RESULT_CANCELED with no data. Either way the activity finishes.
        if (result.getError() == null)
        {
            resultIntent.setData(result.getUri());
            setResult(RESULT_OK, resultIntent);
        }
        else {setResult(RESULT_CANCELED, null);}

        finish();
    }
}
