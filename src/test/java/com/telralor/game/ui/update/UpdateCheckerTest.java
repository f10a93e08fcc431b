package com.telralor.game.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralor.game.AppTestCase;
import com.telralor.game.net.Waiter;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class UpdateCheckerTest extends AppTestCase {

    @Test
    public void everyCheckCallsBackWithTheNewerVersion() {
        AtomicInteger finished = new AtomicInteger();
        UpdateChecker.getInstance().checkUpdate(finished::incrementAndGet);
        Waiter.settle();
        UpdateChecker.getInstance().checkUpdate(finished::incrementAndGet);
        Waiter.settle();
        assertEquals(2, finished.get());
        UpdateChecker.VersionInfo latest = UpdateChecker.getInstance().getLatestVersion();
        assertEquals("1.1.0", latest.newVersion);
        assertTrue(latest.hasUpdate);
        assertTrue(latest.url.endsWith("/download/coinmarket-1.1.0.apk"));
    }
}
