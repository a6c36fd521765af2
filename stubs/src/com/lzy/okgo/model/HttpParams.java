// Stand-in for the com.lzy.okgo library (not served by any registry): only the members this app calls.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    /** The parameters in insertion order. */
    public Map<String, String> getParams() {
        return params;
    }
}
