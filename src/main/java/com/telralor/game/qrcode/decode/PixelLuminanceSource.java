/*
 * Adapts ARGB pixels to zxing's LuminanceSource by converting them to grey once, in the
 * constructor. getRow and getMatrix then serve parts of that buffer, and the original pixels are
 * kept for rebuilding a bitmap.
 */
package com.telralor.game.qrcode.decode;

import com.google.zxing.LuminanceSource;
import com.telralor.game.qrcode.common.LuminanceSourceBuffer;

/**
 * ARGB pixels (as Bitmap.getPixels gives them) as a zxing luminance source, their grey values
 * written into the buffer. The pixels are kept so the decode task can hand the picture back.
 */
public class PixelLuminanceSource extends LuminanceSource {

    final int[] pixels;
    final LuminanceSourceBuffer buffer;

    public PixelLuminanceSource(int[] pixels, LuminanceSourceBuffer buffer) {
        super(buffer.width, buffer.height);
        this.pixels = pixels;
        this.buffer = buffer;
        // The loop runs over the buffer's length, so pixels must hold at least width * height
        // entries. For example, white 0xFFFFFFFF gives (255 + 510 + 255) / 4 = 255, and the alpha
        // byte is ignored.
        for (int i = 0; i < buffer.luminances.length; i++) {
            int p = pixels[i];
            // green counts twice, as the eye sees it brighter
            buffer.luminances[i] = (byte) ((((p >> 16) & 0xff) + 2 * ((p >> 8) & 0xff) + (p & 0xff)) / 4);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // The caller's row array is reused when it is long enough; otherwise a new one is made.
        if (row == null || row.length < buffer.width) {
            row = new byte[buffer.width];
        }
        System.arraycopy(buffer.luminances, y * buffer.width, row, 0, buffer.width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Returns the buffer's own array, so any change the caller makes to it changes the source.
        return buffer.luminances;
    }
}
