/*
 * Shows the plans for one display point, lets the user take a watermarked photo for each required
 * image slot, and then either saves the result locally or uploads it, or reports the point as
 * failed with a chosen reason. onCreate wires the views and then loads intent extras and
 * preferences. It then fetches the plan list, which is replaced by a locally saved copy when one
 * matches task_display_id, and fetches the failure reasons. ProgramAdapter reports taps through
 * onPlanImageClick, which sets mCurImageBean and opens either the preview screen or the camera;
 * onActivityResult then writes the watermarked file path back into that bean. UploadHelper reports
 * upload progress back through handler messages.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cenco.lib.common.FileUtils;
import com.cenco.lib.common.IOUtils;
import com.cenco.lib.common.ToastUtil;
import com.cenco.lib.common.http.HttpUtil;
import com.cenco.lib.common.http.SimpleCallback;
import com.cenco.lib.common.http.SimpleDialogCallback;
import com.cenco.lib.common.json.GsonUtil;
import com.cenco.lib.common.log.LogUtils;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.ErrorCommitBean;
import tv.belrovo.neo.advertisingassistant.bean.ErrorReasonBean;
import tv.belrovo.neo.advertisingassistant.bean.TaskPointPlan;
import tv.belrovo.neo.advertisingassistant.bean.UpLoadImageBean;
import tv.belrovo.neo.advertisingassistant.bean.UploadImageData;
import tv.belrovo.neo.advertisingassistant.helper.FailReasonAdapter;
import tv.belrovo.neo.advertisingassistant.helper.ProgramAdapter;
import tv.belrovo.neo.advertisingassistant.helper.UploadHelper;
import tv.belrovo.neo.advertisingassistant.util.Constant;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;
import tv.belrovo.neo.advertisingassistant.util.Utils;

/**
 * Acts as the click listener for the header buttons and as the adapter's listener, so every image
 * tap from the list comes back to onPlanImageClick.
 */
public class PlanListActivity extends AppCompatActivity implements View.OnClickListener, ProgramAdapter.PlanAdapterListener {
    private ListView listView;
    private ProgramAdapter mAdapter;
    /**
     * Starts empty so that the size check in showSavePopwindow works before the network reply
     * arrives. It is replaced wholesale in getPlanDatas and assembleNetLocalData, and the adapter
     * keeps whichever list reference it was built with.
     */
    private List<TaskPointPlan.DataBean> programBeanList = new ArrayList<>();

    private TextView failure, succeed;

    /**
     * The next four ids come from intent extras; the three int extras are turned into strings and
     * become "0" when the extra is missing.
     */
    private String task_compound_id;
    private String display_id;
    private String task_display_id;
    private String locationStatus;

    private String programName;
    private String orderNum;
    /**
     * Carries the camera output file path from takePhoto to the 2001 result. savePic also
     * overwrites it with the directory path, which is why the result branches set it back to null
     * afterwards.
     */
    private String dirPath;
    /**
     * Holds whichever popup is showing, either the save popup or the failure popup, so that cancel
     * buttons and onBackPressed can dismiss it.
     */
    private PopupWindow window = null;
    private int mPosition = 0;
    private String currentLocation;//当前地址
    private String transactor;//执行人
    private String address;
    private ImageView goBack;
    private TextView title;
    public TaskPointPlan taskPointBean;
    /**
     * Value of the failure reason picked in the grid. It is cleared on cancel and when the submit
     * request finishes, and the commit button refuses to submit while it is empty.
     */
    private String errorReason;
    private String endpoint = "oss-cn-hangzhou.aliyuncs.com";
    /**
     * Runs on the main thread and receives messages from onActivityResult and from
     * UploadHelper.upload. 404404 closes the spinner and reports failure, 200000 and 200001 empty
     * the current image slot, 300000 closes the spinner and leaves the screen, and 200200 only
     * redraws the list.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 404404:
                    dismissLoadingDialog();
                    ToastUtil.show(getApplication(), "图片上传失败！");
                    break;
                case 200000:
                    // Clearing both url and path makes the slot look empty to the adapter, and
                    // checkImage then rejects the plan until a new photo is taken.
                    mCurImageBean.setUrl("");
                    mCurImageBean.setPath("");
                    mAdapter.notifyDataSetChanged();
                    break;
                case 200001:
                    mCurImageBean.setUrl("");
                    mCurImageBean.setPath("");
                    mAdapter.notifyDataSetChanged();
                    break;
                case 300000://上传成功
                    dismissLoadingDialog();
                    ToastUtil.show(PlanListActivity.this, "成功上传");
                    finish();

                    break;
                case 200200:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The image slot the user last tapped. It is set by onPlanImageClick before the camera or
     * preview opens and is mutated later by the result handling. Because the bean lives inside
     * programBeanList, these changes reach both the adapter and the saved data.
     */
    private TaskPointPlan.DataBean.ImageBean mCurImageBean;
    private ProgressDialog progressDialog;
    /**
     * Filled by getErrorReason; initErrorPopwindow will not open while this list is still empty.
     */
    private final ArrayList<ErrorReasonBean.DataBean> reasonsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        // initView must run first because initBaseLocalData writes into the title view.
        initView();
        initAction();
    }

    private void initView() {
        //改变StatusBar的颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        listView = findViewById(R.id.listview);
        failure = findViewById(R.id.failure);
        succeed = findViewById(R.id.succeed);
        goBack = findViewById(R.id.goback);
        title = findViewById(R.id.title);
        // initBaseLocalData later sets the title to the address extra without any check, so this
        // text is replaced by that value.
        String context = getIntent().getStringExtra("context");
        if (!TextUtils.isEmpty(context)) {
            title.setText(context);
        }
        goBack.setOnClickListener(this);
        title.setOnClickListener(this);
        failure.setOnClickListener(this);
        succeed.setOnClickListener(this);
    }

    private void initAction() {
        initBaseLocalData();
        getPlanDatas();
        getErrorReason();
    }

    private void initBaseLocalData() {
        // The user name and the stored location default to an empty string. Both are printed into
        // the watermark, and the location is also sent when saving.
        transactor = (String) SharePreferenceUtils.get(getApplication(), "userName", "");
        address = getIntent().getStringExtra("address");
        title.setText(address);
        task_compound_id = getIntent().getStringExtra("task_compound_id");
        display_id = String.valueOf(getIntent().getIntExtra("display_id", 0));
        task_display_id = String.valueOf(getIntent().getIntExtra("task_display_id", 0));
        locationStatus = String.valueOf(getIntent().getIntExtra("status", 0));
        currentLocation = (String) SharePreferenceUtils.get(this, "location_address", "");//更新地址
        LogUtils.d("当前位置:" + currentLocation);
    }


    /**
     * Sends an authorized GET for this point's plans. On code "200" it takes the data list, lets
     * assembleNetLocalData swap in a local copy, and only then builds the adapter. Any other reply
     * shows the server message, or a generic error when parsing gave null.
     */
    private void getPlanDatas() {//获取媒体方案
        String url = "https://api.mediaplatform.example/mediaAide/v1/task/getDisplayPlan";
        HttpHeaders headers = new HttpHeaders("Authorization", Utils.getToken(getApplication()));
        HttpUtil.addCommonHeaders(headers);
        HttpParams params = new HttpParams();
        params.put("display_id", display_id);//媒体点ID
        params.put("task_compound_id", task_compound_id);//任务包ID
        params.put("status", locationStatus);

        HttpUtil.get(url, params, new SimpleDialogCallback<String>(this) {
            @Override
            public void onSuccess(String result) {
                taskPointBean = new Gson().fromJson(result, TaskPointPlan.class);
                if (taskPointBean != null && taskPointBean.getCode().equals("200")) {
                    programBeanList = taskPointBean.getData();
                    Log.i("", programBeanList.toString());
                    // This must run before the adapter is created, because it may replace the
                    // programBeanList reference, and the adapter only sees the list it is
                    // constructed with.
                    assembleNetLocalData();
                    mAdapter = new ProgramAdapter(PlanListActivity.this, programBeanList);
                    mAdapter.setListener(PlanListActivity.this);
                    listView.setAdapter(mAdapter);
                } else {
                    ToastUtil.show(getApplication(), taskPointBean != null ? taskPointBean.getMsg() : "数据异常！");
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.show(getApplication(), "请求失败，请检查网络连接！");
            }
        });

    }

    /**
     * 读取本地保存的JSON，覆盖接口生成的对象
     */
    private void assembleNetLocalData() {
        File file = new File(Constant.save_file_path);
        if (!file.exists()) {
            LogUtils.w("文件路径不存在：" + file.getAbsolutePath());
            return;
        }
        String content = IOUtils.readFile2String(file);
        if (TextUtils.isEmpty(content)) {
            LogUtils.w("文件内容为空");
            return;
        }
        UploadImageData.LocalSaveData localSave = GsonUtil.fromJson(content, UploadImageData.LocalSaveData.class);
        if (localSave == null) {
            LogUtils.w("json格式不正确，解析为空");
            return;
        }
        List<UploadImageData.LocalSaveItem> items = localSave.getItems();
        for (int i = 0; i < items.size(); i++) {
            UploadImageData.LocalSaveItem item = items.get(i);
            if (TextUtils.equals(task_display_id, item.getTask_display_id())) {
                programBeanList = item.getData();
                return;
            }
        }

    }

    /**
     * Fetches the failure reasons without an Authorization header. addAll appends to the list
     * rather than replacing it, so entries would accumulate if this were called more than once.
     */
    public void getErrorReason() {
        String url = "https://api.mediaplatform.example/mediaAide/v1/task/getFails";
        HttpUtil.get(url, new SimpleCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ErrorReasonBean bean = new Gson().fromJson(result, ErrorReasonBean.class);
                if (bean != null && bean.getCode().equals("200")) {
                    reasonsList.addAll(bean.getData());
                } else {
                    ToastUtil.show(getApplication(), bean != null ? bean.getMsg() : "数据异常！");
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.show(getApplication(), "请求失败，请检查网络连接！");
            }
        });
    }

    /**
     * Posts the failed status ("2") with the chosen reason using xUtils, and closes the screen on
     * code "200". The commit button dismisses the popup immediately without waiting for the reply.
     */
    public void CommitStatus() {
        String url = "https://api.mediaplatform.example/mediaAide/v1/picture/submitError";
        RequestParams params = new RequestParams(url);
        params.addHeader("Authorization", Utils.getToken(getApplication()));
        params.addBodyParameter("task_display_id", task_display_id);//任务项ID
        params.addBodyParameter("status", "2");//状态
        params.addBodyParameter("reason", errorReason);//原因
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ErrorCommitBean bean = new Gson().fromJson(result, ErrorCommitBean.class);
                if (bean != null && bean.getCode().equals("200")) {
                    finish();
                } else {
                    ToastUtil.show(getApplication(), "提交异常！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(getApplication(), "提交失败，请检查网络连接！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so every retry requires the user to pick a
                // reason again.
                errorReason = null;
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.failure:
                initErrorPopwindow();
                break;
            case R.id.succeed:
                showSavePopwindow();
                break;
            case R.id.goback:
                finish();
                break;
        }
    }


    private void uploadImageClick() {
        //组装数据
        String data = assembleData();
        LogUtils.w("组装数据:" + data);
        if (data == null) {
            ToastUtil.show(this, "请上传完整");
            return;
        }
        String url = "https://api.mediaplatform.example/mediaAide/v1/picture/submitPatrolImage";
        HttpParams params = new HttpParams();
        params.put("task_display_id", task_display_id);
        params.put("address", currentLocation);
        params.put("images", data);
        HttpUtil.post(url, params, new SimpleDialogCallback<String>(this, "正在上传...") {

            @Override
            public void onSuccess(String result) {
                UpLoadImageBean bean = new Gson().fromJson(result, UpLoadImageBean.class);
                if (bean != null && bean.getCode().equals("200")) {
                    ToastUtil.show(getApplication(), "保存成功！");
                    finish();
                } else {
                    ToastUtil.show(getApplication(), bean != null ? bean.getMsg() : "数据异常！");
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.show(PlanListActivity.this, "保存失败!");
            }
        });
    }

    /**
     * 组装客户端数据格式
     *
     * @return
     */
    private String assembleData() {
        List<UploadImageData.Images> list = new ArrayList<>();

        for (int i = 0; i < programBeanList.size(); i++) {
            TaskPointPlan.DataBean bean = programBeanList.get(i);
            UploadImageData.Images images = new UploadImageData.Images();
            images.setTask_id(bean.getTask_id());
            List<TaskPointPlan.DataBean.ImageBean> image = bean.getImage();
            String require = bean.getRequire();
            if (require == null) return null;
            int realSize = require.split("/").length;

            for (int j = 0; j < image.size(); j++) {
                TaskPointPlan.DataBean.ImageBean imageBean = image.get(j);
                List<UploadImageData.Image> imageList = images.getImage();
                if (imageList == null) {
                    imageList = new ArrayList<>();
                    images.setImage(imageList);
                }
                UploadImageData.Image imageItem = new UploadImageData.Image();
                imageItem.setImage_id(imageBean.getId());
                if (!TextUtils.isEmpty(imageBean.getUrl())) {
                    imageItem.setUrl(imageBean.getUrl());
                    imageList.add(imageItem);
                }

            }
            //验证图片数量是否完整
            if (images.getImage().size() != realSize) {
                LogUtils.w("图片不完整");
                return null;
            }
            list.add(images);
        }
        return GsonUtil.toJson(list);
    }


    /**
     * 检查图片是否都传了
     *
     * @return
     */
    private boolean checkImage() {
        for (int i = 0; i < programBeanList.size(); i++) {
            TaskPointPlan.DataBean bean = programBeanList.get(i);
            List<TaskPointPlan.DataBean.ImageBean> image = bean.getImage();
            String require = bean.getRequire();
            if (require == null) return false;
            int realSize = require.split("/").length;

            for (int j = 0; j < image.size(); j++) {
                TaskPointPlan.DataBean.ImageBean imageBean = image.get(j);
                if (TextUtils.isEmpty(imageBean.getPath())) return false;
            }
            //验证图片数量是否完整
            if (realSize != image.size()) {
                return false;
            }
        }

        return true;
    }


    /**
     * 显示弹出框
     *
     */
    public void showSavePopwindow() {
        if (programBeanList.size()==0){
            ToastUtil.show(getApplication(),"数据异常！");
        }else {
            View view = LayoutInflater.from(getApplication()).inflate(R.layout.layout_save, null);
            TextView saveSD = view.findViewById(R.id.saveSd);
            TextView upload = view.findViewById(R.id.upload);
            TextView cancel = view.findViewById(R.id.cancel);
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setAnimationStyle(R.style.showPopupAnimation);
            window.setFocusable(true);
            window.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.CENTER, 0, 0);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
            // Dims the activity while the popup is showing; the dismiss listener restores full
            // opacity.
            backgroundAlpha(0.3f);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        window.dismiss();
                        window = null;
                    }
                }
            });
            saveSD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        window.dismiss();
                    }
                    if (!checkImage()) {
                        ToastUtil.show(PlanListActivity.this, "图片数据异常");
                        return;
                    }

                    // The screen closes whether or not the write succeeded; the toast is the only
                    // signal of the result.
                    boolean result = UploadHelper.saveLocalJsonData(programBeanList, currentLocation, task_display_id);
                    ToastUtil.show(PlanListActivity.this, result ? "保存成功" : "保存失败");
                    finish();
                }
            });


            upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        window.dismiss();
                    }
                    if (!checkImage()) {
                        ToastUtil.show(PlanListActivity.this, "图片数据异常");
                        return;
                    }

                    // The spinner opened here is closed by the handler on 404404 or 300000, or
                    // right below when the local save fails.
                    showLoadingDialog("正在上传...");
                    boolean result = UploadHelper.saveLocalJsonData(programBeanList, currentLocation, task_display_id);
                    LogUtils.i("保存结果：" + result);
                    if (result) {
                        // Upload only starts after the local JSON write succeeds, so UploadHelper
                        // works from the saved data.
                        UploadHelper.upload(PlanListActivity.this, handler);
                    } else {
                        dismissLoadingDialog();
                        ToastUtil.show(PlanListActivity.this, "数据出错");
                    }


                }
            });

        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2001 && resultCode == RESULT_OK) {
            //用拍照得到的数据加水印之后的数据代替原图数据;
            String path = savePic(dirPath);
            sendBroadcastToDCIM(path);
            // savePic returns null on failure, so the bean may end up with a null path, which
            // checkImage treats as missing.
            mCurImageBean.setPath(path);
            mAdapter.notifyDataSetChanged();
            dirPath = null;

        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            String filepath = Utils.getPath(getApplicationContext(), data.getData());
            // 以下用从相册取得的图片地址生成一个图片：
            String path = savePic(filepath);
            sendBroadcastToDCIM(path);
            dirPath = null;
        } else if (requestCode == 1000 && resultCode == 1000) {
            Message message = Message.obtain();
            message.what = 200000;
            handler.sendMessage(message);
        } else if (requestCode == 1000 && resultCode == 1001) {
            Message message = Message.obtain();
            message.what = 200001;
            message.arg1 = data.getIntExtra("position", 0);
            handler.sendMessage(message);
        }

    }

    /**
     * Asks the media scanner to index the new file so that it shows up in gallery apps. A null or
     * empty path only shows a toast.
     */
    public void sendBroadcastToDCIM(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show(getApplication(), "未获取到图片!");
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            sendBroadcast(intent);
        }
    }

    /**
     * Writes a downscaled, rotated, watermarked copy of the image at path into DCIM/uploadPicDir
     * as <current millis>.jpg at JPEG quality 80. It returns the new path, or null when the input
     * is empty, no bitmap was produced, or writing failed. As a side effect it leaves dirPath set
     * to the directory.
     */
    private String savePic(String path) {
        String savedPath;
        if (!TextUtils.isEmpty(path)) {
            //在sd卡中生成目录用来保存图片
            dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "uploadPicDir";
            File rootFile = new File(dirPath);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            //以当前时间命名图片
            savedPath = dirPath + File.separator + System.currentTimeMillis() + ".jpg";

            File file = new File(savedPath);
            // try-with-resources closes the stream on every exit, including when the bitmap is
            // null.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                Bitmap newbm = setWaterMark(path);
                if (newbm == null) {
                    ToastUtil.show(getApplication(), "bitmap为null");
                    savedPath = null;
                } else {
                    newbm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                savedPath = null;
            } catch (IOException e) {
                e.printStackTrace();
                savedPath = null;
            }
        } else {
            ToastUtil.show(getApplication(), "未获取到图片！");
            savedPath = null;
        }

        return savedPath;
    }


    /**
     * Returns null when the file does not exist or cannot be decoded. Otherwise it downsamples
     * through Utils.getSmallBitmap, rotates by the degree that Utils.readPictureDegree returns,
     * and draws the watermark into a new bitmap.
     */
    public Bitmap setWaterMark(String path) {
        Bitmap markedBitmap = null;
        if (!FileUtils.isFileExists(path)) {
            ToastUtil.show(this, "文件不存在");
        } else {
            Bitmap smallBitmap = Utils.getSmallBitmap(path);
            if (smallBitmap != null) {
                int degree = Utils.readPictureDegree(path);
                Bitmap rotatedBitmap = Utils.rotateBitmap(degree, smallBitmap);
                markedBitmap = addWaterMark(rotatedBitmap);
                // Both intermediate bitmaps can be recycled because addWaterMark has already
                // copied them into its own new bitmap.
                smallBitmap.recycle();
                rotatedBitmap.recycle();
            }
        }
        return markedBitmap;
    }


    /**
     * Opens the failure popup only once the reasons have arrived. The dim and restore behaviour
     * matches the save popup, and the grid and buttons are wired by the two methods below.
     */
    public void initErrorPopwindow() {
        if (reasonsList.size() == 0) {
            ToastUtil.show(getApplication(), "数据异常！");
        } else {
            View view = LayoutInflater.from(getApplication()).inflate(R.layout.layout_error, null);
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setAnimationStyle(R.style.showPopupAnimation);
            window.setFocusable(true);
            window.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.CENTER, 0, 0);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
            backgroundAlpha(0.3f);
            GridView reasonGridView = view.findViewById(R.id.reason);
            initErrorReasonEvent(view);
            initErrorReasonList(reasonGridView);
        }
    }


    public void initErrorReasonList(GridView reasonGridView) {
        final FailReasonAdapter failReasonAdapter = new FailReasonAdapter(getApplicationContext(), reasonsList);
        reasonGridView.setAdapter(failReasonAdapter);
        reasonGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter marks the selected cell, and the reason's value is remembered for
                // CommitStatus.
                failReasonAdapter.setSelection(position);
                failReasonAdapter.notifyDataSetChanged();
                if (reasonsList.size() > 0)
                    errorReason = reasonsList.get(position).getValue();
            }
        });
    }


    public void initErrorReasonEvent(View view) {
        TextView cancel = view.findViewById(R.id.cancel);
        TextView commit = view.findViewById(R.id.commit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null) {
                    window.dismiss();
                }
                errorReason = null;
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submitting without a selection only shows a toast and leaves the popup open.
                if (TextUtils.isEmpty(errorReason)) {
                    ToastUtil.show(getApplicationContext(), "请选择失败原因！");
                } else {
                    CommitStatus();
                    if (window != null) {
                        window.dismiss();
                    }
                }
            }
        });

    }


    /**
     * Sets the activity window's alpha, 0.3 while a popup is shown and 1 after it is dismissed.
     * FLAG_DIM_BEHIND is added on every call and never cleared.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /*
     * 点击拍摄时,检查是否打开相机权限
     * */
    public void checkCameraPermission() {
        // From API 23 both the camera and storage permissions must be granted at runtime before
        // shooting; otherwise they are requested with code 1. Below API 23 they are granted at
        // install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int permission2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getPermission(requestCode, grantResults);
    }

    /**
     * Reads the results in the order they were requested: index 0 is the camera and index 1 is
     * storage. Denying either one shows a toast and closes the screen. An empty result array,
     * which happens when the request was interrupted, only shows a toast.
     */
    private void getPermission(int requestCode, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    ToastUtil.show(getApplicationContext(), "请在应用管理中打开“相机”访问权限！");
                    finish();
                    return;
                }
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(getApplicationContext(), "请在应用管理中打开“存储”访问权限！");
                    finish();
                    return;
                }
                takePhoto();

            } else {
                ToastUtil.show(getApplication(), "您已经禁止开权限，请到“权限管理”页面打开权限！");
            }

        }
    }


    /**
     * 调用拍照,并且命名,保存图片到sd卡中
     */
    public void takePhoto() {
        // The directory is created first, and dirPath is then extended to the full output file
        // name, which onActivityResult reads back.
        dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "uploadPicDir";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
            dirPath = dirPath + File.separator + String.valueOf(System.currentTimeMillis()) + ".png";
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, dirPath);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 2001);
        } else {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
            dirPath = dirPath + File.separator + String.valueOf(System.currentTimeMillis()) + ".png";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirPath)));
            // Only the older branch checks that a camera app exists before launching.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 2001);
            } else {
                ToastUtil.show(getApplicationContext(), "您的设备不支持该功能");
            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Returns a copy one third taller than the source, and draws five text lines into the added
     * strip below the image. For example, a 900x1200 source gives 900x1600, the strip spans y 1200
     * to 1600, and space is 1200/3/7 = 57, so the baselines fall at 1257, 1314, 1371, 1428 and
     * 1485.
     */
    public Bitmap addWaterMark(Bitmap src) {
        Bitmap newbit = Bitmap.createBitmap(src.getWidth(), src.getHeight() / 3 + src.getHeight(), Bitmap.Config.RGB_565);
        if (newbit == null) {
            return null;
        } else {
            Paint paint = new Paint();
            //设置字体颜色
            paint.setColor(Color.WHITE);
            //设置字体大小
            paint.setTextSize(Utils.dip2px(getApplication(), 7));
            // The same paint, with SCREEN mode and white 7dp text, draws both the source image and
            // the caption lines.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            Canvas canvas = new Canvas(newbit);
            //先将原图放入Canvas
            canvas.drawBitmap(src, 0, 0, paint);
            Paint bgPaint = new Paint();
            // A default Paint, which is opaque black, fills the strip behind the white text.
            canvas.drawRect(0, src.getHeight(), src.getWidth(), src.getHeight() + src.getHeight() / 3, bgPaint);
            String mark = (String) SharePreferenceUtils.get(getApplicationContext(), "watermark", "");
            int space = src.getHeight() / 3 / 7;
            Paint paintorTwo = new Paint();
            paintorTwo.setColor(Color.GRAY);
            paintorTwo.setTextSize(Utils.dip2px(getApplication(), 20));
            //空心字
            paintorTwo.setStrokeWidth(2);
            paintorTwo.setStyle(Paint.Style.STROKE);

            // Draws the "watermark" preference text twice as gray outlined 20dp text at -45
            // degrees. For a 900x1200 source the anchors are (128, 960) and (450, 240).
            Utils.drawText(canvas, mark, src.getWidth() / 7, (int) (src.getHeight() * 0.8), paintorTwo, -45);
            Utils.drawText(canvas, mark, src.getWidth() / 2, (int) (src.getHeight() * 0.2), paintorTwo, -45);
            //空心字end
            //获取当前系统时间
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
            String currentTime = format.format(new Date());
            //加水印时间
            canvas.drawText("拍摄时间：" + currentTime, 10, src.getHeight() + space, paint);
            //加自定义内容
            canvas.drawText("拍摄定位：" + currentLocation, 10, src.getHeight() + space * 2, paint);
            canvas.drawText("执行人：" + transactor, 10, src.getHeight() + space * 3, paint);
            canvas.drawText("媒体位：" + address, 10, src.getHeight() + space * 4, paint);
            canvas.drawText("方案名：" + programName, 10, src.getHeight() + space * 5, paint);

        }
        return newbit;
    }


    @Override
    public void onPlanImageClick(TaskPointPlan.DataBean dataBean, TaskPointPlan.DataBean.ImageBean imageBean, int index) {
        if (dataBean != null) {
            orderNum = dataBean.getOrder_id();
            programName = dataBean.getOrder_name();
            List<TaskPointPlan.DataBean.ImageBean> images = dataBean.getImage();
            if (images == null) {
                images = new ArrayList<>();
                dataBean.setImage(images);
            }
            if (index == -1) {
                // The new empty bean is appended before the camera opens. If the shot is
                // cancelled, it stays in the list without a path, and checkImage rejects the plan.
                TaskPointPlan.DataBean.ImageBean bean = new TaskPointPlan.DataBean.ImageBean();
                images.add(bean);
                mCurImageBean = bean;
            } else {
                mCurImageBean = imageBean;
            }
            if (index != -1 && (!TextUtils.isEmpty(mCurImageBean.getUrl()) || !TextUtils.isEmpty(mCurImageBean.getPath()))) {
                Intent intent = new Intent(this, BigImageActivity.class);
                intent.putExtra("url", imageBean.getUrl());
                intent.putExtra("path", imageBean.getPath());
                intent.putExtra("candelete", true);
                intent.putExtra("position", index);
                intent.putExtra("picture_id", imageBean.getId());
                intent.putExtra("flag", 1);
                // The preview is told that the image is already on the server only when the bean
                // has an id.
                if (TextUtils.isEmpty(imageBean.getId())) {
                    intent.putExtra("issaved", false);
                } else {
                    intent.putExtra("issaved", true);
                }
                startActivityForResult(intent, 1000);
            } else {
                checkCameraPermission();
            }
        }
    }

    /**
     * Creates a new dialog on each call and replaces the reference, so dismissLoadingDialog only
     * closes the most recent one.
     */
    public void showLoadingDialog(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    private void dismissLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and clears the reference, and leaves the screen only
        // when no popup is showing.
        if (window != null && window.isShowing()) {
            window.dismiss();
            window = null;
        } else {
            super.onBackPressed();
        }
    }
}
