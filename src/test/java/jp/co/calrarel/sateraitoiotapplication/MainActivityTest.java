/*
 * Robolectric tests of the main screen: one pager page per stored setting that has a URL, reload
 * timers, pull-to-refresh, the long press that reveals the settings button, back navigation
 * through page history, rereading settings on return, device registration with the RDM server, and
 * saving of uncaught exceptions. Each test builds a MainScreen over settings it stores first and
 * keeps it in a field, so close() tears it down after the test even when an assertion fails. The
 * tests read loads, reloads and back calls from ShadowWebView instead of rendering pages.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.co.calrarel.sateraitoiotapplication.db.SettingInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Settingdb;
import jp.co.calrarel.sateraitoiotapplication.db.UserInfomation;
import jp.co.calrarel.sateraitoiotapplication.db.Userdb;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainScreen screen;

    @After
    public void close() {
        if (screen != null) {
            screen.close();
        }
    }

    @Test
    public void onePagePerSettingWithAUrlEvenAfterEmptyOnes() {
        // Five settings, two of them without a URL, give three pages that map in order to a, d and
        // e.
        screen = new MainScreen(0, "http://localhost/a.html", "", "", "http://localhost/d.html", "http://localhost/e.html");
        ViewPager pager = screen.activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("http://localhost/a.html", screen.shadowWebView(0).getLastLoadedUrl());
        assertEquals("http://localhost/d.html", screen.shadowWebView(1).getLastLoadedUrl());
        // At start ViewPager creates only the current page and its neighbour, so the third page's
        // WebView exists only after it is made current and the main looper runs.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/e.html", screen.shadowWebView(2).getLastLoadedUrl());
    }

    /**
     * Counts live threads whose names start with "Timer-", the default name that java.util.Timer
     * gives its thread. Callers compare counts taken before and after, since the count at start
     * need not be zero.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void resumeKeepsThePagesAndLeavesNoTimerForAPageWithoutReload() {
        screen = new MainScreen(0, "http://localhost/a.html", "http://localhost/b.html");
        int timers = timerThreads();
        // With a reload time of 0, two pause and resume rounds must leave the timer thread count
        // where it was before them.
        screen.controller.pause().resume().pause().resume();
        // a cancelled timer's thread ends a moment later
        TestSupport.until("the timers to end", () -> timerThreads() == timers);

        // a setting without a URL has no page, so it takes none of the others away
        WebViewFragmentPagerAdapter adapter = ReflectionHelpers.getField(screen.activity, "adapter");
        List<SettingInformation> settings = new Settingdb(RuntimeEnvironment.getApplication()).selectAll(RuntimeEnvironment.getApplication());
        settings.add(0, new SettingInformation());
        // The adapter gets a copy of the settings with an empty setting at its head; it must still
        // hold two pages, and page 1 must still show b.
        adapter.onResume(new ArrayList<>(settings));
        assertEquals(2, adapter.getCount());
        assertEquals("http://localhost/b.html", screen.shadowWebView(1).getLastLoadedUrl());
    }

    @Test
    public void aPageIsReloadedByItsTimer() {
        // A reload time of 1 second, so the timer fires within the wait.
        screen = new MainScreen(1, "http://localhost/one.html");
        TestSupport.until("a reload", () -> screen.shadowWebView(0).getReloadInvocations() > 0);
    }

    @Test
    public void pullToRefreshReloadsThePage() {
        screen = new MainScreen(0, "http://localhost/one.html");
        SwipeRefreshLayout swipe = screen.activity.getFragment(0).getView().findViewById(R.id.swipeRefreshLayout);
        // the pull gesture is the device's part
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestSupport.until("a reload", () -> screen.shadowWebView(0).getReloadInvocations() == 1);
    }

    /** A press at x, y held long: Robolectric's WebView hands long presses to no listener, so the
     *  test does that part of the device. */
    private static void longPress(WebView webView, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN goes first so the WebView sees where the press lands; the long-click
        // listener then acts on that position.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
    }

    @Test
    public void longPressLowerRightShowsTheSettingsButton() {
        screen = new MainScreen(0, "http://localhost/one.html");
        WebView webView = screen.webView(0);
        View fab = screen.activity.getFragment(0).getView().findViewById(R.id.fab);
        // Robolectric's WebView keeps no frame of its own: give it the one its layout gave
        View parent = (View) webView.getParent();
        // Left and top stay at 0, so width and height become the parent's; the assertion checks
        // that the parent was laid out with a nonzero width.
        webView.setRight(parent.getWidth());
        webView.setBottom(parent.getHeight());
        assertTrue(webView.getWidth() > 0);

        // Presses two pixels in from the upper-left and lower-left corners leave the button
        // hidden; only the lower-right corner shows it.
        longPress(webView, 2, 2);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        longPress(webView, 2, webView.getHeight() - 2);
        assertEquals(View.INVISIBLE, fab.getVisibility());

        longPress(webView, webView.getWidth() - 2, webView.getHeight() - 2);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(SettingListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void backGoesBackInThePageHistoryFirst() {
        screen = new MainScreen(0, "http://localhost/one.html");
        // While the page can go back, back goes back in its history and keeps the activity; once
        // it cannot, back finishes the activity.
        screen.shadowWebView(0).setCanGoBack(true);
        screen.activity.onBackPressed();
        TestSupport.until("going back", () -> screen.shadowWebView(0).getGoBackInvocations() == 1);
        assertFalse(screen.activity.isFinishing());

        screen.shadowWebView(0).setCanGoBack(false);
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void settingsAreReadAgainOnReturn() {
        screen = new MainScreen(0, "http://localhost/one.html", "http://localhost/two.html", "http://localhost/three.html");
        Settingdb settingdb = new Settingdb(RuntimeEnvironment.getApplication());
        List<SettingInformation> settings = settingdb.selectAll(RuntimeEnvironment.getApplication());
        // The first setting gets a new URL and the second loses its URL; the stop and restart then
        // make the activity read the settings again, and page 0 must load the new URL.
        settings.get(0).setURL("http://localhost/changed.html");
        settingdb.update(settings.get(0));
        settings.get(1).setURL("");
        settingdb.update(settings.get(1));

        screen.controller.pause().stop().restart().start().resume();
        ((ViewPager) screen.activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("http://localhost/changed.html", screen.shadowWebView(0).getLastLoadedUrl());
    }

    @Test
    public void startRegistersTheDeviceWithTheRdmServer() throws Exception {
        // A device name unique to this run, so a line that an earlier run left in the registration
        // log cannot satisfy the check.
        String deviceName = "robot-" + System.nanoTime();
        UserInfomation user = new UserInfomation();
        user.setDomain("example.co.jp");
        user.setRDMID("rdm-42");
        user.setDeviceName(deviceName);
        new Userdb(RuntimeEnvironment.getApplication()).insert(user);
        TestSupport.awaitRdmServer();

        screen = new MainScreen(0, "http://localhost/one.html");
        Path record = Paths.get("target/rdm-registrations.log");
        // Polls the log until it holds a registration with this device name, which must also carry
        // the stored domain.
        TestSupport.until("the registration", () -> registrations(record).contains("\"device_memo\":\"" + deviceName + "\""));
        assertTrue(registrations(record).contains("{\"domain\":\"example.co.jp\""));
    }

    private static String registrations(Path record) {
        try {
            // A missing log reads as empty, so polling can start before the first registration is
            // written; a read error fails the test.
            return Files.exists(record) ? new String(Files.readAllBytes(record), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anUncaughtExceptionIsSavedBeforeTheDefaultHandlerRuns() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // Installed before the activity starts, so the handler the activity sets up hands
        // exceptions on to this recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        try {
            screen = new MainScreen(0, "http://localhost/one.html");
            IllegalStateException crash = new IllegalStateException("robot crash");
            // Calls the default handler now in place, which the test expects the activity to have
            // replaced; the exception must both be saved and reach the recorder.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(crash, handedOn[0]);
            // The saved text is a stack trace, so it names the test method where the exception was
            // created.
            String saved = RuntimeEnvironment.getApplication().getSharedPreferences("CalrarelIoTApplication", 0).getString("exStackTrace", null);
            assertTrue(saved.contains("IllegalStateException: robot crash"));
            assertTrue(saved.contains("anUncaughtExceptionIsSavedBeforeTheDefaultHandlerRuns"));
        } finally {
            // Restores the process-wide handler so later tests run with the one they had before.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
