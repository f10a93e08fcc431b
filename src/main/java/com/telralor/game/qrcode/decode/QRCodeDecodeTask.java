/*
 * Runs one zxing QR decode of a PixelLuminanceSource on a new thread and reports to a
 * DecodeListener through a main-looper Handler. execute builds hints that ask zxing to try harder
 * and to report candidate finder points, and each point is posted to onPointFound as it arrives.
 * When the decode ends, one posted runnable either calls onDecodeFailed with FAILED, or builds an
 * ARGB bitmap from the source pixels and calls onDecodeSucceeded with NONE.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes one QR code from a luminance source off the main thread with zxing, and reports to the
 * listener on the main thread.
 */
public class QRCodeDecodeTask {

    private final PixelLuminanceSource source;
    private final DecodeListener listener;
    /**
     * Bound to the main looper, so every listener call runs on the main thread whatever thread
     * posts it.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public QRCodeDecodeTask(PixelLuminanceSource source, DecodeListener listener) {
        this.source = source;
        this.listener = listener;
    }

    public void execute() {
        // Each execute starts a fresh thread; the task keeps no state between runs.
        new Thread() {
            @Override
            public void run() {
                Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                // Called on the decoding thread. The point is final so the posted runnable can
                // capture it.
                hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
                    @Override
                    public void foundPossibleResultPoint(final ResultPoint point) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPointFound(point);
                            }
                        });
                    }
                });
                Result found;
                try {
                    // HybridBinarizer turns the grey values into black and white before
                    // QRCodeReader searches them.
                    found = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                } catch (ReaderException e) {
                    found = null;
                }
                final Result result = found;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onDecodeFailed(DecodeError.FAILED);
                        } else {
                            // Built on the main thread, and only on success, from the kept pixels
                            // at the buffer's size. The listener must recycle it.
                            Bitmap bitmap = Bitmap.createBitmap(source.pixels, source.buffer.width,
                                    source.buffer.height, Bitmap.Config.ARGB_8888);
                            listener.onDecodeSucceeded(result, DecodeError.NONE, bitmap);
                        }
                    }
                });
            }
        }.start();
    }
}
