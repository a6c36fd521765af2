package tv.belrovo.neo.advertisingassistant.util;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class Constant {

    /**
     * 本地保存的方案（含已拍照片）JSON 文件
     */
    public static final String save_file_path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "AdvertisingAssistant" + File.separator + "save_data.json";
}
