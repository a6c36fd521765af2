/*
 * Runs the app's start flow under Robolectric. It starts the backend, finds the launcher activity
 * through the package manager and builds it. The main looper then advances two seconds so that
 * activity can start its next screen, which is built too. That screen's window is drawn into a
 * bitmap and written as a PNG to the path in the start.png system property, or to the default
 * path.
 */
package tv.belrovo.neo.advertisingassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric,
 * lets the countdown run, prints the screen reached and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as on a phone
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());
        // The launcher instance is not kept. It must start another activity within the two
        // seconds, otherwise getNextStartedActivity returns null and the next launch fails.
        launch(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity screen = launch(shadowOf(app).getNextStartedActivity());
        // The condition is already true, so this idles the main looper once and returns.
        TestSupport.waitFor(() -> true);
        View decor = screen.getWindow().getDecorView();
        // Needs a laid-out window; createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; picture: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
