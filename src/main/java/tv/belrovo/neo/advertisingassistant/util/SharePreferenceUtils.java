/*
 * Every method uses the single private file named by FILE_NAME. put chooses the editor call from
 * the value's runtime type and falls back to storing its string form. get chooses from the type of
 * the default, so the caller must pass a default of the type the key was stored with.
 */
package tv.belrovo.neo.advertisingassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，值按默认值的类型读取
 */
public class SharePreferenceUtils {

    public static final String FILE_NAME = "share_data";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, including null, is saved through String.valueOf, so null becomes the
            // text "null" and can only be read back with a String default.
            editor.putString(key, String.valueOf(object));
        }
        // apply writes asynchronously and returns at once, so put reports no success result.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getPreferences(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default or an unsupported type returns null without reading.
        return null;
    }
}
