/*
 * Encodes text as a square QR bitmap with the zxing hints set here and can stamp a logo on its
 * centre. An encoding failure yields null instead of an exception.
 */
package com.telralor.game.ui.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telralor.game.qrcode.encode.QRCodeEncoder;

import java.util.EnumMap;
import java.util.Map;

/** QR code pictures for share cards. */
public class QrCodeUtils {

    /**
     * A size by size QR code of content with logo (may be null) drawn over its centre at a fifth
     * of its width; the highest error correction keeps it readable. Null if it cannot be drawn.
     */
    public static Bitmap createQrCode(String content, int size, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module around the code, narrower than the encoder's usual margin.
        hints.put(EncodeHintType.MARGIN, 1);
        Bitmap code;
        try {
            code = QRCodeEncoder.encode(content, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        if (logo != null) {
            // Draws on a mutable ARGB copy, because a Canvas needs a mutable bitmap.
            Bitmap withLogo = code.copy(Bitmap.Config.ARGB_8888, true);
            // half is a tenth of the size, so the logo's square is a fifth of it: size 500 gives
            // half 50 and the rect 200..300 on both axes, a 100 px logo scaled into the middle.
            int half = size / 10;
            new Canvas(withLogo).drawBitmap(logo, null,
                    new Rect(size / 2 - half, size / 2 - half, size / 2 + half, size / 2 + half), null);
            // The encoded original is freed once the copy replaces it.
            code.recycle();
            code = withLogo;
        }
        return code;
    }
}
