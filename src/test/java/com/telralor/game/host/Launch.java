/*
 * Runs AppHost through JUnit so Robolectric prepares the Android environment; an optional first
 * argument becomes host.commands, failure traces are printed, and the exit code is 0 on success, 1
 * otherwise.
 */
package com.telralor.game.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app by hand: java ... Launch [command file]. */
public class Launch {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("host.commands", args[0]);
        }
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
