/*
 * Decodes a QR code from a still picture and returns its text as the activity result. onCreate
 * picks the picture: the EXTRA_IMAGE_PATH extra, or else the most recently modified file anywhere
 * under the public Pictures directory. It turns the picture's pixels into a PixelLuminanceSource,
 * frees the bitmap, and starts a QRCodeDecodeTask whose listener sets the result and finishes.
 * Every path ends in finish, with RESULT_OK and a "result" extra only on a successful decode.
 */
package com.telralor.game.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.telralor.game.qrcode.common.LuminanceSourceBuffer;
import com.telralor.game.qrcode.decode.DecodeError;
import com.telralor.game.qrcode.decode.DecodeListener;
import com.telralor.game.qrcode.decode.PixelLuminanceSource;
import com.telralor.game.qrcode.decode.QRCodeDecodeTask;

import java.io.File;

/**
 * Stand-in for the camera scanner (there is no camera here): it reads the QR code from a picture
 * file instead, the path in the EXTRA_IMAGE_PATH extra or else the newest file in the device's
 * picture storage (folders included). It returns RESULT_OK with the decoded text in the "result" extra, or
 * RESULT_CANCELED when there is no picture or no code in it.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (path == null) {
            path = newestPicture();
        }
        // A missing path and an unreadable file both give a null bitmap, so both end as
        // RESULT_CANCELED.
        Bitmap bmp = path == null ? null : BitmapFactory.decodeFile(path);
        if (bmp == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // getPixels fills the array row after row with a stride equal to the width, which is the
        // layout PixelLuminanceSource reads.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        PixelLuminanceSource source = new PixelLuminanceSource(pixels,
                new LuminanceSourceBuffer(bmp.getWidth(), bmp.getHeight()));
        // The pixel array now holds its own copy of the picture, so the bitmap is no longer
        // needed.
        bmp.recycle();
        new QRCodeDecodeTask(source, new DecodeListener() {
            @Override
            public void onPointFound(ResultPoint point) {
            }

            @Override
            public void onDecodeSucceeded(Result result, DecodeError error, Bitmap bitmap) {
                // The bitmap the task builds belongs to this listener, so it is recycled at once;
                // only the text is returned.
                bitmap.recycle();
                setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
                finish();
            }

            @Override
            public void onDecodeFailed(DecodeError error) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }).execute();
    }

    private static String newestPicture() {
        File newest = newestIn(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        return newest == null ? null : newest.getAbsolutePath();
    }

    /** The newest file in dir and its folders (the app keeps its QR codes in Pictures/QRCode). */
    private static File newestIn(File dir) {
        // listFiles gives null for a missing or unreadable directory, and that directory then
        // yields null.
        File[] files = dir.listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                // Folders are searched recursively and compete through their own newest file. An
                // empty folder yields null and is skipped.
                File candidate = f.isDirectory() ? newestIn(f) : f;
                // The strict greater-than keeps the file found first when modification times are
                // equal.
                if (candidate != null && (newest == null || candidate.lastModified() > newest.lastModified())) {
                    newest = candidate;
                }
            }
        }
        return newest;
    }
}
