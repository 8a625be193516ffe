package com.eltara.app.widgets.cropimage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop view: shows a picture loaded from a Uri with a crop window over it, which a drag moves and,
 * with multi-touch on, a pinch resizes. The picture can be turned and mirrored, and the part inside
 * the window saved as JPEG. Loading and saving run on a background thread and report back on the
 * main thread.
 */
public class CropImageView extends FrameLayout {
    // Longest side of the decoded picture. Larger pictures are decoded at a power-of-two fraction.
    private static final int MAX_IMAGE_SIZE = 2048;
    private static final int JPEG_QUALITY = 90;
    // The first crop window covers this part of the picture, centred.
    private static final float INITIAL_CROP_FRACTION = 0.9f;
    // A pinch can shrink the window down to this part of the picture's shorter side.
    private static final float MIN_CROP_FRACTION = 0.1f;
    // With auto zoom, the picture is zoomed so that the window fills this part of the view.
    private static final float AUTO_ZOOM_FILL = 0.65f;
    private static final float MAX_ZOOM = 4f;

    public enum ScaleType { CENTER_INSIDE }

    public enum CropShape { RECTANGLE }

    public enum Guidelines { ON }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Outcome of saveCroppedImageAsync: the Uri written to, and the error when the crop failed.
     */
    public static class CropResult {
        private final Uri _uri;
        private final Exception _error;

        CropResult(Uri uri, Exception error) {
            _uri = uri;
            _error = error;
        }

        public Uri getUri() {
            return _uri;
        }

        public Exception getError() {
            return _error;
        }
    }

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private ProgressBar _progressBar = null;
    private ScaleGestureDetector _scaleDetector = null;

    // The shown picture, already turned and mirrored, and the crop window in its pixels.
    private Bitmap _bitmap = null;
    private final RectF _cropRect = new RectF();
    // Picture pixels to view pixels.
    private final Matrix _matrix = new Matrix();
    private float _displayScale = 1f;
    private float _zoom = 1f;

    private ScaleType _scaleType = null;
    private CropShape _cropShape = CropShape.RECTANGLE;
    private Guidelines _guidelines = null;
    private boolean _fixedAspectRatio = false;
    private boolean _multiTouchEnabled = false;
    private boolean _showCropOverlay = true;
    private boolean _showProgressBar = true;
    private boolean _autoZoomEnabled = false;
    private boolean _flippedHorizontally = false;
    private boolean _flippedVertically = false;

    private OnSetImageUriCompleteListener _onSetImageUriCompleteListener = null;
    private OnCropImageCompleteListener _onCropImageCompleteListener = null;

    private float _lastX = 0f;
    private float _lastY = 0f;

    private final Paint _bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint _shadePaint = new Paint();
    private final Paint _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _drawCrop = new RectF();
    private final RectF _drawImage = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        _shadePaint.setColor(Color.argb(150, 0, 0, 0));
        _borderPaint.setColor(Color.WHITE);
        _borderPaint.setStyle(Paint.Style.STROKE);
        _borderPaint.setStrokeWidth(2 * density);
        _guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        _guidelinePaint.setStrokeWidth(density);

        _progressBar = new ProgressBar(context);
        _progressBar.setVisibility(View.GONE);
        addView(_progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The window grows or shrinks about its centre by the pinch's factor.
                float factor = detector.getScaleFactor();
                float halfWidth = _cropRect.width() * factor / 2;
                float halfHeight = _cropRect.height() * factor / 2;
                float centerX = _cropRect.centerX();
                float centerY = _cropRect.centerY();
                _cropRect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
                clampCropRect();
                invalidate();
                return true;
            }
        });
    }

    public void setScaleType(ScaleType scaleType) {
        _scaleType = scaleType;
        updateMatrix();
    }

    public void setCropShape(CropShape cropShape) {
        _cropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        _guidelines = guidelines;
        invalidate();
    }

    /**
     * A fixed aspect ratio keeps the crop window square.
     */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        _fixedAspectRatio = fixedAspectRatio;
        resetCropWindow();
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        _multiTouchEnabled = multiTouchEnabled;
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        _showCropOverlay = showCropOverlay;
        invalidate();
    }

    /**
     * Whether a spinner shows while a picture loads or a crop is saved.
     */
    public void setShowProgressBar(boolean showProgressBar) {
        _showProgressBar = showProgressBar;
        if (!showProgressBar) {
            _progressBar.setVisibility(View.GONE);
        }
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        _autoZoomEnabled = autoZoomEnabled;
        updateZoom();
    }

    public void setFlippedHorizontally(boolean flipped) {
        if (flipped != _flippedHorizontally) {
            _flippedHorizontally = flipped;
            Matrix mirror = new Matrix();
            mirror.setScale(-1, 1);
            transformImage(mirror);
        }
    }

    public void setFlippedVertically(boolean flipped) {
        if (flipped != _flippedVertically) {
            _flippedVertically = flipped;
            Matrix mirror = new Matrix();
            mirror.setScale(1, -1);
            transformImage(mirror);
        }
    }

    public void flipImageHorizontally() {
        setFlippedHorizontally(!_flippedHorizontally);
    }

    /**
     * Turns the picture clockwise by the given degrees; the crop window turns with it.
     */
    public void rotateImage(int degrees) {
        Matrix rotation = new Matrix();
        rotation.setRotate(degrees);
        transformImage(rotation);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        _onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        _onCropImageCompleteListener = listener;
    }

    /**
     * Loads the picture in the background. The listener hears of the outcome on the main thread;
     * on an error the picture shown before stays.
     */
    public void setImageUriAsync(final Uri uri) {
        final ContentResolver resolver = getContext().getContentResolver();
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decodeUri(resolver, uri);
                } catch (Exception decodeException) {
                    error = decodeException;
                }

                final Bitmap loaded = bitmap;
                final Exception loadError = error;
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(uri, loaded, loadError);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the part of the picture inside the crop window as JPEG to the Uri, in the background.
     * The listener gets a CropResult on the main thread, holding the error when there was no
     * picture, no Uri or the write failed.
     */
    public void saveCroppedImageAsync(final Uri saveUri) {
        final ContentResolver resolver = getContext().getContentResolver();
        final Bitmap bitmap = _bitmap;
        final RectF crop = new RectF(_cropRect);
        final boolean square = _fixedAspectRatio;
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    writeCrop(resolver, bitmap, crop, square, saveUri);
                } catch (Exception saveException) {
                    error = saveException;
                }

                final CropResult result = new CropResult(saveUri, error);
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        if (_onCropImageCompleteListener != null) {
                            _onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    private static void writeCrop(ContentResolver resolver, Bitmap bitmap, RectF crop, boolean square, Uri saveUri) throws IOException {
        if (bitmap == null) {
            throw new IOException("No picture to crop");
        }
        if (saveUri == null) {
            throw new IOException("No Uri to save the crop to");
        }

        // Whole pixels inside the picture; a square window stays square.
        int width = Math.max(1, Math.min(bitmap.getWidth(), Math.round(crop.width())));
        int height = square ? width : Math.max(1, Math.min(bitmap.getHeight(), Math.round(crop.height())));
        int left = Math.max(0, Math.min(bitmap.getWidth() - width, Math.round(crop.left)));
        int top = Math.max(0, Math.min(bitmap.getHeight() - height, Math.round(crop.top)));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);

        try (OutputStream out = resolver.openOutputStream(saveUri)) {
            if ((out == null) || !cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("Cannot write the crop to " + saveUri);
            }
        }
    }

    private static Bitmap decodeUri(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }

        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;

        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode a picture from " + uri);
        }
        return bitmap;
    }

    private void onImageLoaded(Uri uri, Bitmap bitmap, Exception error) {
        showProgress(false);
        if (error == null) {
            // Mirroring asked for before the picture came applies to it now.
            Matrix mirror = new Matrix();
            mirror.setScale(_flippedHorizontally ? -1 : 1, _flippedVertically ? -1 : 1);
            _bitmap = mirror.isIdentity() ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, true);
            resetCropWindow();
        }

        if (_onSetImageUriCompleteListener != null) {
            _onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, error);
        }
    }

    /**
     * Redraws the picture through the matrix, and moves the crop window with it.
     */
    private void transformImage(Matrix transform) {
        if (_bitmap == null) {
            return;
        }

        // createBitmap moves the transformed picture's bounds to the origin, so the window moves
        // by the same offset.
        RectF bounds = new RectF(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
        transform.mapRect(bounds);
        transform.mapRect(_cropRect);
        _cropRect.offset(-bounds.left, -bounds.top);

        _bitmap = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), transform, true);
        clampCropRect();
        updateZoom();
    }

    private void resetCropWindow() {
        if (_bitmap == null) {
            return;
        }

        float width = _bitmap.getWidth();
        float height = _bitmap.getHeight();
        float cropWidth = width * INITIAL_CROP_FRACTION;
        float cropHeight = height * INITIAL_CROP_FRACTION;
        if (_fixedAspectRatio) {
            cropWidth = Math.min(width, height) * INITIAL_CROP_FRACTION;
            cropHeight = cropWidth;
        }
        _cropRect.set((width - cropWidth) / 2, (height - cropHeight) / 2, (width + cropWidth) / 2, (height + cropHeight) / 2);
        updateZoom();
    }

    /**
     * Keeps the crop window's size between the smallest allowed and the picture, and the window
     * inside the picture.
     */
    private void clampCropRect() {
        float width = _bitmap.getWidth();
        float height = _bitmap.getHeight();
        float maxWidth = _fixedAspectRatio ? Math.min(width, height) : width;
        float maxHeight = _fixedAspectRatio ? Math.min(width, height) : height;
        float minSide = Math.min(width, height) * MIN_CROP_FRACTION;

        float halfWidth = Math.max(minSide, Math.min(maxWidth, _cropRect.width())) / 2;
        float halfHeight = Math.max(minSide, Math.min(maxHeight, _cropRect.height())) / 2;
        float centerX = _cropRect.centerX();
        float centerY = _cropRect.centerY();
        _cropRect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);

        _cropRect.offset(Math.max(0, -_cropRect.left) - Math.max(0, _cropRect.right - width),
                Math.max(0, -_cropRect.top) - Math.max(0, _cropRect.bottom - height));
    }

    private float fitScale() {
        float fit = Math.min(getWidth() / (float) _bitmap.getWidth(), getHeight() / (float) _bitmap.getHeight());
        // Centre inside only ever shrinks the picture to fit the view.
        return (_scaleType == ScaleType.CENTER_INSIDE) ? Math.min(fit, 1f) : fit;
    }

    /**
     * With auto zoom the picture is zoomed in while the crop window is small in the view, up to
     * MAX_ZOOM; without it the whole picture shows.
     */
    private void updateZoom() {
        _zoom = 1f;
        if (_autoZoomEnabled && (_bitmap != null) && (getWidth() > 0) && (getHeight() > 0)) {
            float windowSize = Math.max(_cropRect.width(), _cropRect.height()) * fitScale();
            _zoom = Math.max(1f, Math.min(MAX_ZOOM, AUTO_ZOOM_FILL * Math.min(getWidth(), getHeight()) / windowSize));
        }
        updateMatrix();
    }

    private void updateMatrix() {
        if ((_bitmap != null) && (getWidth() > 0) && (getHeight() > 0)) {
            _displayScale = fitScale() * _zoom;
            _matrix.setScale(_displayScale, _displayScale);
            _matrix.postTranslate(offset(getWidth(), _bitmap.getWidth() * _displayScale, _cropRect.centerX() * _displayScale),
                    offset(getHeight(), _bitmap.getHeight() * _displayScale, _cropRect.centerY() * _displayScale));
        }
        invalidate();
    }

    /**
     * Offset of the picture along one side: centred when it fits, else centred on the crop window
     * without leaving a gap at either edge.
     */
    private static float offset(float viewSize, float imageSize, float focus) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2;
        }
        return Math.max(viewSize - imageSize, Math.min(0, viewSize / 2 - focus));
    }

    private void showProgress(boolean show) {
        _progressBar.setVisibility((show && _showProgressBar) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((_bitmap == null) || !_showCropOverlay) {
            return super.onTouchEvent(event);
        }

        if (_multiTouchEnabled) {
            _scaleDetector.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _lastX = event.getX();
                _lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger drags the window, in picture pixels.
                if ((event.getPointerCount() == 1) && !_scaleDetector.isInProgress()) {
                    _cropRect.offset((event.getX() - _lastX) / _displayScale, (event.getY() - _lastY) / _displayScale);
                    clampCropRect();
                    invalidate();
                }
                _lastX = event.getX();
                _lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays carries on the drag from where it is.
                int remaining = (event.getActionIndex() == 0) ? 1 : 0;
                _lastX = event.getX(remaining);
                _lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateZoom();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (_bitmap != null) {
            canvas.drawBitmap(_bitmap, _matrix, _bitmapPaint);
            if (_showCropOverlay) {
                drawCropOverlay(canvas);
            }
        }
        // The progress bar is drawn over the picture.
        super.dispatchDraw(canvas);
    }

    private void drawCropOverlay(Canvas canvas) {
        _drawImage.set(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
        _matrix.mapRect(_drawImage);
        _drawCrop.set(_cropRect);
        _matrix.mapRect(_drawCrop);

        // Shade the picture outside the window.
        canvas.drawRect(_drawImage.left, _drawImage.top, _drawImage.right, _drawCrop.top, _shadePaint);
        canvas.drawRect(_drawImage.left, _drawCrop.bottom, _drawImage.right, _drawImage.bottom, _shadePaint);
        canvas.drawRect(_drawImage.left, _drawCrop.top, _drawCrop.left, _drawCrop.bottom, _shadePaint);
        canvas.drawRect(_drawCrop.right, _drawCrop.top, _drawImage.right, _drawCrop.bottom, _shadePaint);

        if (_guidelines == Guidelines.ON) {
            // Rule of thirds.
            for (int i = 1; i < 3; i++) {
                float x = _drawCrop.left + _drawCrop.width() * i / 3;
                float y = _drawCrop.top + _drawCrop.height() * i / 3;
                canvas.drawLine(x, _drawCrop.top, x, _drawCrop.bottom, _guidelinePaint);
                canvas.drawLine(_drawCrop.left, y, _drawCrop.right, y, _guidelinePaint);
            }
        }

        if (_cropShape == CropShape.RECTANGLE) {
            canvas.drawRect(_drawCrop, _borderPaint);
        }
    }
}
