/*
 * Builds a title-less dialog in code. onCreate makes a white vertical layout holding a message and
 * a row of two equal buttons, no then yes, and wires each button to its optional listener.
 * setMessage and the two listener setters store their text and listener, then call applyTexts.
 * applyTexts writes the stored texts only once the views exist, so the setters may run before or
 * after the dialog is shown, and onCreate applies whatever was set before it ran.
 */
package tv.belrovo.neo.advertisingassistant.view.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a message and a yes / no button, built in code.
 */
public class SelfDialog extends Dialog {

    private TextView mMessageView;
    private Button mYesButton;
    private Button mNoButton;

    /**
     * Texts are kept in fields so values set before onCreate survive until the views are made.
     */
    private String mMessage;
    private String mYesText;
    private String mNoText;
    private onYesOnclickListener mYesOnclickListener;
    private onNoOnclickListener mNoOnclickListener;

    public SelfDialog(Context context) {
        super(context);
    }

    public SelfDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView further down, or the window refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp in pixels, truncated by the cast: at density 2.0 this is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        mMessageView = new TextView(context);
        // Framework ids let the message and buttons be found with
        // findViewById(android.R.id.message), button1 and button2.
        mMessageView.setId(android.R.id.message);
        mMessageView.setTextColor(Color.parseColor("#333333"));
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setPadding(0, padding, 0, padding);
        root.addView(mMessageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mNoButton = new Button(context);
        mNoButton.setId(android.R.id.button2);
        mNoButton.setTextColor(Color.parseColor("#333333"));
        // The listener field is read at click time, so a listener set after creation still takes
        // effect. With none set, a click does nothing, and the click code never dismisses the
        // dialog.
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoOnclickListener != null) {
                    mNoOnclickListener.onNoClick();
                }
            }
        });
        // Width 0 with weight 1 for both buttons splits the row evenly between them.
        buttons.addView(mNoButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        mYesButton = new Button(context);
        mYesButton.setId(android.R.id.button1);
        mYesButton.setTextColor(Color.parseColor("#333333"));
        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYesOnclickListener != null) {
                    mYesOnclickListener.onYesClick();
                }
            }
        });
        buttons.addView(mYesButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        setContentView(root);
        // Writes texts that were set before the dialog was created.
        applyTexts();
    }

    public void setMessage(String message) {
        mMessage = message;
        applyTexts();
    }

    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        mYesText = text;
        mYesOnclickListener = listener;
        applyTexts();
    }

    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        mNoText = text;
        mNoOnclickListener = listener;
        applyTexts();
    }

    private void applyTexts() {
        // Before onCreate the views are null and the values wait in the fields. Checking the
        // message view is enough, because applyTexts is only reached from onCreate after all three
        // views exist.
        if (mMessageView == null) {
            return;
        }
        // A text never set is null, which TextView shows as empty.
        mMessageView.setText(mMessage);
        mYesButton.setText(mYesText);
        mNoButton.setText(mNoText);
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
