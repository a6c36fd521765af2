/*
 * Drives the login screen under Robolectric against a test backend that is reset before each test.
 * Each test builds the activity, types into the username and password fields and clicks the login
 * button. It then checks where the app went (the next activity, a toast or a dialog) and what was
 * written to shared preferences. Replies from the backend come back off the main thread, so those
 * tests poll with TestSupport.waitFor or waitForToast before asserting.
 */
package tv.belrovo.neo.advertisingassistant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.TestSupport;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;
import tv.belrovo.neo.advertisingassistant.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The Robolectric application lets the tests read preferences and started activities after the
     * login screen has finished.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.freshBackend();
    }

    /**
     * Each call builds a new activity and replaces the login field, so a test that logs in twice
     * only checks the latest screen.
     */
    private void logIn(String username, String password) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.inputusername)).setText(username);
        ((EditText) login.findViewById(R.id.inputpassword)).setText(password);
        login.findViewById(R.id.loginin).performClick();
    }

    /**
     * An absent key yields the default, so a missing preference compares like an empty stored
     * value.
     */
    private String stored(String key) {
        return (String) SharePreferenceUtils.get(app, key, "");
    }

    @Test
    public void seededUserLogsInAndTheProfileIsStored() {
        logIn("zhangsan", "123456");
        // Login only finishes on the success path, so waiting for it makes sure the next started
        // activity has been recorded.
        TestSupport.waitFor(() -> login.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AssistantActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", Utils.getUserId(app));
        // The token is checked only by its length of 32 characters, not by its value.
        assertEquals(32, Utils.getToken(app).length());
        // The five profile preferences are joined with "|" so one assertion covers them all, and a
        // failure shows every field side by side.
        assertEquals("张三|13800000001|巡检员|贝罗沃传媒|贝罗沃巡检", stored("userName") + "|" + stored("userPhone")
                + "|" + stored("userJob") + "|" + stored("userCompany") + "|" + stored("watermark"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("zhangsan", "654321");
        TestSupport.waitForToast("用户名或密码错误");
        // A rejected login leaves the screen open and stores no token.
        assertFalse(login.isFinishing());
        assertEquals("", Utils.getToken(app));
    }

    @Test
    public void emptyFieldsAreNamedAndNothingIsSent() {
        // Empty fields are caught before any request, so the toast can be read at once without
        // waiting.
        logIn("", "123456");
        assertEquals("输入用户名", ShadowToast.getTextOfLatestToast());
        logIn("zhangsan", "");
        assertEquals("输入密码", ShadowToast.getTextOfLatestToast());
        // A request would have shown its progress dialog at once.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void formKeepsTheLastUserNameButNoPasswordAndItsBoxesWork() {
        // A password an earlier version stored goes at the next login.
        SharePreferenceUtils.put(app, "PassWord", "123456");
        logIn("zhangsan", "123456");
        TestSupport.waitFor(() -> login.isFinishing());
        // A successful login removes the old "PassWord" key rather than just leaving it unused.
        assertFalse(SharePreferenceUtils.getPreferences(app).contains("PassWord"));
        // A second activity shows what the form restores from preferences on a fresh start.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.inputpassword);
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.inputusername)).getText().toString());
        assertEquals("", password.getText().toString());

        // The show-password box takes the password transformation off the field.
        login.findViewById(R.id.ch_showpassword).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The auto-login box is persisted to preferences straight away.
        login.findViewById(R.id.login_auto).performClick();
        assertTrue((Boolean) SharePreferenceUtils.get(app, "isLoginAuto", false));
        // The forgot-password link opens a dialog, and its platform message view holds the text
        // shown.
        login.findViewById(R.id.forgetPws).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("请联系客服重置", message.getText().toString());
    }
}
