/*
 * Runs CameraActivity under Robolectric in photo and movie modes, with one back-facing camera
 * registered. It then checks the fragments' log lines and the result the activity sets.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric's camera opens and takes capture requests, but delivers no frames: a photo's path
 * ends at its capture request, where the ImageReader's JPEG would be written into the file.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private File file;

    @Before
    public void start() {
        // A single camera "0" marked back-facing, so openBackCamera picks it inside its loop.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", back);
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture");
    }

    /**
     * Looks for an exact message among the lines logged under tag; the tags used are the
     * fragments' simple class names, which they log under.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private Activity open(String mode) {
        // The file and command extras come back in the result intent, as the movie test checks.
        Intent intent = new Intent().putExtra("mode", mode).putExtra("file", file.getPath()).putExtra("command", "img_photo");
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    @Test
    public void photoModeOpensTheBackCameraAndRequestsACapture() {
        open("photo");
        TestSupport.until("the capture", () -> logged("Camera2BasicFragment", "capture:" + file.getPath()));
    }

    @Test
    public void movieModeRecordsIntoTheFileThenReturnsIt() {
        Activity activity = open("movie");
        // Waiting for isFinishing covers the whole movie path: recording started, stopped, and
        // finishCamera set the result that the asserts below read.
        TestSupport.until("the recording's end", activity::isFinishing);
        assertEquals(true, logged("Camera2Fragment", "recording:" + file.getPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getPath(), shadowOf(activity).getResultIntent().getStringExtra("file"));
        assertEquals("img_photo", shadowOf(activity).getResultIntent().getStringExtra("command"));
    }
}
