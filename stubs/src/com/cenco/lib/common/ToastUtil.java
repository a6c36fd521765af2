// Stand-in for the com.cenco.lib.common library (not served by any registry): only the members this app calls.
package com.cenco.lib.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
