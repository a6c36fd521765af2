/*
 * Static helpers with no shared state apart from the preferences file. They read and clear login
 * values in preferences, turn second timestamps into yyyy-MM-dd dates and count the days between
 * two such dates, and size tabs through a private TabLayout field. The rest convert dp to pixels,
 * draw rotated text, decode, rotate and thumbnail images and videos, and resolve media Uris to
 * file paths.
 */
package tv.belrovo.neo.advertisingassistant.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */
public class Utils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Keys removed by clearUserInfo; user_id is not among them and is removed by removeUserId
     * instead.
     */
    private static final String[] USER_INFO_KEYS = {"userName", "userPhone", "userJob", "userCompany", "token", "watermark"};

    public static String getUserId(Context context) {
        return (String) SharePreferenceUtils.get(context, "user_id", "");
    }

    public static String getToken(Context context) {
        return (String) SharePreferenceUtils.get(context, "token", "");
    }

    public static boolean removeUserId(Context context) {
        // commit writes synchronously, so the returned boolean reports whether the removal was
        // stored.
        return SharePreferenceUtils.getPreferences(context).edit().remove("user_id").commit();
    }

    /**
     * 清除登录时保存的个人信息
     */
    public static void clearUserInfo(Context context) {
        android.content.SharedPreferences.Editor editor = SharePreferenceUtils.getPreferences(context).edit();
        for (String key : USER_INFO_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * 秒数转日期文字
     */
    public static String getStrTime(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            // Input is whole seconds since the epoch, multiplied by 1000 into milliseconds and
            // formatted in the device time zone; blank or non-numeric input yields an empty
            // string.
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(Long.parseLong(seconds.trim()) * 1000L);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 两个 getStrTime 日期之间相隔的天数
     */
    public static long getTimeSpace(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        try {
            // Both strings parse to local midnight, so the millisecond gap divided by 86,400,000
            // gives a day count. An end before start gives a negative count, and unparseable
            // input, such as getStrTime's empty string, gives 0.
            return (format.parse(end).getTime() - format.parse(start).getTime()) / (24L * 60 * 60 * 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 通过反射设置每个 tab 左右的间距
     */
    public static void setTabMargin(TabLayout tabLayout, int dp) {
        try {
            // Depends on this private field name in the support library; if the field is absent,
            // the catch only prints the stack trace and the tabs keep their layout. Only tabs that
            // already exist are changed.
            Field field = TabLayout.class.getDeclaredField("mTabStrip");
            field.setAccessible(true);
            LinearLayout strip = (LinearLayout) field.get(tabLayout);
            int margin = dip2px(tabLayout.getContext(), dp);
            for (int i = 0; i < strip.getChildCount(); i++) {
                View tabView = strip.getChildAt(i);
                tabView.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Zero width with weight 1 makes the tabs share the strip width equally, each with
                // the margin on both sides.
                params.width = 0;
                params.weight = 1;
                params.leftMargin = margin;
                params.rightMargin = margin;
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; e.g. 10 dp at density 2.75 is 27.5 + 0.5, which
        // truncates to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 以 (x, y) 为中心旋转 angle 度后绘制文字
     */
    public static void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            // Rotating back by the same angle leaves the canvas unrotated for later drawing.
            canvas.rotate(-angle, x, y);
        }
    }

    /**
     * 按 480x800 缩小读取图片
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving again still leaves both sides at or above 480x800.
        // E.g. for 4000x3000, sample 1 checks 2000x1500 and doubles to 2; sample 2 checks
        // 1000x750, where 750 < 800 stops the loop, so decoding uses sample 2.
        while (options.outWidth / (sampleSize * 2) >= 480 && options.outHeight / (sampleSize * 2) >= 800) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读取图片 EXIF 中的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as unrotated.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // filter true smooths the rotated pixels; width and height swap for 90 and 270 degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 视频第一帧；kind 为 MediaStore.Images.Thumbnails.MINI_KIND 时缩到 512 以内；取不到时为 null
     */
    public static Bitmap createVideoThumbnail(String url, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A failure while reading the frame is caught and leaves the result null; release runs
            // in every case.
            retriever.setDataSource(url, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null && kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (max > 512) {
                // Scales the longer side down to 512 and keeps the aspect ratio; e.g. 1920x1080
                // becomes 512x288.
                float scale = 512f / max;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * bitmap.getWidth()),
                        Math.round(scale * bitmap.getHeight()), true);
            }
        }
        return bitmap;
    }

    /**
     * 媒体 Uri 对应的文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri carries its path directly. Other Uris are looked up through the media DATA
        // column, and a missing cursor or an empty result gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static List<String> arrayToList(String[] array) {
        // Copies into an ArrayList because Arrays.asList is fixed-size; the copy can grow and
        // shrink.
        return new ArrayList<>(Arrays.asList(array));
    }
}
