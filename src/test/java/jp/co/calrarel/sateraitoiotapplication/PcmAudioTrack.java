package jp.co.calrarel.sateraitoiotapplication;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The audio output for the tests: Robolectric's AudioTrack takes no 16-bit samples, so this one
 * takes them all and counts them per track, in the order the tracks were made.
 */
@Implements(AudioTrack.class)
public class PcmAudioTrack extends ShadowAudioTrack {
    private static final List<PcmAudioTrack> tracks = new ArrayList<>();

    @RealObject
    private AudioTrack track;
    private int samples;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        synchronized (tracks) {
            if (!tracks.contains(this)) {
                tracks.add(this);
            }
            samples += sizeInShorts;
        }
        return sizeInShorts;
    }

    /** Samples written to each track that took any, oldest first. */
    static List<Integer> written() {
        synchronized (tracks) {
            List<Integer> counts = new ArrayList<>();
            for (PcmAudioTrack track : tracks) {
                counts.add(track.samples);
            }
            return counts;
        }
    }

    static void clear() {
        synchronized (tracks) {
            tracks.clear();
        }
    }
}
