/*
 * Checks that speech calls on the main screen's activity write audio once per text and that
 * stopping ends the speech threads. PcmAudioTrack is installed as a shadow and cleared before each
 * test. The tests read its written() list, expecting one sample count per text, computed as
 * characters × PER_CHARACTER + SILENCE. Speak and playerStop return without waiting, so results
 * are awaited with until, which keeps the main looper running.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PcmAudioTrack.class)
public class SpeechTest {
    // the stand-in engine gives 1600 samples a character; AudioTrackThread pads short speech
    // with 32000 samples of silence
    private static final int PER_CHARACTER = 1600;
    private static final int SILENCE = 32000;

    private MainScreen screen;

    @Before
    public void start() {
        PcmAudioTrack.clear();
        screen = new MainScreen(0, "http://localhost/one.html");
    }

    @After
    public void close() {
        // Closes the screen opened in start() so nothing from one test runs into the next.
        screen.close();
    }

    /**
     * Finds the speech threads by the simple name of their class, whichever code started them, and
     * counts only live ones.
     */
    private static boolean speechThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getClass().getSimpleName();
            if (thread.isAlive() && (name.equals("AudioTrackThread") || name.equals("AITalkTtsThread"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachTextIsWrittenAtItsOwnLength() {
        screen.activity.Speak("こんにちは");
        // "こんにちは" has five characters, giving 5 × 1600 + 32000 = 40000. The second text has ten,
        // so the list becomes 40000, then 48000.
        TestSupport.until("the first text", () -> PcmAudioTrack.written().equals(Collections.singletonList(5 * PER_CHARACTER + SILENCE)));
        screen.activity.Speak("さようなら、また明日");
        TestSupport.until("the second text", () -> PcmAudioTrack.written().equals(Arrays.asList(5 * PER_CHARACTER + SILENCE, 10 * PER_CHARACTER + SILENCE)));
    }

    @Test
    public void aStopRightAfterTheStartEndsAll() throws InterruptedException {
        // Speak and playerStop run back to back on another thread, with nothing between them. join
        // waits at most ten seconds, so a stop that hangs fails the first assertion instead of
        // blocking the run.
        Thread caller = new Thread(() -> {
            screen.activity.Speak("こんにちは");
            screen.activity.playerStop();
        });
        caller.start();
        caller.join(10000);
        assertEquals(false, caller.isAlive());
        assertEquals(false, speechThreadRunning());
    }

    @Test
    public void aSecondSpeakStopsTheFirstAndPlayerStopEndsAll() {
        // A hundred characters would come to 100 × 1600 = 160000 samples before padding. That is
        // long enough for the second Speak to arrive while the first is still being written.
        char[] longText = new char[100];
        Arrays.fill(longText, 'あ');
        screen.activity.Speak(new String(longText));
        TestSupport.until("the first piece", () -> !PcmAudioTrack.written().isEmpty());

        screen.activity.Speak("はい");
        TestSupport.until("the second text", () -> PcmAudioTrack.written().size() == 2
                && PcmAudioTrack.written().get(1) == 2 * PER_CHARACTER + SILENCE);
        // The second entry, two characters, is 2 × 1600 + 32000 = 35200. A first entry under
        // 160000 shows the second Speak cut the first short.
        assertTrue(PcmAudioTrack.written().get(0) < 100 * PER_CHARACTER);

        assertTrue(speechThreadRunning());
        screen.activity.playerStop();
        // Checked at once with no polling, so playerStop must have ended both threads by the time
        // it returns.
        assertEquals(false, speechThreadRunning());
    }
}
