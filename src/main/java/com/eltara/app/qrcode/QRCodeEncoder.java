package com.eltara.app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a barcode bitmap of the given format and size, black on white. The data is
 * always plain text (type "TEXT_TYPE"), so type and bundle are not read.
 */
public class QRCodeEncoder {

    private String _contents;
    private BarcodeFormat _format;
    private int _dimension;

    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {

        _contents = data;
        _format = BarcodeFormat.valueOf(format);
        _dimension = dimension;

    }

    /**
     * The text goes as UTF-8, so characters beyond Latin-1 survive the round trip.
     */
    public Bitmap encodeAsBitmap() throws WriterException {

        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        BitMatrix matrix = new MultiFormatWriter().encode(_contents, _format, _dimension, _dimension, hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {

            for (int x = 0; x < width; x++)

                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;

        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;

    }

}
