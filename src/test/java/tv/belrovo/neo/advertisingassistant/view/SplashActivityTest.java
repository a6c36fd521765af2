/*
 * Builds the splash screen with Robolectric, advances the paused main looper's clock and checks
 * which screen it starts and when. The stored preferences "user_id" and "isLoginAuto" choose
 * between login and the main screen. Preferences written in one test stay set for the rest of that
 * test, so the later checks build on the earlier puts. A click on the countdown label starts the
 * next screen at once.
 */
package tv.belrovo.neo.advertisingassistant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the splash as the launcher does and returns the screen it opens once the countdown ends. */
    private String screenAfterCountdown() {
        // A phone starts in touch mode, where the countdown label takes no focus (focus stops it).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // At 1900 ms nothing has started yet, and 200 ms later the next screen has. So the
        // countdown must end between 1.9 s and 2.1 s of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.get().isFinishing());
        // getNextStartedActivity consumes the intent, so a second call within the same test sees
        // only the newly started screen.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensLoginAfterTheCountdown() {
        assertEquals(LoginActivity.class.getName(), screenAfterCountdown());
    }

    @Test
    public void storedUserOpensTheMainScreenOnlyWithAutoLogin() {
        SharePreferenceUtils.put(app, "user_id", "1");
        // A stored user id without the auto-login flag still leads to login.
        assertEquals(LoginActivity.class.getName(), screenAfterCountdown());
        SharePreferenceUtils.put(app, "isLoginAuto", true);
        assertEquals(AssistantActivity.class.getName(), screenAfterCountdown());
    }

    @Test
    public void tapOnTheCountdownSkipsTheWait() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.downtime).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After the skip, three more seconds start nothing, so the pending countdown must not open
        // a second screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
