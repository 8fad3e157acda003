/*
 * Robolectric tests of the settings screen: saving the first timer card and seeing it on the main
 * screen, saving the RDM account and voice and seeing them on reopening, back discarding edits,
 * section titles folding their lists, and a sound row opening the sound screen. Each test opens
 * the activity through open(), which runs the main looper long enough for the lists to fill, and
 * reaches a card's views through row(), which skips each list's header. The tests read results
 * back from Settingdb, Userdb and the default shared preferences.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.calrarel.sateraitoiotapplication.db.SettingInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Settingdb;
import jp.co.calrarel.sateraitoiotapplication.db.UserInfomation;
import jp.co.calrarel.sateraitoiotapplication.db.Userdb;

@RunWith(RobolectricTestRunner.class)
public class SettingListActivityTest {

    private static SettingListActivity open() {
        ActivityController<SettingListActivity> controller = Robolectric.buildActivity(SettingListActivity.class).setup();
        // Runs 600 ms of queued main-thread work so the list rows exist before tests look them up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller.get();
    }

    /** The row at index of a list, past its header. */
    private static View row(SettingListActivity activity, int list, int index) {
        // Child 0 is the header, so row 0 is child 1; getChildAt only sees rows already laid out.
        return ((ListView) activity.findViewById(list)).getChildAt(index + 1);
    }

    private static List<SettingInformation> settings() {
        return new Settingdb(RuntimeEnvironment.getApplication()).selectAll(RuntimeEnvironment.getApplication());
    }

    @Test
    public void saveOnTheFirstVisitStoresTheFirstCardAndMainShowsIt() {
        SettingListActivity activity = open();
        View card = row(activity, R.id.listViewTimer, 0);
        ((EditText) card.findViewById(R.id.editInitURL)).setText("http://localhost/kiosk.html");
        ((EditText) card.findViewById(R.id.editReloadTimer)).setText("30");
        // Ticking this box is what makes the saved reload check 1.
        card.findViewById(R.id.checkclient).performClick();
        activity.findViewById(R.id.btnSave).performClick();

        assertTrue(activity.isFinishing());
        SettingInformation first = settings().get(0);
        assertEquals("http://localhost/kiosk.html", first.getURL());
        assertEquals(30, first.getReloadTime());
        assertEquals(1, first.getReloadCheck());
        // No URLs are passed, so MainScreen stores no settings and the page must come from the
        // saved card.
        try (MainScreen screen = new MainScreen(0)) {
            assertEquals("http://localhost/kiosk.html", screen.shadowWebView(0).getLastLoadedUrl());
        }
    }

    @Test
    public void rdmAccountAndVoiceAreSavedAndShownAgain() {
        // the login screen, opened first, made the account's record
        Robolectric.buildActivity(LoginActivity.class).setup();
        SettingListActivity activity = open();
        View account = row(activity, R.id.listViewRDM, 0);
        ((EditText) account.findViewById(R.id.editRDMDomain)).setText("example.co.jp");
        ((EditText) account.findViewById(R.id.editRDMKey)).setText("rdm-42");
        ((EditText) account.findViewById(R.id.editRDMDeviceName)).setText("robot-a");
        ((Spinner) row(activity, R.id.listViewBasic, 0).findViewById(R.id.spinnerVoiceName)).setSelection(2);
        // Lets the spinner's selection reach its listener before save reads it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSave).performClick();

        UserInfomation user = new Userdb(RuntimeEnvironment.getApplication()).selectAll(RuntimeEnvironment.getApplication());
        assertEquals("example.co.jp", user.getDomain());
        assertEquals("rdm-42", user.getRDMID());
        assertEquals("robot-a", user.getDeviceName());
        // The voice is stored as the selected position, in text form.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("basic_setting_voice", ""));

        // A fresh instance reads the saved values back into its rows.
        SettingListActivity again = open();
        assertEquals("example.co.jp", ((EditText) row(again, R.id.listViewRDM, 0).findViewById(R.id.editRDMDomain)).getText().toString());
        assertEquals(2, ((Spinner) row(again, R.id.listViewBasic, 0).findViewById(R.id.spinnerVoiceName)).getSelectedItemPosition());
    }

    @Test
    public void backLeavesEverythingUnsaved() {
        SettingListActivity activity = open();
        ((EditText) row(activity, R.id.listViewTimer, 0).findViewById(R.id.editInitURL)).setText("http://localhost/unsaved.html");
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        // The first setting's URL stays empty because nothing was saved.
        assertEquals("", settings().get(0).getURL());
    }

    @Test
    public void sectionTitlesFoldAndUnfoldTheirLists() {
        SettingListActivity activity = open();
        int[][] sections = {
                {R.id.textRDMMessage, R.id.listViewRDM},
                {R.id.textBasicAuthMessage, R.id.listViewBasic},
                {R.id.textBasicMessage, R.id.listViewTimer},
                {R.id.textSoundMessage, R.id.listViewSound}};
        // Each title toggles its own list: one click hides it, the next shows it again.
        for (int[] section : sections) {
            activity.findViewById(section[0]).performClick();
            assertEquals(View.GONE, activity.findViewById(section[1]).getVisibility());
            activity.findViewById(section[0]).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(section[1]).getVisibility());
        }
    }

    @Test
    public void aSoundRowOpensTheSoundScreen() {
        SettingListActivity activity = open();
        ListView sounds = activity.findViewById(R.id.listViewSound);
        // Child 1 at position 1 is the first row past the header, so the sound screen is started
        // with POSITION 0.
        sounds.performItemClick(sounds.getChildAt(1), 1, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("POSITION", -1));
    }
}
