/*
 * Fetches the latest version record and compares its version_code with the installed one. If the
 * server's is higher, it shows a dialog whose confirm button opens the returned url through an
 * ACTION_VIEW intent. The dialog is kept so onDestroy can dismiss it.
 */
package tv.belrovo.neo.advertisingassistant.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.cenco.lib.common.http.HttpUtil;
import com.cenco.lib.common.http.SimpleCallback;
import com.cenco.lib.common.log.LogUtils;
import com.google.gson.JsonObject;

import tv.belrovo.neo.advertisingassistant.bean.Result;

/**
 * 版本检查：后台有更新的版本时弹框提示，确定后打开下载地址
 */
public class UpdateHelper {

    private static final String VERSION_URL = "https://api.adassistant.example/mediaAide/v1/version/getVersion";

    private final Activity mActivity;
    private AlertDialog mDialog;

    public UpdateHelper(Activity activity) {
        mActivity = activity;
    }

    public void checkVersion() {
        HttpUtil.get(VERSION_URL, new SimpleCallback<Result<JsonObject>>() {
            @Override
            public void onSuccess(Result<JsonObject> result) {
                // Ignores non-200 or empty replies, and also an activity that is already
                // finishing, since no dialog can be shown on it.
                if (result == null || result.getCode() != 200 || result.getData() == null || mActivity.isFinishing()) {
                    return;
                }
                JsonObject data = result.getData();
                // The data must contain version_code, version_name and url; a missing key makes
                // get return null and throws inside this callback.
                if (data.get("version_code").getAsInt() > getVersionCode()) {
                    showUpdateDialog(data.get("version_name").getAsString(), data.get("url").getAsString());
                }
            }

            @Override
            public void onError(String reason) {
                LogUtils.e("update", reason);
            }
        });
    }

    private int getVersionCode() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning 0 makes any positive server version count as newer.
            return 0;
        }
    }

    private void showUpdateDialog(String versionName, final String url) {
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本")
                .setMessage("新版本 v" + versionName + " 可以下载，是否更新？")
                .setNegativeButton("以后再说", null)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .show();
    }

    /**
     * Call this from the activity's onDestroy so a visible dialog is not left attached to a
     * destroyed window.
     */
    public void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
