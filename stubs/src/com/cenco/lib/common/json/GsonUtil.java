// Stand-in for the com.cenco.lib.common library (not served by any registry): only the members this app calls.
package com.cenco.lib.common.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    /** Parses the JSON, or returns null when it is malformed. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
