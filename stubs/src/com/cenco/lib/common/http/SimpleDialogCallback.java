// Stand-in for the com.cenco.lib.common library (not served by any registry): only the members this app calls.
package com.cenco.lib.common.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** A SimpleCallback that shows a progress dialog while the request runs. */
@SuppressWarnings("deprecation")
public abstract class SimpleDialogCallback<T> extends SimpleCallback<T> {

    private final Context context;
    private final String message;
    private ProgressDialog dialog;

    public SimpleDialogCallback(Context context) {
        this(context, "加载中...");
    }

    public SimpleDialogCallback(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onStart() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    @Override
    protected void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
