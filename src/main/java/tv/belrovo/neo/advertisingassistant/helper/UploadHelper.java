/*
 * Keeps a per-point queue of plans and their photos in one JSON file and drains it to the server.
 * saveLocalJsonData reads the file, replaces any item for the same point and rewrites it. upload
 * then works on a background thread: it takes items in order, uploads each photo that has a local
 * path but no url, stores the returned url after each photo, submits the point and removes it from
 * the file. Because progress is written after every step, a failed run can be started again and
 * skips photos already uploaded.
 */
package tv.belrovo.neo.advertisingassistant.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cenco.lib.common.IOUtils;
import com.cenco.lib.common.json.GsonUtil;
import com.cenco.lib.common.log.LogUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.belrovo.neo.advertisingassistant.bean.TaskPointPlan;
import tv.belrovo.neo.advertisingassistant.bean.UploadImageData;
import tv.belrovo.neo.advertisingassistant.util.Constant;
import tv.belrovo.neo.advertisingassistant.util.Utils;

/**
 * 本地保存方案，并把保存的照片上传、提交
 */
public class UploadHelper {

    private static final String UPLOAD_URL = "https://api.mediaplatform.example/mediaAide/v1/picture/upload";
    private static final String SUBMIT_URL = "https://api.mediaplatform.example/mediaAide/v1/picture/submitPatrolImage";

    /**
     * 把一个点位的方案写入本地 JSON，同一点位的旧数据被替换
     */
    public static synchronized boolean saveLocalJsonData(List<TaskPointPlan.DataBean> data, String address, String task_display_id) {
        // A missing file, or one without items, starts from an empty list, so the first save
        // creates the file.
        UploadImageData.LocalSaveData localSave = readLocalData();
        List<UploadImageData.LocalSaveItem> items = localSave.getItems();
        // Walks backwards so that removing by index does not skip the element shifting into place;
        // every item with an equal key is removed, and TextUtils.equals also matches two null
        // keys.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(task_display_id, items.get(i).getTask_display_id())) {
                items.remove(i);
            }
        }
        UploadImageData.LocalSaveItem item = new UploadImageData.LocalSaveItem();
        item.setTask_display_id(task_display_id);
        item.setAddress(address);
        item.setData(data);
        // The new item is appended, so a re-saved point moves behind earlier points in upload
        // order.
        items.add(item);
        return writeLocalData(localSave);
    }

    /**
     * 在子线程上传所有保存的点位：每张照片上传后发 200200，
     * 每个点位提交后从文件中移除，全部完成发 300000，出错发 404404
     */
    public static void upload(final Context context, final Handler handler) {
        // The token is read once on the calling thread and used for every request in this run.
        final String token = Utils.getToken(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UploadImageData.LocalSaveData localSave = readLocalData();
                    // Always takes the first item and removes it only after a successful submit,
                    // so the loop ends when the list is empty or an exception escapes.
                    while (!localSave.getItems().isEmpty()) {
                        UploadImageData.LocalSaveItem item = localSave.getItems().get(0);
                        for (TaskPointPlan.DataBean bean : item.getData()) {
                            for (TaskPointPlan.DataBean.ImageBean image : bean.getImage()) {
                                // Skips photos that already have a url from an interrupted run, as
                                // well as slots that have no local path.
                                if (TextUtils.isEmpty(image.getUrl()) && !TextUtils.isEmpty(image.getPath())) {
                                    image.setUrl(uploadImage(image.getPath(), token));
                                    // Saving after every photo keeps the urls already returned by
                                    // the server if a later step fails.
                                    writeLocalData(localSave);
                                    handler.sendEmptyMessage(200200);
                                }
                            }
                        }
                        submit(item, token);
                        localSave.getItems().remove(0);
                        writeLocalData(localSave);
                    }
                    handler.sendEmptyMessage(300000);
                } catch (Throwable e) {
                    LogUtils.e("upload", e.toString());
                    handler.sendEmptyMessage(404404);
                }
            }
        }).start();
    }

    private static String uploadImage(String path, String token) throws Throwable {
        RequestParams params = new RequestParams(UPLOAD_URL);
        params.addHeader("Authorization", token);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(path));
        // postSync blocks this background thread; the url is read from data.url of a response that
        // checkResult has confirmed carries code 200.
        return checkResult(x.http().postSync(params, String.class)).getAsJsonObject("data").get("url").getAsString();
    }

    /**
     * Builds one Images entry per plan, with the id and current url of each image; slots the
     * upload loop skipped are sent with whatever url they hold.
     */
    private static void submit(UploadImageData.LocalSaveItem item, String token) throws Throwable {
        List<UploadImageData.Images> list = new ArrayList<>();
        for (TaskPointPlan.DataBean bean : item.getData()) {
            UploadImageData.Images images = new UploadImageData.Images();
            images.setTask_id(bean.getTask_id());
            images.setImage(new ArrayList<UploadImageData.Image>());
            for (TaskPointPlan.DataBean.ImageBean imageBean : bean.getImage()) {
                UploadImageData.Image image = new UploadImageData.Image();
                image.setImage_id(imageBean.getId());
                image.setUrl(imageBean.getUrl());
                images.getImage().add(image);
            }
            list.add(images);
        }
        RequestParams params = new RequestParams(SUBMIT_URL);
        params.addHeader("Authorization", token);
        params.addBodyParameter("task_display_id", item.getTask_display_id());
        params.addBodyParameter("address", item.getAddress());
        // The image list is sent as one JSON string form field, not as nested parameters.
        params.addBodyParameter("images", GsonUtil.toJson(list));
        checkResult(x.http().postSync(params, String.class));
    }

    private static JsonObject checkResult(String result) throws IOException {
        JsonObject json = JsonParser.parseString(result).getAsJsonObject();
        // A reply without a code field makes get return null and throws, which the upload catch
        // also handles.
        if (json.get("code").getAsInt() != 200) {
            throw new IOException(result);
        }
        return json;
    }

    private static UploadImageData.LocalSaveData readLocalData() {
        File file = new File(Constant.save_file_path);
        UploadImageData.LocalSaveData localSave = null;
        if (file.exists()) {
            localSave = GsonUtil.fromJson(IOUtils.readFile2String(file), UploadImageData.LocalSaveData.class);
        }
        if (localSave == null) {
            localSave = new UploadImageData.LocalSaveData();
        }
        if (localSave.getItems() == null) {
            localSave.setItems(new ArrayList<UploadImageData.LocalSaveItem>());
        }
        return localSave;
    }

    /**
     * Synchronized on the class, so it shares its lock with saveLocalJsonData. It overwrites the
     * whole file each time and reports a failed write by returning false rather than throwing, so
     * the upload loop carries on.
     */
    private static synchronized boolean writeLocalData(UploadImageData.LocalSaveData localSave) {
        File file = new File(Constant.save_file_path);
        // Creates the parent folder on the first write; its result is ignored, so a failure shows
        // up as an IOException when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(GsonUtil.toJson(localSave).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            LogUtils.e("upload", e.toString());
            return false;
        }
    }
}
