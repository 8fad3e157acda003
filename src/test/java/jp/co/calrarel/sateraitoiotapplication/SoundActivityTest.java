/*
 * Drives the sound settings screen through Robolectric. Each test opens SoundActivity with a
 * POSITION extra, types a key, picks a file through a registered picker and clicks save or delete.
 * It then checks the dialog message, whether the activity is finishing and the rows Sounddb
 * returns. The rows are read straight after each click with no waiting, so the tests expect save
 * and delete to write their rows before the click returns.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.calrarel.sateraitoiotapplication.db.SoundInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Sounddb;

@RunWith(RobolectricTestRunner.class)
public class SoundActivityTest {

    private Sounddb sounddb;

    @Before
    public void start() throws Exception {
        sounddb = new Sounddb(RuntimeEnvironment.getApplication());
        // a document picker app is installed
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        // The open-document intent for audio has to resolve to some activity, so a picker
        // component is registered together with a filter for default, openable audio documents.
        IntentFilter picks = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        picks.addCategory(Intent.CATEGORY_DEFAULT);
        picks.addCategory(Intent.CATEGORY_OPENABLE);
        picks.addDataType("audio/*");
        // addIntentFilterForActivity needs the component to be known to the package manager
        // already, so the activity is added first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, picks);
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Position is the row
     * index: when it equals the current row count the form is for a new sound, and when it is
     * lower it addresses an existing row.
     */
    private static SoundActivity open(int position) {
        return Robolectric.buildActivity(SoundActivity.class, new Intent().putExtra("POSITION", position)).setup().get();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The user picks a file in the document picker. */
    private static void pick(SoundActivity activity, String name, String content) throws Exception {
        // The chosen content is written to a real file in the cache directory, so the result can
        // carry a file URI the activity can read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Clicking file-select must start an activity for result; the recorded request is asserted
        // to be an open-document intent before it is answered.
        activity.findViewById(R.id.btnFileSelect).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        // Answers as if the picker returned RESULT_OK with the file URI. Passing the request's own
        // intent lets the shadow find the matching request code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Reads every row afresh on each call; the tests index into this list, so they rely on its
     * order.
     */
    private List<SoundInformation> sounds() {
        return sounddb.selectAll(RuntimeEnvironment.getApplication());
    }

    @Test
    public void saveRefusesEmptyKeyMissingFileAndKeyInUse() throws Exception {
        // Seeds a row whose key is the one typed later, so the third save reaches the key-in-use
        // check.
        SoundInformation bell = new SoundInformation();
        bell.setFileKey("bell");
        bell.setFileName("bell.mp3");
        bell.setFileData("/sdcard/bell.mp3");
        sounddb.insert(bell);

        // With one row stored, position 1 equals the row count and opens an empty form.
        SoundActivity activity = open(1);
        // Each save is tried with one more field filled: first no key, then a key but no file,
        // then a key and a file whose key is taken. The expected message moves from one check to
        // the next, which fixes the order the checks run in.
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.SETTING_SOUND_NOT_KEY), TestSupport.dialogMessage());

        ((EditText) activity.findViewById(R.id.editFileKey)).setText("bell");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.SETTING_SOUND_NOT_SELECT), TestSupport.dialogMessage());

        pick(activity, "chime.mp3", "chime");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.SETTING_SOUND_NOT_KEY_EXISTS), TestSupport.dialogMessage());
        // None of the refused saves closes the activity or writes a row; the seeded row stays the
        // only one.
        assertFalse(activity.isFinishing());
        assertEquals(1, sounds().size());
    }

    @Test
    public void aSoundIsAddedEditedAndDeleted() throws Exception {
        // The table is empty, so position 0 equals the row count and opens a new entry.
        SoundActivity add = open(0);
        ((EditText) add.findViewById(R.id.editFileKey)).setText("chime");
        pick(add, "chime.mp3", "chime");
        // The picked file's name shows as soon as the result arrives, before any save.
        assertEquals("chime.mp3", ((TextView) add.findViewById(R.id.textFileName)).getText().toString());
        add.findViewById(R.id.btnSave).performClick();
        // A successful save finishes the activity, unlike the refused ones.
        assertTrue(add.isFinishing());

        SoundInformation saved = sounds().get(0);
        assertEquals("chime", saved.getFileKey());
        assertEquals("chime.mp3", saved.getFileName());
        // The stored path points at a copy under the public documents directory, not at the cache
        // file, and that copy holds the picked bytes.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "CalrarelOffice/chime.mp3");
        assertEquals(copy.getPath(), saved.getFileData());
        assertEquals("chime", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        // Position 0 now addresses the saved row, so the form opens filled. Saving a new key
        // updates that row in place; the count stays 1.
        SoundActivity edit = open(0);
        assertEquals("chime", ((EditText) edit.findViewById(R.id.editFileKey)).getText().toString());
        ((EditText) edit.findViewById(R.id.editFileKey)).setText("door");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("door", sounds().get(0).getFileKey());
        assertEquals(1, sounds().size());

        // Delete on the form for row 0 removes the only row.
        open(0).findViewById(R.id.btnDelete).performClick();
        assertTrue(sounds().isEmpty());
    }

    /**
     * Opening at the current row count makes each call add a new sound rather than edit one.
     */
    private void add(String key, String name, String content) throws Exception {
        SoundActivity add = open(sounds().size());
        ((EditText) add.findViewById(R.id.editFileKey)).setText(key);
        pick(add, name, content);
        add.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void anotherFileOfTheSameNameKeepsTheFirstSound() throws Exception {
        // Both picks share the file name chime.mp3 but differ in content. Each row's path must
        // still lead to its own content, so the second copy must not overwrite the first.
        add("chime", "chime.mp3", "first");
        add("door", "chime.mp3", "second");

        List<SoundInformation> saved = sounds();
        assertEquals(2, saved.size());
        assertEquals("first", new String(Files.readAllBytes(new File(saved.get(0).getFileData()).toPath()), StandardCharsets.UTF_8));
        assertEquals("second", new String(Files.readAllBytes(new File(saved.get(1).getFileData()).toPath()), StandardCharsets.UTF_8));
    }
}
