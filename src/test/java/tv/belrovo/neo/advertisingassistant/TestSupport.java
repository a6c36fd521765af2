package tv.belrovo.neo.advertisingassistant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;

/** Shared steps of the tests: the stand-in backend, a logged-in user, and waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in backend with fresh data. */
    public static void freshBackend() {
        Backend.start();
        Backend.reset();
    }

    /** Stores what a login of that seeded user stores, with a token the backend issued. */
    public static void loggedIn(String username, String userId) {
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.put(app, "user_id", userId);
        SharePreferenceUtils.put(app, "token", Backend.login(username));
        SharePreferenceUtils.put(app, "userName", "zhangsan".equals(username) ? "张三" : "李四");
        SharePreferenceUtils.put(app, "watermark", "贝罗沃巡检");
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Waits until the latest toast says the text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
