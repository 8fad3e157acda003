/*
 * Calls the WebViewClient and WebChromeClient that the main screen set on its first WebView
 * directly. Small subclasses of the engine's handler and request types record what the app
 * answered. The tests cover error toasts, basic-auth prompts and per-host saved credentials,
 * camera permission prompts and SSL error prompts. Where a dialog appears, a button is clicked and
 * the main looper idled before the recorded answer is checked.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.net.Uri;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientTest {

    private MainScreen screen;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void start() {
        screen = new MainScreen(0, "https://intra.example.jp/index.html");
        webView = screen.webView(0);
        // Taken from the shadow, so the tests call the client the app registered.
        client = screen.shadowWebView(0).getWebViewClient();
    }

    @After
    public void close() {
        screen.close();
    }

    /**
     * Idles after the click so any work the button posts has run before the assertion.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** What the web engine's handler was told; after a rejection the engine says not to reuse. */
    private static class AuthHandler extends HttpAuthHandler {
        String answer;
        /**
         * Returned by useHttpAuthUsernamePassword. True lets the app reuse saved credentials;
         * false reports that the last ones were rejected.
         */
        boolean firstAttempt = true;

        @Override
        public boolean useHttpAuthUsernamePassword() {
            return firstAttempt;
        }

        @Override
        public void proceed(String username, String password) {
            // Records user and password as one string, separated by a colon, for a single
            // comparison.
            answer = username + ":" + password;
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    private static class SslHandler extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void eachErrorCodeShowsItsToast() {
        // Each known code maps to its own string; -999 matches none and falls to the unknown-error
        // message.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://intra.example.jp/");
        assertEquals(string(R.string.ERROR_HOST_LOOKUP), ShadowToast.getTextOfLatestToast());
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", "https://intra.example.jp/");
        assertEquals(string(R.string.ERROR_TIMEOUT), ShadowToast.getTextOfLatestToast());
        client.onReceivedError(webView, -999, "other", "https://intra.example.jp/");
        assertEquals(string(R.string.ERROR_UNKNOWN), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void basicAuthAsksOnceAndThenUsesTheSavedCredentials() {
        AuthHandler first = new AuthHandler();
        // Nothing is saved yet, so a dialog with username and password fields appears.
        client.onReceivedHttpAuthRequest(webView, first, "intra.example.jp", "realm");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username_edit)).setText("taro");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("secret");
        // The positive button passes the typed values to the handler and saves them for the host.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("taro:secret", first.answer);

        AuthHandler second = new AuthHandler();
        // Same host with reuse allowed: the saved credentials answer at once, and no new dialog
        // appears.
        client.onReceivedHttpAuthRequest(webView, second, "intra.example.jp", "realm");
        assertEquals("taro:secret", second.answer);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // the server turned the saved credentials down: ask again
        AuthHandler rejected = new AuthHandler();
        // Reuse refused: nothing is answered yet and a new dialog asks again.
        rejected.firstAttempt = false;
        client.onReceivedHttpAuthRequest(webView, rejected, "intra.example.jp", "realm");
        assertNull(rejected.answer);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog = ShadowAlertDialog.getLatestAlertDialog();

        AuthHandler otherHost = new AuthHandler();
        // Saved credentials belong to one host, so another host gets a fresh dialog; the negative
        // button calls cancel on its handler.
        client.onReceivedHttpAuthRequest(webView, otherHost, "other.example.jp", "realm");
        assertNull(otherHost.answer);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel", otherHost.answer);
    }

    @Test
    public void savingCredentialsAgainReplacesThoseOfTheHost() {
        HashMap<String, String> old = new HashMap<>();
        old.put("host", "intra.example.jp");
        old.put("userName", "taro");
        old.put("userPass", "old");
        // Two saves for the same host leave one entry, holding the later password.
        screen.activity.setBasicArray(old);
        HashMap<String, String> renewed = new HashMap<>(old);
        renewed.put("userPass", "new");
        screen.activity.setBasicArray(renewed);

        assertEquals(1, screen.activity.getBasicArray().size());
        assertEquals("new", screen.activity.getBasicArray().get(0).get("userPass"));
    }

    private static class Permission extends PermissionRequest {
        String answer;

        @Override
        public Uri getOrigin() {
            return Uri.parse("https://intra.example.jp/");
        }

        @Override
        public String[] getResources() {
            // Asks only for video capture, so a grant must name exactly that resource.
            return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            answer = String.join(",", resources);
        }

        @Override
        public void deny() {
            answer = "deny";
        }
    }

    @Test
    public void aPagesCameraRequestWaitsForTheUser() {
        WebChromeClient chrome = screen.shadowWebView(0).getWebChromeClient();
        Permission allowed = new Permission();
        // The request stays unanswered until the user chooses. Positive grants the requested
        // resources and negative denies.
        chrome.onPermissionRequest(allowed);
        assertNull(allowed.answer);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, allowed.answer);

        Permission refused = new Permission();
        chrome.onPermissionRequest(refused);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("deny", refused.answer);
    }

    @Test
    public void sslErrorDialogContinuesOrCancels() {
        // An untrusted-certificate error for the page's host. The dialog message puts the host
        // name between the two string resources.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("intra.example.jp", "intra.example.jp", "", ""), "https://intra.example.jp/index.html");
        SslHandler continued = new SslHandler();
        client.onReceivedSslError(webView, continued, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.ERROR_SSL_MESSAGE_FRONT) + "intra.example.jp" + string(R.string.ERROR_SSL_MESSAGE_BEHIND),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Positive lets the load go on through proceed; negative calls cancel.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("proceed", continued.answer);

        SslHandler cancelled = new SslHandler();
        client.onReceivedSslError(webView, cancelled, error);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel", cancelled.answer);
    }
}
