/*
 * Robolectric tests of the robot tag language that a page hands to the app through its JavaScript
 * bridges: html: fetches that cut out and store a value, value placeholders, speak:,
 * if/elseif/else, jump and labels, and goto start, plus the date words, arrays, step replace and
 * HTTPS setup they rely on. Each test starts a MainScreen and a local HTTP server that answers
 * every path with the current value between <b> tags and records the path. run() sets that value,
 * sends a tag page through the bridge and returns the fetched paths, so each branch taken shows up
 * as a fetched path. PcmAudioTrack counts spoken audio instead of playing it.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.calrarel.sateraitoiotapplication.API.HttpRequestManager;
import jp.co.calrarel.sateraitoiotapplication.data.BrowserData;
import jp.co.calrarel.sateraitoiotapplication.tag.DateCheck;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PcmAudioTrack.class)
public class RobotTagTest {

    private MainScreen screen;
    private WebViewFragment.JavaScriptInterface bridge;
    private HttpServer pages;
    /**
     * The server's handler threads write to this list while the test reads it, hence a concurrent
     * list; value is volatile for the same reason.
     */
    private final List<String> fetched = new CopyOnWriteArrayList<>();
    private volatile String value = "";

    @Before
    public void start() throws IOException {
        // Sample counts live in a static list, so they are emptied at the start of each test.
        PcmAudioTrack.clear();
        // the pages that html: fetches; /value answers the current value between <b> tags
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            byte[] body = ("<html><body><b>" + value + "</b></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pages.start();
        screen = new MainScreen(0, "http://localhost/robot.html");
        // This is the bridge registered under the name CalrarelIoTApplication, the one the page's
        // script calls.
        bridge = (WebViewFragment.JavaScriptInterface) screen.shadowWebView(0).getJavascriptInterface("CalrarelIoTApplication");
    }

    @After
    public void close() {
        screen.close();
        pages.stop(0);
    }

    private String url(String path) {
        return "http://localhost:" + pages.getAddress().getPort() + path;
    }

    private static String page(String... commands) {
        // Wraps the commands in a robot element with event=open, one command per line.
        return "<html><body><p>robot</p>\n<robot event=open>\n" + String.join("\n", commands) + "\n</robot>\n</body></html>";
    }

    /** The value that the page's html: fetch will store, then the paths fetched by the page. */
    private List<String> run(String stored, String... commands) {
        value = stored;
        fetched.clear();
        bridge.getHtmlCode(page(commands));
        // Returns the shared list itself, which the next run() clears, so a result must be checked
        // before running again.
        return fetched;
    }

    @Test
    public void htmlFetchesCutsStoresAndReturnsThePage() {
        // The fields are URL, start tag, end tag and variable name; the trailing true also hands
        // the cut value back to the page through returnJS.
        run("今日の天気", "html:" + url("/news") + ",<b>,</b>,str_news,true");
        assertEquals("if(typeof(returnJS) != 'undefined'){returnJS('今日の天気');}", screen.shadowWebView(0).getLastEvaluatedJavascript());

        bridge.getHtmlCode("<html><body><p>[$$ str_news $$]</p></body></html>");
        String replace = screen.shadowWebView(0).getLastEvaluatedJavascript();
        assertTrue(replace, replace.startsWith("javascript:$(document).find('body')"));
        assertTrue(replace, replace.contains("'\\u4eca\\u65e5\\u306e\\u5929\\u6c17'"));
    }

    @Test
    public void valuesReachThePageOnItsOwnThread() throws InterruptedException {
        screen.activity.getFragment(0).getBrowserData().setDictionary("str_x", "v");
        String before = screen.shadowWebView(0).getLastEvaluatedJavascript();
        // as the page's JavaScript bridge thread calls it
        Thread bridgeThread = new Thread(() -> bridge.getHtmlCode("<html><body><p>[$$ str_x $$]</p></body></html>"));
        bridgeThread.start();
        bridgeThread.join(10000);
        // When the call comes from another thread, the page update is posted rather than run, so
        // nothing is evaluated until the main looper runs.
        assertEquals(before, screen.shadowWebView(0).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.shadowWebView(0).getLastEvaluatedJavascript().startsWith("javascript:$(document).find('body')"));
    }

    @Test
    public void theEventIsFoundAfterOtherAttributes() {
        value = "";
        fetched.clear();
        bridge.getHtmlCode("<html><body>\n<robot log=true event=open>\nhtml:" + url("/opened") + "\n</robot>\n</body></html>");
        assertEquals(Collections.singletonList("/opened"), fetched);
    }

    @Test
    public void dateWordsMatchAndReadTheDate() {
        Calendar now = Calendar.getInstance();
        // With a date string, TodayCheck matches the word against today's date in 年月日 form; with
        // the activity, it returns the date text, which holds the weekday name in parentheses.
        assertTrue(DateCheck.TodayCheck("Today", String.format("%d年%02d月%02d日", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))));
        assertTrue(DateCheck.TodayCheck("Today", screen.activity).contains("(" + new SimpleDateFormat("EEEE").format(now.getTime()) + ")"));
        now.set(Calendar.HOUR_OF_DAY, 15);
        // HourCheck returns the hour of day, here 15, followed by the HOUR string resource.
        assertEquals("15" + screen.activity.getString(R.string.HOUR), DateCheck.HourCheck(now, screen.activity));
    }

    @Test
    public void anHttpsFetchLeavesTheHostCheckOfTheProcessAlone() {
        HostnameVerifier before = HttpsURLConnection.getDefaultHostnameVerifier();
        // Setting up the SSL context must leave the process-wide default HostnameVerifier as the
        // same object.
        HttpRequestManager.setSSLContext(true);
        assertSame(before, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    @Test
    public void speakFillsInValuesAndDateWords() {
        run("太郎", "html:" + url("/name") + ",<b>,</b>,str_name", "speak:こんにちは[$$ str_name $$]さん");
        // The expected counts are 9 × 1600 + 32000 and 6 × 1600 + 32000, where 9 and 6 are the
        // character counts of こんにちは太郎さん and of a date in MM月dd日 form. Each speak: adds one entry
        // to the list.
        TestSupport.until("こんにちは太郎さん", () -> PcmAudioTrack.written().equals(Collections.singletonList(9 * 1600 + 32000)));

        // Today(Month/Day) is spoken as MM月dd日
        run("", "speak:Today(Month/Day)");
        TestSupport.until("the date", () -> PcmAudioTrack.written().equals(Arrays.asList(9 * 1600 + 32000, 6 * 1600 + 32000)));
    }

    @Test
    public void ifElseIfElsePicksOneBranch() {
        String[] tag = {
                "html:" + url("/value") + ",<b>,</b>,str_a",
                "if:str_a==1", "html:" + url("/one"),
                "elseif:str_a==2", "html:" + url("/two"),
                "else", "html:" + url("/other"),
                "endif",
                "html:" + url("/after")};
        // Values 1, 2 and 3 take the if, the elseif and the else branch in turn, and every run
        // goes on past endif to /after.
        assertEquals(Arrays.asList("/value", "/one", "/after"), run("1", tag));
        assertEquals(Arrays.asList("/value", "/two", "/after"), run("2", tag));
        assertEquals(Arrays.asList("/value", "/other", "/after"), run("3", tag));
    }

    @Test
    public void jumpRunsItsLabelWhenTheConditionHolds() {
        String[] tag = {
                "html:" + url("/value") + ",<b>,</b>,str_a",
                "jump:str_a==2,label1",
                "html:" + url("/main"),
                "label1", "html:" + url("/jumped"), "endlabel"};
        // When the condition holds, the label runs at the jump and flow returns to the next line.
        // A label block reached in order is skipped, so /jumped never appears twice.
        assertEquals(Arrays.asList("/value", "/jumped", "/main"), run("2", tag));
        assertEquals(Arrays.asList("/value", "/main"), run("3", tag));
    }

    @Test
    public void aJumpedLabelRunsOnAfterANestedLabel() {
        String[] tag = {
                "html:" + url("/value") + ",<b>,</b>,str_a",
                "jump:str_a==2,label1",
                "label1", "html:" + url("/jumped"),
                "label2", "html:" + url("/nested"), "endlabel",
                "html:" + url("/after"), "endlabel"};
        // Inside the jumped label the nested label2 block is skipped, and the label goes on to
        // /after before returning.
        assertEquals(Arrays.asList("/value", "/jumped", "/after"), run("2", tag));
    }

    @Test
    public void aLabelThatJumpsToItselfIsRefusedWithoutACrash() {
        // A label that jumps to itself is rejected before anything runs, so not even /value is
        // fetched.
        assertEquals(Collections.emptyList(), run("2",
                "html:" + url("/value") + ",<b>,</b>,str_a",
                "jump:str_a==2,label1",
                "label1", "html:" + url("/loop"), "jump:str_a==2,label1", "endlabel"));
    }

    @Test
    public void arraysKeepTheirOrderAndLength() {
        BrowserData data = new BrowserData();
        List<String> twelve = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            twelve.add("v" + i);
        }
        data.setArray("arr_a", new ArrayList<>(twelve));
        // Twelve entries come back in order, and a shorter list set later replaces them all with
        // none left over.
        assertEquals(twelve, data.getDicArray("arr_a"));
        data.setArray("arr_a", new ArrayList<>(Arrays.asList("x", "y")));
        assertEquals(Arrays.asList("x", "y"), data.getDicArray("arr_a"));
    }

    @Test
    public void stepReplaceFindsEachTagAndPutsTheTemplateIn() {
        StringReplace replace = new StringReplace();
        replace.StartTag("[$$");
        replace.EndTag("$$]");
        replace.IsSpaceRemove(false);
        replace.initReplaceStep("a [$$ x $$] b [$$ x $$] c");
        assertTrue(replace.isStepExistMatch());
        // Both tags are replaced in one pass, and with space removal off the spaces around each
        // tag stay.
        assertEquals("a V b V c", replace.replaceStep("V", true));
    }

    @Test
    public void gotoStartRepeatsUntilThePageChanges() throws InterruptedException {
        WebViewFragment.RobotBrowserInterface robotBridge = (WebViewFragment.RobotBrowserInterface) screen.shadowWebView(0).getJavascriptInterface("RobotBrowser");
        // as the page's JavaScript bridge thread would
        Thread bridgeThread = new Thread(() -> robotBridge.sendRobotTag(page("html:" + url("/poll"), "goto start")));
        bridgeThread.start();
        TestSupport.until("a repeat", () -> fetched.size() >= 3);

        // Loading another page must end the repetition, so the thread finishes within the join's
        // 10 seconds.
        screen.activity.getFragment(0).loadUrl("http://localhost/next.html", false);
        bridgeThread.join(10000);
        assertEquals(false, bridgeThread.isAlive());
    }
}
