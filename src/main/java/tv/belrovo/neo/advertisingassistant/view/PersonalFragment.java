/*
 * Shows the signed-in user's profile saved at login and the app version, and offers a confirmation
 * dialog that signs out and closes the activity. onCreateView inflates the layout, then initView
 * binds the views before initData fills them, so that order must hold. The exit text opens the
 * dialog, whose confirm button clears the stored user data through Utils before finishing the
 * activity.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;
import tv.belrovo.neo.advertisingassistant.util.Utils;
import tv.belrovo.neo.advertisingassistant.view.custom_view.SelfDialog;

public class PersonalFragment extends Fragment implements View.OnClickListener {


    private TextView exit;
    private TextView username;
    private TextView userphone;
    private TextView userjob;
    private TextView usercompany;
    private TextView version;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personal, container, false);
        initView();
        initData();
        return view;
    }
    /**
     * Creates the fragment with no arguments; it reads everything it shows from preferences and
     * the package manager.
     */
    public static PersonalFragment newInstance(){
        return new PersonalFragment();
    }
    private void initView() {
        ((TextView)view.findViewById(R.id.title)).setText("个人中心");
        // The shared title bar's back button is hidden on this screen.
        view.findViewById(R.id.goback).setVisibility(View.GONE);
        ImageView goback = view.findViewById(R.id.goback);
        exit = view.findViewById(R.id.exit);

        username = view.findViewById(R.id.username);
        userphone= view.findViewById(R.id.userphone);
        userjob = view.findViewById(R.id.userjob);
        usercompany = view.findViewById(R.id.usercompany);
        version = view.findViewById(R.id.version);
        goback.setOnClickListener(this);
        exit.setOnClickListener(this);

    }

    private void initData() {
        // Each value is read with an empty-string default, so a field that was empty at login
        // shows blank.
        String userName  = String.valueOf(SharePreferenceUtils.get(getActivity(), "userName", ""));
        String userPhone  = String.valueOf(SharePreferenceUtils.get(getActivity(), "userPhone", ""));
        String userJob = String.valueOf(SharePreferenceUtils.get(getActivity(), "userJob", ""));
        String userCompany = String.valueOf(SharePreferenceUtils.get(getActivity(), "userCompany", ""));

        username.setText(userName);
        userphone.setText(userPhone);
        userjob.setText(userJob);
        usercompany.setText(userCompany);
        version.setText(getVersion());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                showExitDialog();
                break;
        }
    }
    public void showExitDialog() {
        SelfDialog dialog = new SelfDialog(getActivity());
        dialog.setMessage("确定退出程序？");
        dialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // User info is cleared and the activity finished only when removeUserId reports
                // true; otherwise the dialog just closes.
                boolean isExit = Utils.removeUserId(getActivity());
                if (isExit) {
                    Utils.clearUserInfo(getActivity());
                    Toast.makeText(getContext(), "退出成功！", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
                // Runs in both cases, after the activity has been told to finish when sign-out
                // succeeded.
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener("取消", new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * 获取软件版本号
     */
    public String getVersion() {
       // Built from the package's versionName, so a versionName of N becomes the text v, tab, N,
       // tab and the version word.
       String version ;

        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
            version="v\t"+version+"\t"+"版本";
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to look up the package info falls back to this fixed no-version text.
            version = "当前版本  无";
        }
        return version;
    }

}
