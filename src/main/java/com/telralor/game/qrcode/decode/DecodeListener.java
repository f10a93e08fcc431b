package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;

import com.google.a.r;
import com.google.a.t;

/** Hears a QRCodeDecodeTask, on the main thread. */
public interface DecodeListener {

    /** A finder point was seen while decoding. */
    void onPointFound(t point);

    /** The code was read; bitmap is the decoded picture, the listener's to recycle. */
    void onDecodeSucceeded(r result, DecodeError error, Bitmap bitmap);

    void onDecodeFailed(DecodeError error);
}
