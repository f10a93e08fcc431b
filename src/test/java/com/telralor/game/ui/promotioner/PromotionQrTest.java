/*
 * Round-trips a promotion QR code: the creator fragment writes a code image, QRCodeScan starts
 * CaptureActivity for a result, and scan() builds that activity for real, waits for it to finish
 * and feeds its result back to the scan screen. The tests then read the decoded text and hints,
 * check what confirm does when the scan sits above the creator, and check that a scan with no
 * saved picture closes the screen.
 */
package com.telralor.game.ui.promotioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telralor.game.ScreenTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.net.Waiter;
import com.telralor.game.qrcode.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class PromotionQrTest extends ScreenTestCase {

    /** Opens the scan screen and hands it what the scanner returns for the newest picture. */
    private void scan() {
        show(QRCodeScan.class, null);
        ShadowActivity.IntentForResult request = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The capture activity is built from the same intent the scan screen sent, and once it
        // finishes its result code and intent are delivered back as if the system returned them.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        Waiter.until(capture::isFinishing, 5000);
        shadowOf(activity()).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Waiter.settle();
    }

    @Test
    public void aPromotionCodeIsMadeAndScannedBack() {
        show(PromotionQRCodeCreatorFrag.class, null);
        assertEquals("请使用[帮你练App]扫描二维码", text(R.id.hint_text));
        assertTrue(new File(PromotionQRCodeCreatorFrag.getQRCodeFilePath("qr_register")).exists());
        scan();
        // The decoded text is URL_PREFIX followed by JSON with an empty tg_id and type register;
        // the screen marks it invalid but still offers copy.
        assertEquals(PromotionQRCodeCreatorFrag.URL_PREFIX + "{\"tg_id\":\"\",\"type\":\"register\"}", text(R.id.scan_result_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.telralor_qrcode_ll).getVisibility());
        assertEquals("无效的二维码!", text(R.id.buy_hint_text));
        tap(R.id.copy_btn);
        assertEquals(text(R.id.scan_result_tv), clipboard());
    }

    @Test
    public void confirmLeavesTheScanForThePageUnderIt() {
        PromotionQRCodeCreatorFrag creator = show(PromotionQRCodeCreatorFrag.class, null);
        QRCodeScan scan = new QRCodeScan();
        // The scan is pushed above the creator with navigateTo, so confirming has to return to the
        // creator instead of finishing the activity.
        FragmentNavigator.navigateTo(creator, scan, 0, false);
        Waiter.settle();
        // A result with request code 1000 and a result extra gives the scan screen something to
        // confirm.
        scan.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("result", "hello"));
        scan.getView().findViewById(R.id.confirm_btn).performClick();
        assertFalse(activity().isFinishing());
        assertFalse(creator.isHidden());
    }

    @Test
    public void aScanWithNoPictureLeavesTheScreen() {
        // With no code picture saved first, the scan returns nothing usable and the screen
        // finishes.
        scan();
        assertTrue(activity().isFinishing());
    }
}
