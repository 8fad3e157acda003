/*
 * Resolves the manifest's launcher activity, builds it and lets the main looper run 500 ms of
 * simulated time. It then draws the window's decor view into an ARGB bitmap and saves it as a PNG.
 * Native graphics mode makes that drawing produce real pixels.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: Robolectric launches the manifest's launcher activity and a PNG of
 * its screen is written to target/start/screen.png. Run by the README's start command, not by the
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the class from the launch intent's component, so the manifest decides which
        // activity starts; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launched, launcher).setup().get();
        // Advances the looper clock so that delayed work posted during startup runs before the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view's last layout; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        // FileOutputStream does not create missing parent directories, so they are made first.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launched.getSimpleName() + "; its screen: " + png.getAbsolutePath());
    }
}
