/*
 * Callbacks of QRCodeDecodeTask, all posted to the main thread: candidate points while decoding,
 * then one call to either success or failure.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/** Hears a QRCodeDecodeTask, on the main thread. */
public interface DecodeListener {

    /** A finder point was seen while decoding. */
    void onPointFound(ResultPoint point);

    /** The code was read; bitmap is the decoded picture, the listener's to recycle. */
    void onDecodeSucceeded(Result result, DecodeError error, Bitmap bitmap);

    /**
     * Called when no code was read; error is FAILED.
     */
    void onDecodeFailed(DecodeError error);
}
