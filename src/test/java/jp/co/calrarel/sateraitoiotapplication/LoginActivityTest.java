/*
 * Robolectric tests of the login screen: typed fields surviving a destroy and rebuild, the
 * empty-field dialogs, the licence answer that refuses a login, auto-login on start from a stored
 * user record, and the permission request on a first start. Each test builds LoginActivity through
 * Robolectric, drives it through its views, and reads the result from the shown dialog or from the
 * views. Tests that press login or start with auto-login wait for the dialog with
 * TestSupport.until, because the answer arrives after the click has returned.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.calrarel.sateraitoiotapplication.db.UserInfomation;
import jp.co.calrarel.sateraitoiotapplication.db.Userdb;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs once, before any test of the class, ahead of the login attempts that contact the RDM
     * server.
     */
    @BeforeClass
    public static void rdmServer() {
        TestSupport.awaitRdmServer();
    }

    private static String text(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(LoginActivity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void typedFieldsAreKeptAcrossRestarts() {
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        type(first.get(), R.id.editDomain, "example.co.jp");
        type(first.get(), R.id.editUserID, "user1");
        type(first.get(), R.id.editRDMID, "rdm-42");
        type(first.get(), R.id.editDeviceName, "robot-a");
        // The first instance must be fully torn down before the second is built, so the second can
        // only see the values through what the activity stored on its way out.
        first.pause().stop().destroy();

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("example.co.jp", text(second, R.id.editDomain));
        assertEquals("user1", text(second, R.id.editUserID));
        assertEquals("rdm-42", text(second, R.id.editRDMID));
        assertEquals("robot-a", text(second, R.id.editDeviceName));
    }

    @Test
    public void emptyDomainAndEmptyRdmIdShowTheirDialogs() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With every field empty the domain is checked first, so the RDM ID dialog appears only
        // after a domain is typed.
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(string(R.string.LOGIN_DOMAIN_EMPTY), TestSupport.dialogMessage());

        type(activity, R.id.editDomain, "example.co.jp");
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(string(R.string.LOGIN_RDMID_EMPTY), TestSupport.dialogMessage());
    }

    @Test
    public void loginIsRefusedByTheLicenceCheck() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.editDomain, "example.co.jp");
        type(activity, R.id.editRDMID, "rdm-42");
        activity.findViewById(R.id.btnLogin).performClick();

        // The refusal comes back asynchronously, so the test waits for any dialog before checking
        // which message it carries.
        TestSupport.until("the licence answer", () -> TestSupport.dialogMessage() != null);
        assertEquals(string(R.string.LOGIN_NOT_AVAILABLE), TestSupport.dialogMessage());
    }

    @Test
    public void autoLoginRunsOnStartAndKeepsQuietAboutEmptyFields() {
        Userdb userdb = new Userdb(RuntimeEnvironment.getApplication());
        UserInfomation user = new UserInfomation();
        user.setAutoLogin(1);
        userdb.insert(user);

        // A stored record with auto-login on but no domain or RDM ID ticks the checkbox and shows
        // no dialog, so the empty-field checks stay silent during auto-login.
        LoginActivity empty = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) empty.findViewById(R.id.checkAutoLogin)).isChecked());
        assertNull(TestSupport.dialogMessage());

        user.setDomain("example.co.jp");
        user.setRDMID("rdm-42");
        userdb.update(user);
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.until("the licence answer", () -> TestSupport.dialogMessage() != null);
        assertEquals(string(R.string.LOGIN_NOT_AVAILABLE), TestSupport.dialogMessage());
        // one login per start: no second answer follows
        long end = System.currentTimeMillis() + 1500;
        TestSupport.until("a moment", () -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theFirstStartAsksForThePermissions() {
        // Resets the static flag so the activity requests permissions as it does on a first start,
        // whatever value an earlier test left in it.
        ReflectionHelpers.setStaticField(LoginActivity.class, "_isRequestPermissionOnce", false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }
}
