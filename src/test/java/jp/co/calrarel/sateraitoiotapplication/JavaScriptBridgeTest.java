/*
 * Exercises the JavaScript interface that pages get as CalrarelIoTApplication, on a MainScreen
 * with two pages whose page 0 is shown. Each test drives bridge calls and checks what reaches the
 * shadowed platform. That is the PCM written for speech, the players' sources and states for
 * sounds, scanner intents and the evaluated returnJS script for QR codes, and chooser callbacks
 * for files.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.co.calrarel.sateraitoiotapplication.db.SoundInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Sounddb;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PcmAudioTrack.class)
public class JavaScriptBridgeTest {

    private MainScreen screen;
    private WebViewFragment.JavaScriptInterface bridge;

    @Before
    public void start() {
        // Cleared before each test so written() holds only this test's speech.
        PcmAudioTrack.clear();
        screen = new MainScreen(0, "http://localhost/one.html", "http://localhost/two.html");
        bridge = (WebViewFragment.JavaScriptInterface) screen.shadowWebView(0).getJavascriptInterface("CalrarelIoTApplication");
    }

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void speakSpeaksTheText() {
        bridge.Speak("こんにちは");
        // Expects a single write, of size 5 * 1600 + 32000 = 40000, as recorded by PcmAudioTrack.
        TestSupport.until("the speech", () -> PcmAudioTrack.written().equals(Collections.singletonList(5 * 1600 + 32000)));
    }

    @Test
    public void soundPlaysTheStoredSoundOrTheUrl() {
        SoundInformation bell = new SoundInformation();
        bell.setFileKey("bell");
        bell.setFileData("/sdcard/Documents/CalrarelOffice/bell.mp3");
        // Stores key "bell" so Sound finds it in Sounddb and plays its file instead of treating
        // "bell" as a URL.
        new Sounddb(RuntimeEnvironment.getApplication()).insert(bell);
        // the media device knows these two sources
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Documents/CalrarelOffice/bell.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/chime.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each created player's shadow in creation order, so index 0 is the bell and 1
        // the chime.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        bridge.Sound("bell");
        // Idling the main looper lets prepareAsync finish and onPrepared call start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource("/sdcard/Documents/CalrarelOffice/bell.mp3"), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        bridge.Sound("http://localhost/chime.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        // The second Sound call released the first player through soundStop, which leaves it in
        // END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(DataSource.toDataSource("http://localhost/chime.mp3"), players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void qrCodeHandsTheScannedTextToReturnJs() {
        bridge.QRCode();
        // Nothing handles the SCAN action yet, so resolveActivity gives null and no activity
        // starts.
        assertNull("no scanner app: nothing happens", shadowOf(screen.activity).getNextStartedActivityForResult());

        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        // Registers a scanner with a filter for SCAN in the default category, which
        // resolveActivity needs to find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter scans = new IntentFilter("com.google.zxing.client.android.SCAN");
        scans.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, scans);
        WebViewFragment.JavaScriptInterface hiddenPage = (WebViewFragment.JavaScriptInterface) screen.shadowWebView(1).getJavascriptInterface("CalrarelIoTApplication");
        hiddenPage.QRCode();
        assertNull("only the page shown answers", shadowOf(screen.activity).getNextStartedActivityForResult());
        bridge.QRCode();
        ShadowActivity.IntentForResult scan = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

        shadowOf(screen.activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "it's\nok"));
        shadowOf(Looper.getMainLooper()).idle();
        // The scan text, with its quote and newline, comes back escaped as \' and \n inside a
        // returnJS call guarded by a typeof check.
        assertEquals("if(typeof(returnJS) != 'undefined'){returnJS('it\\'s\\nok');}", screen.shadowWebView(0).getLastEvaluatedJavascript());
    }

    @Test
    public void fileChoosersHandBackTheChosenFileOrNothing() {
        WebChromeClient chrome = screen.shadowWebView(0).getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // A null params argument still opens the chooser; the page's callback is answered from the
        // result below.
        chrome.onShowFileChooser(screen.webView(0), callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(screen.activity).getNextStartedActivityForResult();
        // The started intent is the chooser wrapping the GET_CONTENT request.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/file/7");
        shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        chrome.onShowFileChooser(screen.webView(0), callback, null);
        // A cancel with no data answers the array callback with null, not an empty array.
        shadowOf(screen.activity).receiveResult(shadowOf(screen.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);

        // The single-Uri form goes through openFileChooser and gets the bare Uri.
        Uri[] single = new Uri[1];
        ((WebViewFragment.ChromeClient) chrome).openFileChooser(value -> single[0] = value);
        shadowOf(screen.activity).receiveResult(shadowOf(screen.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, single[0]);
    }
}
