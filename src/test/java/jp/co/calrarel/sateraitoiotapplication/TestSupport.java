/*
 * Static helpers shared by the tests. They poll a condition while the main looper runs, wait for
 * port 8443 on the local host to accept connections, and read the message of the latest dialog.
 * The two waits fail the test through JUnit once their deadline passes.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Waiting for the app's background threads, with the main looper running meanwhile. */
final class TestSupport {

    /**
     * No instances; every member is static.
     */
    private TestSupport() {
    }

    /**
     * Each round checks the condition, idles the main looper, then sleeps 50 ms. After 20 seconds
     * it fails the test, naming what was awaited.
     */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs whatever the app's threads posted to the main thread; a condition that
            // depends on such a callback could not turn true otherwise.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One last idle after success runs anything the final step posted, so the caller sees its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Maven starts the RDM stand-in beside the tests; waits until it listens. */
    static void awaitRdmServer() {
        // Tries to connect every 200 ms for up to 30 seconds. The first connect that succeeds
        // returns at once, and try-with-resources closes the probe socket.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("localhost", 8443)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    fail("the RDM stand-in is not listening on localhost:8443");
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the last dialog shown, platform or support AlertDialog alike. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts. A dismissed one gives null, and so does a dialog
        // without the standard message view.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
