package tv.belrovo.neo.advertisingassistant.view;

import android.support.v7.app.AppCompatActivity;

/**
 * 页面基类
 */
public class BaseActivity extends AppCompatActivity {
}
