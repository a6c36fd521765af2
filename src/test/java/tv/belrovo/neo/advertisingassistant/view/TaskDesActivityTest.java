/*
 * Drives the task detail screen with Robolectric against the in-memory backend. Each test reseeds
 * the backend and logs in user 1, opens the detail through TaskDesActivity.startIntent from a
 * plain activity, and waits for the views the network response fills. Seeded task 108 is ongoing
 * for user 1 and has points 1081–1083, of which only 1081 is finished. Users 1, 1 and 2 own those
 * points, so user 1 has two. Task 101 is still waiting for user 1.
 */
package tv.belrovo.neo.advertisingassistant.view;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.TestSupport;
import tv.belrovo.neo.advertisingassistant.bean.Task;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class TaskDesActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshBackend();
        TestSupport.loggedIn("zhangsan", "1");
    }

    /** Opens the detail as a task list does, with the id and status the list read. */
    private ActivityController<TaskDesActivity> open(int id, int status) {
        Task task = new Task();
        task.setTask_compound_id(id);
        task.setStatus(status);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        TaskDesActivity.startIntent(list, task);
        // The detail is built from the intent the list actually started, so its extras arrive just
        // as in the app.
        return Robolectric.buildActivity(TaskDesActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    /** Waits for the rows of a list or grid and joins the texts of the given view in them. */
    private static String rows(Activity a, int list, int count, int text) {
        AbsListView view = a.findViewById(list);
        // Rows appear only after the asynchronous load, so the helper polls the child count before
        // reading any row.
        TestSupport.waitFor(() -> view.getChildCount() == count);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(i > 0 ? "|" : "").append(((TextView) view.getChildAt(i).findViewById(text)).getText());
        }
        return out.toString();
    }

    private static void tap(Activity a, int list, int row) {
        AbsListView view = a.findViewById(list);
        // The row index serves as both position and id.
        view.performItemClick(view.getChildAt(row), row, row);
    }

    private static String text(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Each text is followed by "|", which is why the expected strings end with a trailing
            // bar.
            out.append(((TextView) a.findViewById(id)).getText()).append('|');
        }
        return out.toString();
    }

    @Test
    public void detailShowsHeaderWorkersAndAllAndMyPointsUnderTheirLabels() {
        ActivityController<TaskDesActivity> controller = open(108, 1);
        TaskDesActivity a = controller.get();
        // The worker grid lists the distinct owners of the points, user ids 1 and 2, in id order.
        assertEquals("张三|李四", rows(a, R.id.gridView, 2, R.id.worker_name));
        assertEquals("阳光小区8期|分配日期：2025-12-14|执行日期：2025-12-17|3天|电梯广告屏|3|2人|1/3|",
                text(a, R.id.address, R.id.fenpei, R.id.zhixing, R.id.last_day, R.id.mtlx, R.id.dwsl,
                        R.id.number, R.id.rwjd));
        // One of three points is finished, so progress is 33.
        assertEquals(33, ((ProgressBar) a.findViewById(R.id.sk)).getProgress());
        // self_listView holds all three points of the task, while listView holds only the two
        // owned by user 1.
        assertEquals("阳光小区8期 1号电梯|阳光小区8期 2号电梯|阳光小区8期 3号电梯",
                rows(a, R.id.self_listView, 3, R.id.location_name));
        assertEquals("阳光小区8期 1号电梯|阳光小区8期 2号电梯", rows(a, R.id.listView, 2, R.id.location_name));
        // Every load sets the tabs up again: still one labelled tab per page.
        controller.stop().restart();
        TestSupport.waitFor(() -> a.getPoint_task().size() == 3);
        TabLayout tabs = a.findViewById(R.id.des_tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("任务信息|我的任务", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText());
    }

    @Test
    public void pointOfAGoingTaskOpensItsPlanListAndOfAWaitingTaskOnlyHints() {
        TaskDesActivity a = open(108, 1).get();
        rows(a, R.id.listView, 2, R.id.location_name);
        // Each string packs the point name, its task_display_id, its display_id and its status.
        // For example, 1081 maps to display 5000 + 1081 − 1000 = 5081.
        for (String point : new String[] {"1号电梯 1081 5081 1", "2号电梯 1082 5082 0"}) {
            boolean mine = point.startsWith("2");
            // Point 2 is tapped in the user's own list at row 1 and point 1 in the full list at
            // row 0, so both lists are shown to open the plan list.
            tap(a, mine ? R.id.listView : R.id.self_listView, mine ? 1 : 0);
            Intent plans = shadowOf(a).getNextStartedActivity();
            assertEquals(PlanListActivity.class.getName(), plans.getComponent().getClassName());
            assertEquals("阳光小区8期 " + point + " 108", plans.getStringExtra("address") + " "
                    + plans.getIntExtra("task_display_id", 0) + " " + plans.getIntExtra("display_id", 0) + " "
                    + plans.getIntExtra("status", -1) + " " + plans.getStringExtra("task_compound_id"));
        }
        TaskDesActivity waiting = open(101, 0).get();
        rows(waiting, R.id.listView, 2, R.id.location_name);
        for (int list : new int[] {R.id.self_listView, R.id.listView}) {
            // The toast shadow is reset so that the latest toast comes from this tap alone.
            ShadowToast.reset();
            tap(waiting, list, 0);
            assertEquals("请先接收任务", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(waiting).getNextStartedActivity());
    }

    @Test
    public void noNetworkViewRetries() {
        // With the backend's ports closed, the load fails and the no-network view must show.
        Backend.stop();
        TaskDesActivity a = open(108, 1).get();
        View noNet = a.findViewById(R.id.noNet_rl);
        TestSupport.waitFor(noNet::isShown);
        Backend.start();
        noNet.performClick();
        // The address text appearing proves that the click on the no-network view reloaded the
        // detail.
        TestSupport.waitFor(() -> text(a, R.id.address).equals("阳光小区8期|"));
        assertEquals(View.GONE, noNet.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_ll).getVisibility());
    }

    @Test
    public void refusedDetailShowsTheServersMessage() {
        // This token is unknown to the backend, which answers 401 with this message, and the
        // screen must show that text as a toast.
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "token", "expired");
        open(108, 1);
        TestSupport.waitForToast("登录已过期，请重新登录");
    }

    /** Taps the second worker, checks the number asked about and confirms it. */
    private static void confirmCall(Activity a) {
        // Grid row 1 is the second seeded user, whose phone is 13800000002.
        tap(a, R.id.gridView, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("13800000002", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button.
        confirm.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void tapOnAWorkerConfirmsTheNumberAndCallsOnceCallPhoneIsGranted() {
        TaskDesActivity a = null;
        // The system answers one request per screen, so each answer gets its own screen.
        for (int answer : new int[] {PERMISSION_DENIED, PERMISSION_GRANTED}) {
            a = open(108, 1).get();
            rows(a, R.id.gridView, 2, R.id.worker_name);
            confirmCall(a);
            // The system's permission screen, no call yet.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
            PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(Manifest.permission.CALL_PHONE, String.join(",", asked.requestedPermissions));
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {answer});
        }
        // The denied answer must leave its toast as the latest one.
        assertEquals("获取系统电话权限失败，请手动打开！", ShadowToast.getTextOfLatestToast());
        // The granted answer places the pending call, so its intent is taken before the next
        // confirm adds another.
        Intent afterGrant = shadowOf(a).getNextStartedActivity();
        // Once the permission is held, confirming calls directly, without a second request.
        shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
        confirmCall(a);
        for (Intent call : new Intent[] {shadowOf(a).getNextStartedActivity(), afterGrant}) {
            assertEquals(Intent.ACTION_CALL + " tel:13800000002", call.getAction() + " " + call.getDataString());
        }
        // Exactly two calls were started, one after the grant answer and one by the direct
        // confirm.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
