/*
 * Checks the personal centre tab of the main activity. Before each test the backend is reset, a
 * logged-in user is stored with phone, job and company preferences, the activity is built and the
 * ll1 tab is tapped. The tests read the profile text views and drive the exit confirmation dialog.
 * Cancelling must keep the user, and confirming must clear the id, token and name, close the
 * dialog and finish the activity.
 */
package tv.belrovo.neo.advertisingassistant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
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
public class PersonalFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AssistantActivity main;

    @Before
    public void openPersonalCentre() {
        TestSupport.freshBackend();
        // The stored user id "1" is what the exit test expects to survive a cancel.
        TestSupport.loggedIn("zhangsan", "1");
        SharePreferenceUtils.put(app, "userPhone", "13800000001");
        SharePreferenceUtils.put(app, "userJob", "巡检员");
        SharePreferenceUtils.put(app, "userCompany", "贝罗沃传媒");
        main = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        main.findViewById(R.id.ll1).performClick();
        // The fragment is attached later, so the exit button existing shows the tab's layout is in
        // place.
        TestSupport.waitFor(() -> main.findViewById(R.id.exit) != null);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndTheAppVersion() {
        assertEquals("张三 13800000001 巡检员 贝罗沃传媒", text(R.id.username) + " " + text(R.id.userphone)
                + " " + text(R.id.userjob) + " " + text(R.id.usercompany));
        // The version text has tabs between its parts.
        assertEquals("v\t1.0\t版本", text(R.id.version));
    }

    @Test
    public void exitAsksThenClearsTheUserAndCloses() {
        main.findViewById(R.id.exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出程序？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button2 is the negative button of the platform dialog; cancelling closes it and leaves
        // the user id as it was.
        dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", Utils.getUserId(app));

        main.findViewById(R.id.exit).performClick();
        // button1 is the positive button, and confirming is what clears the stored user.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(main.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(Utils.getUserId(app).isEmpty());
        // Token and name are concatenated, so the result is empty only when both have been
        // cleared.
        assertEquals("", Utils.getToken(app) + SharePreferenceUtils.get(app, "userName", ""));
    }
}
