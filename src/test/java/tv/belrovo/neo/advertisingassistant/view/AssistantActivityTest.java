/*
 * Tests the task screen end to end against the local backend. Before each test the data is fresh
 * and the first seeded user is logged in. Each test opens AssistantActivity and waits with settle
 * until no HTTP call runs and the main looper is idle. Helpers find each pager page of the task
 * fragment by its pager tag, then read that page's XListView, load-more footer and no-network
 * view, and the task names between header and footer. The tests cover tab counts, paging, refresh,
 * accepting, retries after failures, expired tokens, re-made views, location permission and the
 * update offer.
 */
package tv.belrovo.neo.advertisingassistant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.belrovo.neo.advertisingassistant.TestSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cenco.lib.common.http.HttpUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.TestSupport;
import tv.belrovo.neo.advertisingassistant.bean.Task;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;
import tv.belrovo.neo.advertisingassistant.util.Utils;
import tv.belrovo.neo.advertisingassistant.view.custom_view.XListView;

@RunWith(RobolectricTestRunner.class)
public class AssistantActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so no data or login carries over from one test to the next.
     */
    @Before
    public void zhangsanIsLoggedIn() {
        TestSupport.freshBackend();
        TestSupport.loggedIn("zhangsan", "1");
    }

    /** Waits until no request runs and every reply has been handled. */
    private static void settle() throws Exception {
        // HttpUtil's shared client sits in a private static field named CLIENT, read by
        // reflection; its dispatcher counts the calls in flight.
        Field client = HttpUtil.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        Dispatcher d = ((OkHttpClient) client.get(null)).dispatcher();
        // Both checks are needed: a reply may still be on a network thread, or already posted to
        // the main looper but not yet handled.
        waitFor(() -> d.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static AssistantActivity open() throws Exception {
        // setup drives create, start and resume; settle then lets the first list requests finish.
        AssistantActivity a = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        settle();
        return a;
    }

    private static View page(AssistantActivity a, int position) {
        // The activity's first fragment is the task screen, and its pages live in its child
        // fragment manager.
        Fragment tasks = a.getSupportFragmentManager().getFragments().get(0);
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so a page's
        // fragment can be found without the adapter.
        return tasks.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    private static XListView list(AssistantActivity a, int position) {
        return page(a, position).findViewById(R.id.listView);
    }

    /** The task names in the list, between its refresh header and load-more footer. */
    private static List<String> names(XListView l) {
        List<String> n = new ArrayList<>();
        // Skips position 0, the refresh header, and the last position, the footer: a getCount of 7
        // gives rows 1 to 5.
        for (int i = 1; i < l.getCount() - 1; i++) {
            n.add(((Task) l.getItemAtPosition(i)).getCompound_name());
        }
        return n;
    }

    private static List<String> tabs(AssistantActivity a) {
        TabLayout t = a.findViewById(R.id.tabLayout);
        List<String> s = new ArrayList<>();
        for (int i = 0; i < t.getTabCount(); i++) {
            s.add(String.valueOf(t.getTabAt(i).getText()));
        }
        return s;
    }

    /**
     * Builds the expected names from compound numbers, so compounds(1, 8) gives the names of
     * compounds 1 and 8 in that order.
     */
    private static List<String> compounds(int... n) {
        List<String> s = new ArrayList<>();
        for (int i : n) {
            s.add("阳光小区" + i + "期");
        }
        return s;
    }

    @Test
    public void bottomTabsSwitchBetweenTasksAndPersonalCentre() throws Exception {
        AssistantActivity a = open();
        TextView task = a.findViewById(R.id.task);
        // ll1 is the second bottom tab. After the click the task fragment is hidden, not removed,
        // and the personal fragment is shown.
        a.findViewById(R.id.ll1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> f = a.getSupportFragmentManager().getFragments();
        assertTrue(f.get(0).isHidden() && f.get(1) instanceof PersonalFragment && f.get(1).isVisible());
        // The task tab's text colour and the personal tab's icon change with the switch, and
        // change back below.
        assertEquals(a.getResources().getColor(R.color.hui), task.getCurrentTextColor());
        assertEquals(R.mipmap.wode_b, shadowOf(a.findViewById(R.id.imag1).getBackground()).getCreatedFromResId());
        a.findViewById(R.id.ll0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.get(0).isVisible() && f.get(1).isHidden());
        assertEquals(a.getResources().getColor(R.color.bg_blue), task.getCurrentTextColor());
    }

    @Test
    public void eachTaskTabShowsItsOwnCount() throws Exception {
        // The backend's data gives 7 waiting, 2 going and 1 finished task, and the tab titles show
        // these counts.
        assertEquals(List.of("待接收(7)", "进行中(2)", "已完成(1)"), tabs(open()));
    }

    @Test
    public void waitingListLoadsMoreAndRefreshesFromTheFirstPage() throws Exception {
        XListView l = list(open(), 0);
        // The first page holds five of the seven waiting tasks.
        assertEquals(compounds(1, 2, 3, 4, 5), names(l));
        assertEquals(0, l.getChildAt(0).getHeight()); // the refresh header is folded away
        ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0).performClick();
        // The footer click above loads the next page, which appends tasks 6 and 7 after the first
        // five.
        settle();
        assertEquals(compounds(1, 2, 3, 4, 5, 6, 7), names(l));
        // 200 dp of drag opens the header by 200 / 1.8 ≈ 111 dp, past its 60 dp release threshold,
        // so the release starts a refresh.
        float drag = 200 * l.getResources().getDisplayMetrics().density;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            // Down at y 10, then move and up at 10 + drag, fed straight to the list's touch
            // handler.
            l.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, 10 + e[1] * drag, 0));
        }
        settle();
        // The refresh reloads from the first page and replaces the seven rows with the first five
        // instead of adding to them.
        assertEquals(compounds(1, 2, 3, 4, 5), names(l));
    }

    @Test
    public void acceptingATaskMovesItToTheGoingList() throws Exception {
        AssistantActivity a = open();
        XListView l = list(a, 0);
        // Child 1 is the first task row, child 0 being the header; its receive button accepts that
        // task.
        l.getChildAt(1).findViewById(R.id.receive_bt).performClick();
        settle();
        assertEquals("接收任务成功", ShadowToast.getTextOfLatestToast());
        assertEquals(compounds(2, 3, 4, 5), names(l));
        // The accepted task moves between counts: waiting goes from 7 to 6 and going from 2 to 3.
        assertEquals(List.of("待接收(6)", "进行中(3)", "已完成(1)"), tabs(a));
        // The pager switches to the going page, which now lists the accepted task before the two
        // it already had.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(compounds(1, 8, 9), names(list(a, 1)));
    }

    @Test
    public void goingAndFinishedListsShowTheirTasksOnEveryOpening() throws Exception {
        open();
        // A second opening on the same data must load the going and finished lists again rather
        // than show them empty.
        AssistantActivity again = open();
        assertEquals(compounds(8, 9), names(list(again, 1)));
        assertEquals(compounds(10), names(list(again, 2)));
    }

    @Test
    public void noNetworkViewRetriesEachList() throws Exception {
        // With the backend down, every page's first load fails and shows its retry view.
        Backend.stop();
        AssistantActivity a = open();
        Backend.start();
        // Expected first-page sizes per page: 5 of the 7 waiting tasks, 2 going, 1 finished.
        int[] sizes = {5, 2, 1};
        for (int p = 0; p < 3; p++) {
            View retry = page(a, p).findViewById(R.id.rl);
            assertEquals(View.VISIBLE, retry.getVisibility());
            retry.performClick();
            settle();
            assertEquals(View.GONE, retry.getVisibility());
            assertEquals(View.VISIBLE, list(a, p).getVisibility());
            assertEquals(sizes[p], names(list(a, p)).size());
        }
    }

    @Test
    public void tapOnATaskOpensItsDetail() throws Exception {
        XListView l = list(open(), 0);
        // Clearing earlier starts makes the next started activity the one opened by this tap.
        shadowOf(app).clearNextStartedActivities();
        // Position 2 is the second task, because the header is position 0. The whole task object
        // travels in the task_id extra.
        l.performItemClick(l.getChildAt(2), 2, 2);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskDesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, ((Task) next.getSerializableExtra("task_id")).getTask_compound_id());
    }

    /** The load-more footer of a list. */
    private static TextView more(XListView l) {
        // For footer positions the adapter hands back the list's own footer container, so a click
        // here reaches the real footer.
        return (TextView) ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0);
    }

    /** The no-network view of a page (the list's rows have views of the same id). */
    private static View retry(AssistantActivity a, int position) {
        return ((ViewGroup) page(a, position)).getChildAt(1);
    }

    private static void accept(XListView l) {
        // Builds the first task's row through the adapter and clicks its receive button, so the
        // row does not need to be on screen.
        l.getAdapter().getView(1, null, l).findViewById(R.id.receive_bt).performClick();
    }

    @Test
    public void aRefusedReplyChangesNothingAndLeavesNothingWaiting() throws Exception {
        Backend.stop();
        AssistantActivity a = open();
        Backend.start();
        // Keeps the valid token so it can be put back after the expired one has been tried.
        String token = Utils.getToken(app);
        SharePreferenceUtils.put(app, "token", "expired"); // the server answers code 401
        retry(a, 0).performClick();
        settle();
        // A refused retry must not leave the latest dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SharePreferenceUtils.put(app, "token", token);
        retry(a, 0).performClick();
        // Loads both lists with the valid token, so there is a page to extend and a task to
        // accept.
        retry(a, 1).performClick();
        settle();
        SharePreferenceUtils.put(app, "token", "expired");
        XListView l = list(a, 0);
        TextView more = more(list(a, 1));
        // Both requests are refused: the load-more on the going list and the accept on the waiting
        // list.
        more.performClick();
        accept(l);
        settle();
        // The refusal is reported once, through the toast.
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // Nothing changed: the waiting list and the current page stay as they were, and the footer
        // is back to its idle text, so another load can start.
        assertEquals(compounds(1, 2, 3, 4, 5), names(l));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("加载更多", more.getText());
    }

    @Test
    public void retryAfterAFailedLoadMoreShowsTheFirstPageOnce() throws Exception {
        AssistantActivity a = open();
        Backend.stop();
        // Both load-mores fail while the backend is down, which shows each page's retry view.
        for (int p = 0; p < 2; p++) {
            more(list(a, p)).performClick();
        }
        settle();
        Backend.start();
        for (int p = 0; p < 2; p++) {
            retry(a, p).performClick();
        }
        settle();
        // Each retry shows the first page once, five waiting and two going tasks, with no rows
        // repeated.
        assertEquals(compounds(1, 2, 3, 4, 5), names(list(a, 0)));
        assertEquals(compounds(8, 9), names(list(a, 1)));
    }

    /** Loads the list's next page; then the user leaves the screen and comes back (as from a task's detail). */
    private static void moreThenBack(ActivityController<AssistantActivity> c, XListView l) throws Exception {
        more(l).performClick();
        settle();
        // Pause, stop, restart and resume, as when returning from another screen; settle then lets
        // any reload finish.
        c.pause().stop().restart().resume();
        settle();
    }

    @Test
    public void aListShownAgainAfterLoadingMoreHoldsEachTaskOnceInOrder() throws Exception {
        ActivityController<AssistantActivity> c = Robolectric.buildActivity(AssistantActivity.class).setup();
        settle();
        XListView waiting = list(c.get(), 0);
        moreThenBack(c, waiting);
        // All seven waiting tasks appear once each and in order after paging and coming back.
        assertEquals(compounds(1, 2, 3, 4, 5, 6, 7), names(waiting));
        // Switches to the second seeded user, whose tasks 1 to 5 are then finished.
        TestSupport.loggedIn("lisi", "2");
        for (int p = 1013; p <= 1053; p += 10) { // lisi's points of tasks 1-5 done: six finished tasks
            // Each request goes straight to the backend with the stored token and marks one point
            // with status 1.
            new OkHttpClient().newCall(new Request.Builder().header("Authorization", Utils.getToken(app))
                    .url("https://api.adhelper.example/mediaAide/v1/picture/submitError")
                    .post(new FormBody.Builder().add("task_display_id", "" + p).add("status", "1").build())
                    .build()).execute().close();
        }
        c = Robolectric.buildActivity(AssistantActivity.class).setup();
        settle();
        XListView finished = list(c.get(), 2);
        moreThenBack(c, finished);
        // Six finished tasks: five on the first page and the sixth from load-more, each kept once
        // after coming back.
        assertEquals(compounds(1, 2, 3, 4, 5, 10), names(finished));
    }

    @Test
    public void theTaskPagesWorkOnceTheirViewOrTheScreenIsMadeAgain() throws Exception {
        ActivityController<AssistantActivity> c = Robolectric.buildActivity(AssistantActivity.class).setup();
        settle();
        FragmentManager fm = c.get().getSupportFragmentManager();
        Fragment tasks = fm.getFragments().get(0);
        fm.beginTransaction().detach(tasks).commitNow(); // the task screen's view is made again
        fm.beginTransaction().attach(tasks).commitNow();
        // After detach and attach the re-made pages must still work: accepting on the waiting page
        // moves the pager to page 1 and updates the going list.
        settle();
        accept(list(c.get(), 0));
        settle();
        ViewPager pager = (ViewPager) page(c.get(), 0).getParent();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(compounds(1, 8, 9), names(list(c.get(), 1)));
        // The earlier accept stays on the backend, so accepting the new first waiting task,
        // compound 2, makes the going list 1, 2, 8, 9.
        AssistantActivity a = c.recreate().get();
        settle();
        List<Fragment> f = a.getSupportFragmentManager().getFragments(); // no old screen restored under the new
        assertEquals(1, f.size());
        assertTrue(f.get(0) instanceof TaskFragment && f.get(0).isVisible());
        accept(list(a, 0));
        settle();
        assertEquals(compounds(1, 2, 8, 9), names(list(a, 1)));
    }

    /** The device's geocoder: Robolectric's holds its addresses per instance, and the app makes its own. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // One address whose first line starts with the coordinates, so the test can tell which
            // position was looked up.
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, latitude + "," + longitude + " 北京市朝阳区建国路1号");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void firstStartStoresTheDeviceAddressOnceLocationIsGranted() throws Exception {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // GPS is enabled and given a last known position at 39.9, 116.4.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The system answers one request per screen, so each answer gets its own screen.
        for (int answer : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // Each opening asks for fine location first.
            AssistantActivity a = open();
            PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // The grant is also recorded for the app, so permission checks made after the
                // answer agree with it.
                shadowOf(app).grantPermissions(asked.requestedPermissions);
            }
            // The result array has two entries, both set to this run's answer.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {answer, answer});
            assertSame(asked, shadowOf(a).getLastRequestedPermission()); // nothing asked again
        }
        // Only the granted run can store the address; the stored text must be the looked-up line
        // for 39.9, 116.4.
        waitFor(() -> "39.9,116.4 北京市朝阳区建国路1号".equals(SharePreferenceUtils.get(app, "location_address", "")));
    }

    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        open();
        // With the backend's starting version, opening the screen shows no AlertDialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog));
        // Raising the backend's version to 2 makes the next opening offer an update.
        Backend.setVersion(2, "2.0");
        open();
        AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).findFirst().get();
        shadowOf(app).clearNextStartedActivities();
        // The positive button starts a view intent for the new apk's download address.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://api.adassistant.example/files/app-2.0.apk", download.getDataString());
    }
}
