// Stand-in for the com.lzy.okgo library (not served by any registry): only the members this app calls.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public HttpHeaders() {
    }

    public HttpHeaders(String name, String value) {
        put(name, value);
    }

    public void put(String name, String value) {
        headers.put(name, value);
    }

    /** The headers in insertion order. */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
