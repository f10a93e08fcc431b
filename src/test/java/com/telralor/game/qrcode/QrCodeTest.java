/*
 * Two round trips through the QR code. In the first, a 500-pixel code with a logo becomes pixels
 * fed to QRCodeDecodeTask, whose listener puts the text or the DecodeError into box. In the
 * second, CaptureActivity gets a file written by QRCodeEncoder and must finish with RESULT_OK and
 * the text under "result". Both tests poll for at most about 5 s, 500 rounds of 10 ms, running
 * main-looper tasks between sleeps so callbacks posted there are run.
 */
package com.telralor.game.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.telralor.game.qrcode.common.LuminanceSourceBuffer;
import com.telralor.game.qrcode.decode.DecodeError;
import com.telralor.game.qrcode.decode.DecodeListener;
import com.telralor.game.qrcode.decode.PixelLuminanceSource;
import com.telralor.game.qrcode.decode.QRCodeDecodeTask;
import com.telralor.game.qrcode.encode.QRCodeEncoder;
import com.telralor.game.ui.component.QrCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    /**
     * Returns quietly on timeout; box[0] is then still null and the caller's assertEquals fails.
     */
    private static void waitFor(Object[] box) throws InterruptedException {
        for (int i = 0; i < 500 && box[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aCodeWithALogoDecodesToItsText() throws Exception {
        // A new ARGB_8888 bitmap starts all transparent, so the logo is blank, and decoding must
        // still work with it in the code.
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Bitmap code = QrCodeUtils.createQrCode("https://example.org/invite?id=7", 500, logo);
        int[] pixels = new int[500 * 500];
        // Reads all 500×500 = 250000 pixels, with a row stride of 500.
        code.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        final Object[] box = new Object[1];
        new QRCodeDecodeTask(new PixelLuminanceSource(pixels, new LuminanceSourceBuffer(500, 500)), new DecodeListener() {
            @Override
            public void onPointFound(ResultPoint point) {
            }

            @Override
            public void onDecodeSucceeded(Result result, DecodeError error, Bitmap bitmap) {
                box[0] = result.getText();
            }

            @Override
            public void onDecodeFailed(DecodeError error) {
                // A failure also fills box, so the wait ends early and the assertion shows the
                // error instead of timing out.
                box[0] = error;
            }
        }).execute();
        waitFor(box);
        assertEquals("https://example.org/invite?id=7", box[0]);
    }

    @Test
    public void captureReturnsTheTextOfTheCodeInThePicture() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png").getPath();
        QRCodeEncoder.encodeToFile("promoter-42", 280, 280, null, path);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra(CaptureActivity.EXTRA_IMAGE_PATH, path);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The activity finishes once the picture is decoded; same 5 s bound as waitFor.
        for (int i = 0; i < 500 && !capture.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("promoter-42", shadowOf(capture).getResultIntent().getStringExtra("result"));
    }
}
