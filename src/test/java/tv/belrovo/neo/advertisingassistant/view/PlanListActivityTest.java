/*
 * Exercises the plan list of one point of a task. open() starts PlanListActivity with the extras
 * the point list sends and waits for the adapter; helpers then read rows, photo slots and the
 * ImageBean tagged on each slot. Photos come from a fake camera that writes a bitmap wherever the
 * app's media-store insert asked. Saved plans are written straight to Constant.save_file_path to
 * give the activity a plan kept on the device. Outcomes are checked on screen, in toasts and
 * dialogs, and against the backend through ask() with the stored token. setUp resets the backend,
 * stops its cleartext server, deletes the saved-plan file and registers the media provider; the
 * After method stops the backend.
 */
package tv.belrovo.neo.advertisingassistant.view;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.TestSupport;
import tv.belrovo.neo.advertisingassistant.bean.TaskPointPlan.DataBean.ImageBean;
import tv.belrovo.neo.advertisingassistant.util.Constant;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;
import tv.belrovo.neo.advertisingassistant.util.Utils;

/** The plan list of a point of a going task of zhangsan (mostly point 1082 of task 108). */
@RunWith(RobolectricTestRunner.class)
public class PlanListActivityTest {

    /**
     * The order matters, because assertArrayEquals compares this array with the one the activity
     * requests, position by position.
     */
    private static final String[] PERMISSIONS = {CAMERA, WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private PlanListActivity plans;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBackend();
        // Every request of this screen carries the user's token, so none may go over cleartext: port 80 is shut.
        Field http = Backend.class.getDeclaredField("http");
        // setAccessible lets the test read the field whatever its access modifier.
        http.setAccessible(true);
        ((HttpServer) http.get(null)).stop(0);
        TestSupport.loggedIn("zhangsan", "1");
        // Removing the saved-plan file stops a plan left by an earlier test from replacing the
        // server's.
        new File(Constant.save_file_path).delete();
        // A phone's media store takes the path this app (target 27) asks for; Robolectric's fake one refuses it.
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    /** The next test's freshBackend opens both ports again. */
    @After
    public void reopenCleartext() {
        // Stopping the backend here lets the next test's reset start both servers again.
        Backend.stop();
    }

    /** Opens the plan list of point 10xk (task 10x) as the point list does and waits for the plans. */
    private void open(int point) {
        // For point 1082, task is 108, the address uses 108 - 100 = 8 and 1082 % 10 = 2, and
        // display_id is 1082 + 4000 = 5082, the id the upload test later queries.
        int task = point / 10;
        Intent intent = new Intent(app, PlanListActivity.class)
                .putExtra("address", "阳光小区" + (task - 100) + "期 " + point % 10 + "号电梯")
                .putExtra("task_display_id", point).putExtra("display_id", point + 4000)
                .putExtra("task_compound_id", String.valueOf(task)).putExtra("status", 0);
        plans = Robolectric.buildActivity(PlanListActivity.class, intent).setup().get();
        // Plans arrive from the backend asynchronously, and the adapter is only set once they have
        // come.
        TestSupport.waitFor(() -> list().getAdapter() != null);
    }

    private ListView list() {
        return plans.findViewById(R.id.listview);
    }

    /** The row of plan i as the list shows it now. */
    private View row(int i) {
        // With a null convertView the adapter builds a fresh row from its current data, so each
        // call reflects the latest state.
        return list().getAdapter().getView(i, null, list());
    }

    private String text(int plan, int id) {
        return ((TextView) row(plan).findViewById(id)).getText().toString();
    }

    /** Slot k of the plan's row, null where the row has no slot. */
    private View slot(int plan, int k) {
        return ((ViewGroup) row(plan).findViewById(R.id.ad_photo)).getChildAt(k).findViewById(R.id.iv_img);
    }

    private ImageBean photo(int k) {
        return photo(0, k);
    }

    private ImageBean photo(int plan, int k) {
        // The adapter tags each slot's image view with its ImageBean under R.id.ImageBean, and a
        // freshly opened plan with no photo has no tag.
        return (ImageBean) slot(plan, k).getTag(R.id.ImageBean);
    }

    /** Plan A of point 1082 saved on the device, its first photo taken but not sent. */
    private static void savedPlan() throws Exception {
        File file = new File(Constant.save_file_path);
        file.getParentFile().mkdirs();
        // One item for task_display_id 1082 holds plan A1082, whose image has a local path but no
        // url or id, which the screen treats as taken but not sent.
        Files.write(file.toPath(), ("{\"items\":[{\"task_display_id\":\"1082\",\"data\":[{\"task_id\":\"A1082\","
                + "\"order_name\":\"春季促销\",\"type_name\":\"品牌\",\"require\":\"近景/远景（带报头）\","
                + "\"image\":[{\"path\":\"/sdcard/DCIM/a.jpg\"}]}]}]}").getBytes("UTF-8"));
    }

    /** Taps the empty first slot, checks what is asked, answers it; returns the camera intent (or null). */
    private Intent tapEmptySlot(int... grants) {
        // Tapping an empty slot starts a request for the camera and storage permissions.
        slot(0, 0).performClick();
        assertArrayEquals(PERMISSIONS, shadowOf(plans).getLastRequestedPermission().requestedPermissions);
        // Request code 1 is passed back as the activity's permission code, and grants hold one
        // result per entry of PERMISSIONS in the same order.
        plans.onRequestPermissionsResult(1, PERMISSIONS, grants);
        // the latest start: the camera, or else the permission dialog
        ShadowActivity.IntentForResult camera = shadowOf(plans).getNextStartedActivityForResult();
        // 2001 is the request code of the camera start, so any other latest start means the camera
        // was not launched.
        if (camera.requestCode != 2001) {
            return null;
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera.intent;
    }

    /** The camera: writes a blue 300x420 picture where the app asked (its media row) and returns RESULT_OK. */
    private void snap(Intent camera) throws Exception {
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
        // The DATA column of the latest media insert is the file path the app asked for, and the
        // picture must land there for the app to find it.
        String wanted = rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA);
        // A 300x420 blue picture gives the watermark test a known photo height of 420 and a red
        // channel of 0.
        Bitmap shot = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(wanted)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data intent, so the app has to read the file at the path it chose
        // itself.
        shadowOf(plans).receiveResult(camera, Activity.RESULT_OK, null);
        // a second later, as a person takes photos (the files are named by the time)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** With the permissions granted, takes a photo into each slot given as plan, slot pairs. */
    private void shoot(int... planSlots) throws Exception {
        // Granting at application level lets each tap go straight to the camera, with no
        // permission round.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Arguments are read in plan and slot pairs; an odd count would index past the end of the
        // array.
        for (int i = 0; i < planSlots.length; i += 2) {
            slot(planSlots[i], planSlots[i + 1]).performClick();
            // Each tap's camera request is answered before the next tap, so every photo lands in
            // its own slot.
            snap(shadowOf(plans).getNextStartedActivityForResult().intent);
        }
    }

    /** Taps the bar button (again, until the data it waits for has come) and then the popup's entry. */
    private View choose(int button, int entry) {
        // performClick returns true when a listener handled the tap, and the && only checks for
        // the popup after such a click.
        TestSupport.waitFor(() -> plans.findViewById(button).performClick()
                && shadowOf(app).getLatestPopupWindow() != null);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(entry).performClick();
        return popup;
    }

    /** Asks the backend as the stored user (path under /mediaAide/v1/; a form posts it); returns the reply. */
    private JsonObject ask(String path, FormBody form) throws Exception {
        // The token read from preferences goes in the Authorization header, so ask() acts as
        // whichever user is stored at that moment.
        Request.Builder r = new Request.Builder().url("https://api.mediaplatform.example/mediaAide/v1/" + path)
                .header("Authorization", Utils.getToken(app));
        // A null form sends a GET and any form sends a POST; the try block closes the response
        // once its body has been read.
        try (Response res = new OkHttpClient().newCall((form == null ? r : r.post(form)).build()).execute()) {
            return JsonParser.parseString(res.body().string()).getAsJsonObject();
        }
    }

    /** Task 108 as the backend's task detail has it. */
    private JsonObject task108() throws Exception {
        return ask("task/getTaskDetail?task_compound_id=108", null).getAsJsonObject("data");
    }

    private int status1082() throws Exception {
        // Entry 1 of point_task_info is read as point 1082's status.
        return task108().getAsJsonArray("point_task_info").get(1).getAsJsonObject().get("status").getAsInt();
    }

    /** Taps the photo in the first slot, deletes it in the big image, and hands the result back. */
    private void deleteInBigImage() {
        slot(0, 0).performClick();
        // A tap on a filled slot starts the big image for a result, and the test builds that
        // activity from the same intent.
        Intent request = shadowOf(plans).getNextStartedActivityForResult().intent;
        Activity big = Robolectric.buildActivity(BigImageActivity.class, request).setup().get();
        big.findViewById(R.id.image_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(big::isFinishing);
        // The big image's result code and intent are handed back as the framework would, and
        // idling runs the list updates they post.
        shadowOf(plans).receiveResult(request, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plansShowTitleRequirementAndOneSlotPerRequiredPhoto() {
        open(1082);
        // The server gives point 1082 two plans: the first needs two photos (slots 0 and 1), the
        // second needs one.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("品牌\t春季促销", text(0, R.id.ad_title));
        assertEquals("近景/远景", text(0, R.id.task_require));
        assertTrue(slot(0, 1) != null && slot(0, 2) == null);
        assertEquals("全景", text(1, R.id.task_require));
        assertTrue(slot(1, 0) != null && slot(1, 1) == null);
        assertNull(photo(0));
    }

    @Test
    public void planSavedOnTheDeviceReplacesTheServersAndShowsItsPhoto() throws Exception {
        savedPlan();
        open(1082);
        // The saved file holds one plan, so the count of 1 shows it replaced the server's two.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("/sdcard/DCIM/a.jpg", photo(0).getPath());
        // unuploadIv sits beside the slot image and marks a photo that has not been sent.
        assertEquals(View.VISIBLE, ((View) slot(0, 0).getParent()).findViewById(R.id.unuploadIv).getVisibility());
        assertNull(photo(1));
    }

    @Test
    public void planWithoutARequirementShowsItsRowWithoutSlots() throws Exception {
        new File(Constant.save_file_path).getParentFile().mkdirs();
        Files.write(new File(Constant.save_file_path).toPath(), ("{\"items\":[{\"task_display_id\":\"1082\",\"data\":"
                + "[{\"order_name\":\"春季促销\",\"type_name\":\"品牌\"}]}]}").getBytes("UTF-8"));
        open(1082);
        assertEquals("品牌\t春季促销", text(0, R.id.ad_title));
        // A plan with no require field gets its title but no photo slots.
        assertNull(slot(0, 0));
    }

    @Test
    public void photoFromTheCameraIsWatermarkedIntoTheSlot() throws Exception {
        SharePreferenceUtils.put(app, "location_address", "杭州市西湖区文三路");
        open(1082);
        snap(tapEmptySlot(PERMISSION_GRANTED, PERMISSION_GRANTED));

        // The slot's path now points at the watermarked file rather than the raw shot.
        Bitmap marked = BitmapFactory.decodeFile(photo(0).getPath());
        // the photo, then a strip a third as high with five lines of white text
        assertEquals(420 + 140, marked.getHeight());
        for (int line = 1; line <= 5; line++) {
            assertTrue("line " + line, lit(marked, 420 + line * 20 - 6, 420 + line * 20, 200));
        }
        // the user's watermark, grey, across the blue photo
        assertTrue(lit(marked, 0, 420, 60));
    }

    /** Whether a pixel of the rows from top to bottom has more red than min. */
    private static boolean lit(Bitmap b, int top, int bottom, int min) {
        // Rows run from top inclusive to bottom exclusive, across every column, stopping at the
        // first pixel whose red exceeds min; the blue photo has red 0, so any hit in rows 0 to 419
        // comes from the watermark.
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (Color.red(b.getPixel(x, y)) > min) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void missingPhotoFileLeavesTheSlotEmpty() {
        open(1082);
        // RESULT_OK with no file written at the asked path is how a missing photo is produced.
        shadowOf(plans).receiveResult(tapEmptySlot(PERMISSION_GRANTED, PERMISSION_GRANTED), Activity.RESULT_OK, null);
        assertEquals("未获取到图片!", ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(photo(0).getPath()));
    }

    @Test
    public void refusedCameraPermissionClosesWithoutTheCamera() {
        open(1082);
        // Denying only the camera, with storage granted, is enough to stop the camera from
        // starting.
        assertNull(tapEmptySlot(PERMISSION_DENIED, PERMISSION_GRANTED));
        assertEquals("请在应用管理中打开“相机”访问权限！", ShadowToast.getTextOfLatestToast());
        assertTrue(plans.isFinishing());
    }

    @Test
    public void deletingAnUnsentPhotoClearsItsSlot() throws Exception {
        savedPlan();
        open(1082);
        deleteInBigImage();
        // An unsent photo is removed only locally, leaving the slot's ImageBean with an empty
        // path.
        assertTrue(TextUtils.isEmpty(photo(0).getPath()));
    }

    @Test
    public void deletingASentPhotoDeletesItOnTheServerFirst() throws Exception {
        // Submitting an image for plan A1082 beforehand makes the server hold a sent photo for the
        // first slot.
        ask("picture/submitPatrolImage", new FormBody.Builder().add("task_display_id", "1082").add("images",
                "[{\"task_id\":\"A1082\",\"image\":[{\"url\":\"http://api.mediaplatform.example/files/material.png\"}]}]")
                .build());
        open(1082);
        // An id on the slot's photo shows it came from the server.
        assertTrue(!TextUtils.isEmpty(photo(0).getId()));
        deleteInBigImage();
        assertEquals("删除图片成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(photo(0).getUrl()));
        // Reopening loads the plans from the server again, so an empty slot proves the deletion
        // reached it.
        open(1082);
        assertNull(photo(0));
    }

    @Test
    public void severalUrlsPageWithACounter() {
        // The urls are comma-separated and position 1 counts from zero, so the counter reads 2/3.
        Intent intent = new Intent(app, BigImageActivity.class).putExtra("flag", 2)
                .putExtra("url", "a.png,b.png,c.png").putExtra("position", 1);
        BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
        TextView counter = big.findViewById(R.id.title);
        assertEquals("2/3", counter.getText().toString());
        ((android.support.v4.view.ViewPager) big.findViewById(R.id.moreImagePager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
    }

    @Test
    public void imageMaterialOpensTheBigImage() {
        open(1082);
        // Row 0's material is an image and row 1's is a video, as the next test uses.
        row(0).findViewById(R.id.ad_material).performClick();
        Intent intent = shadowOf(plans).getNextStartedActivity();
        assertEquals("http://api.mediaplatform.example/files/material.png", intent.getStringExtra("url"));
        Activity big = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, big.findViewById(R.id.my_image).getVisibility());
        // Opened from a material, the big image hides its delete button.
        assertEquals(View.GONE, big.findViewById(R.id.image_delete).getVisibility());
    }

    @Test
    public void videoMaterialPlaysAfterAskingOnMobileData() {
        open(1082);
        row(1).findViewById(R.id.ad_material).performClick();
        Intent intent = shadowOf(plans).getNextStartedActivity();
        VideoView video = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get()
                .findViewById(R.id.videoplayer);
        // Robolectric's default active network is mobile, so playback waits for the dialog's
        // answer.
        assertTrue(!video.isPlaying());
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前为数据网络状态，是否继续播放？", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before playback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        assertEquals("http://api.mediaplatform.example/files/material.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void videoPlaysWithoutAskingOnAWireAndOnWifiWithNoMobileRadio() {
        ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
        Intent intent = new Intent(app, PlayVideoActivity.class).putExtra("url", "https://a.example/a.mp4");
        for (int type : new int[] {ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_WIFI}) {
            // The arguments are state, type, subtype, available and connected.
            net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
            // a box on a wire has its mobile radio off; a Wi-Fi tablet has none
            net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_WIFI ? null
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, true, false));
            // A new activity is built for each network type, so each one reads the network as it
            // starts.
            VideoView video = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get()
                    .findViewById(R.id.videoplayer);
            assertTrue(video.isPlaying());
        }
    }

    @Test
    public void failureNeedsAReasonThenMarksThePointFailed() throws Exception {
        open(1082);
        // Committing before a reason is picked only raises a toast and keeps the popup open.
        View popup = choose(R.id.failure, R.id.commit);
        assertEquals("请选择失败原因！", ShadowToast.getTextOfLatestToast());
        GridView grid = popup.findViewById(R.id.reason);
        String shown = "";
        // Every label is followed by a comma, including the last.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown += ((TextView) grid.getAdapter().getView(i, null, grid)).getText() + ",";
        }
        assertEquals("画面损坏,屏幕黑屏,无法进入,广告位被遮挡,", shown);
        // Picking index 1 chooses the second reason before committing.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        popup.findViewById(R.id.commit).performClick();
        TestSupport.waitFor(plans::isFinishing);
        // Status 2 marks a failed point, against 0 before an upload and 1 after a successful one
        // in the upload test.
        assertEquals(2, status1082());
    }

    @Test
    public void saveNeedsEverySlotFilledThenWritesThePlanOnTheDevice() throws Exception {
        open(1082);
        // Slot 0 of plan 0 and slot 0 of plan 1 are filled, leaving slot 1 of plan 0 empty, so
        // saving must refuse.
        shoot(0, 0, 1, 0);
        choose(R.id.succeed, R.id.saveSd);
        assertEquals("图片数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(Constant.save_file_path).exists());
        shoot(0, 1);
        // The paths are kept so that the reopened list can be compared with them after the save.
        String[] taken = {photo(0, 0).getPath(), photo(0, 1).getPath(), photo(1, 0).getPath()};
        choose(R.id.succeed, R.id.saveSd);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(plans.isFinishing());
        open(1082);
        assertArrayEquals(taken, new String[]{photo(0, 0).getPath(), photo(0, 1).getPath(), photo(1, 0).getPath()});
    }

    @Test
    public void uploadSendsThePhotosAndSubmitsThePointOnceTheBackendTakesThem() throws Exception {
        open(1082);
        shoot(0, 0, 0, 1, 1, 0);
        String token = Utils.getToken(app);
        // An expired token makes the photo upload fail, and the point's status stays at 0.
        SharePreferenceUtils.put(app, "token", "expired");
        choose(R.id.succeed, R.id.upload);
        TestSupport.waitForToast("图片上传失败！");
        // The progress dialog is closed once the upload has failed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        SharePreferenceUtils.put(app, "token", token);
        assertEquals(0, status1082());

        choose(R.id.succeed, R.id.upload);
        TestSupport.waitForToast("成功上传");
        assertTrue(plans.isFinishing());
        assertEquals(1, status1082());
        // Task 108 then reports a finish count of 2.
        assertEquals(2, task108().get("finish_count").getAsInt());
        // Display 5082 is point 1082 + 4000, as open() sets it, and both photos of its first plan
        // are on it.
        assertEquals(2, ask("task/getDisplayPlan?display_id=5082", null).getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonArray("image").size());
        // After a successful submit, the saved-plan file no longer mentions point 1082.
        assertTrue(!new String(Files.readAllBytes(new File(Constant.save_file_path).toPath()), "UTF-8").contains("1082"));
    }

    @Test
    public void pushReachesAnOnlineDisplayAndSaysWhenOneIsOffline() {
        // The display of point 1091 is online and that of point 1082 is offline, so the same tap
        // gives the two different toasts.
        open(1091);
        row(0).findViewById(R.id.location_ad).performClick();
        TestSupport.waitForToast("在线推送成功！");
        open(1082);
        row(0).findViewById(R.id.location_ad).performClick();
        TestSupport.waitForToast("屏幕已经离线，推送失败！");
    }
}
