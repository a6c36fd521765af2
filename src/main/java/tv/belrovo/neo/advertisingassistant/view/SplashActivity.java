/*
 * Splash screen that waits two seconds, or until the countdown view is clicked, and then routes to
 * the login screen or the assistant screen. initView reads the saved user id and the isLoginAuto
 * preference and then starts the timer; both the timer's onFinish and the click call checkLogin.
 * If the countdown view gains focus, the timer is cancelled, and a click becomes the only way
 * forward. Every cancel also sets timer to null, so later handlers can tell that it has already
 * stopped.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;
import tv.belrovo.neo.advertisingassistant.util.Utils;

/**
 * 启动界面
 */

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView downtime;
    /**
     * Runs for 2000 ms with 1000 ms ticks; onTick is empty, so nothing on screen counts down.
     */
    private CountDownTimer timer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            checkLogin();
        }
    };
    private String user_id = null;
    private boolean isLoginAuto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initView();
        initEvent();
    }

    private void initView() {
        // Read before the timer starts, so the values are ready whenever checkLogin runs.
        user_id = Utils.getUserId(this);
        isLoginAuto = (boolean) SharePreferenceUtils.get(this,"isLoginAuto" , false);

        downtime = findViewById(R.id.downtime);
        downtime.setOnClickListener(this);
        timer.start();
    }
    private void initEvent(){
        downtime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus cancels the timer; losing focus does nothing.
                if (b) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from calling checkLogin after the activity has been
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.downtime:
                // Cancelling before checkLogin stops the timer from routing a second time.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                checkLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 是否需要登录
     */
    public void checkLogin() {
        // When the launch only brought an existing task to the front, the splash closes without
        // opening another screen.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            //根据上次登录的用户id判断
            if (TextUtils.isEmpty(user_id)) {
                startActivity(new Intent(this, LoginActivity.class));
            }else {
                if (isLoginAuto) {
                    startActivity(new Intent(this, AssistantActivity.class));
                }else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }
            // Finishing removes the splash, so Back from the next screen does not return to it.
            finish();
        }
    }

}
