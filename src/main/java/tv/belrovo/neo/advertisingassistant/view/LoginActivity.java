/*
 * Collects a username and password, posts them to a login endpoint, and on a successful response
 * stores the user's profile and token in shared preferences before opening the main assistant
 * screen. onCreate sets the layout and then runs initView, which binds views and pre-fills the
 * fields from preferences, and initEvent, which wires the two checkboxes. The login button checks
 * that both fields are non-empty before calling login, and the response body is parsed with Gson
 * into User only when it looks like a JSON object. PersonalFragment reads the stored profile
 * values back under the same userName, userPhone, userJob and userCompany keys.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cenco.lib.common.ToastUtil;
import com.cenco.lib.common.http.HttpUtil;
import com.cenco.lib.common.http.SimpleDialogCallback;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.User;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {



    private EditText inputusername;
    private EditText inputpassword;
    private Button loginin;
    private CheckBox ch_showpassword;
    private TextView forgetPws;
    private CheckBox login_auto;
    /**
     * Last parsed login response; assigned only in login's success callback.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initEvent();
    }

    private void initView() {
        //全屏，去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        inputusername = findViewById(R.id.inputusername);
        inputpassword = findViewById(R.id.inputpassword);
        loginin = findViewById(R.id.loginin);
        ch_showpassword = findViewById(R.id.ch_showpassword);
        login_auto = findViewById(R.id.login_auto);
        forgetPws = findViewById(R.id.forgetPws);

        loginin.setOnClickListener(this);
        forgetPws.setOnClickListener(this);


        // Each stored value is read once for the test and again to set it, and a field is filled
        // only when the stored text is non-empty.
        if (TextUtils.isEmpty((String) SharePreferenceUtils.get(getApplication(),"UserName",""))==false) {
            inputusername.setText((String) SharePreferenceUtils.get(getApplication(),"UserName",""));
        }
        // A successful login removes the PassWord entry, so after one this field starts empty.
        if (TextUtils.isEmpty((String) SharePreferenceUtils.get(getApplication(),"PassWord",""))==false) {
            inputpassword.setText((String) SharePreferenceUtils.get(getApplication(),"PassWord",""));
        }
    }

    /**
     * 事件
     */
    private void initEvent() {
        //显示密码
        ch_showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    inputpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    inputpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor at the end of the text after the display mode changes.
                inputpassword.setSelection(inputpassword.getText().length());
            }
        });
        //自动登录
        login_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Writes the checkbox state as a boolean under isLoginAuto on every toggle.
                    SharePreferenceUtils.put(getApplicationContext(),"isLoginAuto",true);
                } else {
                    SharePreferenceUtils.put(getApplicationContext(),"isLoginAuto",false);
                }
            }
        });
    }

    /**
     * Sends the trimmed username and password as form parameters; the emptiness check in onClick
     * tests the untrimmed text, so input of only spaces passes it and goes out as an empty string.
     */
    private void login() {
        String url="https://api.adassistant.example/mediaAide/v1/login/login";
        HttpParams params = new HttpParams();
        params.put("username", inputusername.getText().toString().trim());
        params.put("password", inputpassword.getText().toString().trim());
        HttpUtil.post(url, params, new SimpleDialogCallback<String>(LoginActivity.this) {
            @Override
            public void onSuccess(String result) {
                Log.i("Login","login response received");
                // A null body or one whose trimmed text does not start with a brace is reported as
                // a login error without being parsed.
                if (result==null || !result.trim().startsWith("{")){
                    ToastUtil.show(getApplicationContext(),"登录异常！");
                }else {
                    user =  new Gson().fromJson(result,User.class);
                    // Code 200 is success; any other code shows the server's msg.
                    if (user.getCode() == 200) {
                        // Saves the username as typed, untrimmed, although the request carried the
                        // trimmed value.
                        SharePreferenceUtils.put(getApplicationContext(), "UserName",inputusername.getText().toString());
                        // Removes any saved password so only the username is remembered.
                        SharePreferenceUtils.getPreferences(getApplicationContext()).edit().remove("PassWord").apply();
                        // user_id is stored without the emptiness check the profile fields below
                        // get.
                        SharePreferenceUtils.put(getApplicationContext(), "user_id",user.getData().getUser_id());
                        //保存个人信息
                        if (TextUtils.isEmpty(user.getData().getUsername())==false){
                            // Each profile field is saved only when non-empty, so an empty value
                            // leaves any earlier stored value in place.
                            SharePreferenceUtils.put(getApplicationContext(), "userName",user.getData().getUsername());
                        }
                        if (TextUtils.isEmpty(user.getData().getPhone())==false){
                            SharePreferenceUtils.put(getApplicationContext(), "userPhone",user.getData().getPhone());
                        }
                        if (TextUtils.isEmpty(user.getData().getJob())==false){
                            SharePreferenceUtils.put(getApplicationContext(), "userJob",user.getData().getJob());
                        }
                        if (TextUtils.isEmpty(user.getData().getCompany())==false){
                            SharePreferenceUtils.put(getApplicationContext(), "userCompany",user.getData().getCompany());
                        }
                        if (TextUtils.isEmpty(user.getData().getToken())==false){
                            SharePreferenceUtils.put(getApplicationContext(), "token",user.getData().getToken());
                        }
                        if (TextUtils.isEmpty(user.getData().getWatermark())==false){
                            SharePreferenceUtils.put(getApplicationContext(), "watermark",user.getData().getWatermark());
                        }
                        goAssistantActivity();
                    } else {
                        ToastUtil.show(getApplication(), user.getMsg());
                    }
                }
            }


            @Override
            public void onError(String s) {
                // Called when the request itself fails, separate from a parsed non-200 code.
                ToastUtil.show(getApplication(),"登录失败！");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginin:
                // The username is checked first, so with both fields empty only the username
                // prompt shows.
                if(TextUtils.isEmpty(inputusername.getText().toString())){
                    Toast.makeText(this,"输入用户名",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(inputpassword.getText().toString())){
                    Toast.makeText(this,"输入密码",Toast.LENGTH_SHORT).show();

                }else {
                    login();//校验网络数据
                }


                break;
            case R.id.forgetPws:
                showDialog();
                break;
        }
    }


    /**
     * The dialog only informs; its button just dismisses it.
     */
    public void showDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("忘记密码")
                .setMessage("请联系客服重置")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * 跳转主界面
     */
    public void goAssistantActivity() {
        // Finishing removes this screen from the back stack, so pressing back on the assistant
        // screen does not return here.
        Intent intent = new Intent(this, AssistantActivity.class);
        this.startActivity(intent);
        this.finish();
    }
}
