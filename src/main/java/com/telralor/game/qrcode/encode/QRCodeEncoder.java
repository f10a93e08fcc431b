/*
 * Renders text as a QR code with zxing, either as an in-memory bitmap or as a PNG file.
 * encodeToFile wraps encode and turns any encoding or write failure into false.
 */
package com.telralor.game.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/** Draws QR codes with zxing. */
public class QRCodeEncoder {

    /** A black-on-white QR code of content, width by height pixels; hints may be null. */
    public static Bitmap encode(String content, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // The size comes from the matrix, which can be larger than the size asked for when the
        // code needs more pixels.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Fills row-major at index y * w + x, one pixel per matrix cell: set cells are
                // black and the rest white.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Writes the code to filePath as a PNG; false when it could not be drawn or written. */
    public static boolean encodeToFile(String content, int width, int height, Map<EncodeHintType, ?> hints,
                                       String filePath) {
        // try-with-resources closes the stream on every path, including a failed encode.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            Bitmap bitmap = encode(content, width, height, hints);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Recycled right after compressing, since only the file outlives this call.
            bitmap.recycle();
            return written;
        } catch (WriterException | IOException e) {
            return false;
        }
    }
}
