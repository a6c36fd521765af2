/*
 * Hosts a two-tab screen in which a task fragment and a personal fragment share one container.
 * Switching tabs hides the fragment now shown and shows the chosen one, adding it first if needed,
 * with mIndex tracking which is visible. Tapping a tab bar also recolors its label and swaps both
 * tab icons. On creation it starts a location lookup that saves the resolved address in shared
 * preferences as "location_address", and it starts a version check whose helper is released in
 * onDestroy. The lookup runs again when the location settings screen returns or the permission
 * request is granted, both keyed by LocationHelper.REQUEST_LOCATION_SETTINGS.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cenco.lib.common.log.LogUtils;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.util.LocationHelper;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;
import tv.belrovo.neo.advertisingassistant.util.UpdateHelper;

/**
 * Function : 任务助手页面
 *
 */
public class AssistantActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll0, ll1;
    private ImageView imageView0, imageView1;
    /**
     * Index 0 holds the task fragment and index 1 the personal fragment; onClick and
     * setIndexSelected use these same indexes.
     */
    private Fragment[] fragments = new Fragment[2];
    /**
     * Index of the fragment now shown; it starts at 0 because onCreate adds fragments[0] directly.
     */
    private int mIndex = 0;
    private TextView task, personal;
    private UpdateHelper updateHelper;

    /**
     * Created on the first location() call and reused by every later retry.
     */
    private LocationHelper helper;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //页面总是新建下面的 fragments，不恢复系统保存的旧 fragment，以免叠在一起
        super.onCreate(null);
        setContentView(R.layout.activity_assistant);

        initView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        fragments[0] = TaskFragment.newInstance();
        fragments[1] = PersonalFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment, fragments[0]).commit();
        // With mIndex already 0 this call returns at once; fragments[0] became visible through the
        // add just above.
        setIndexSelected(0);
        location();
        initVersionCheck();
    }

    private void initVersionCheck() {
        updateHelper = new UpdateHelper(this);
        updateHelper.checkVersion();
    }

    private void location() {
        // Reusing the existing helper means a retry after a settings or permission result does not
        // build another one.
        if (helper == null) {
            helper = new LocationHelper(this);
        }

        helper.startLocationAddress(new LocationHelper.AddressLocationListener() {
            @Override
            public void onLocationAddress(String address) {
                LogUtils.i("location", address);
                SharePreferenceUtils.put(AssistantActivity.this, "location_address", address);
            }
        });
    }

    private void initView() {
        ll0 = findViewById(R.id.ll0);
        ll1 = findViewById(R.id.ll1);
        imageView0 = findViewById(R.id.imag0);
        imageView1 = findViewById(R.id.imag1);
        task = findViewById(R.id.task);
        personal = findViewById(R.id.personal);

        ll0.setOnClickListener(this);
        ll1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Colors and icons are set even when the tab is already selected, since setIndexSelected
        // returns early only for the fragment switch.
        switch (v.getId()) {
            case R.id.ll0:
                setIndexSelected(0);
                task.setTextColor(getResources().getColor(R.color.bg_blue));
                personal.setTextColor(getResources().getColor(R.color.hui));
                imageView0.setBackground(getResources().getDrawable(R.mipmap.renwu_b));
                imageView1.setBackground(getResources().getDrawable(R.mipmap.wode_a));
                break;
            case R.id.ll1:
                setIndexSelected(1);
                task.setTextColor(getResources().getColor(R.color.hui));
                personal.setTextColor(getResources().getColor(R.color.bg_blue));
                imageView0.setBackground(getResources().getDrawable(R.mipmap.renwu_a));
                imageView1.setBackground(getResources().getDrawable(R.mipmap.wode_b));
                break;
            default:
                break;
        }
    }

    private void setIndexSelected(int index) {

        // Re-selecting the shown tab would hide and reshow the same fragment, so nothing is done.
        if (mIndex == index) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();


        //Hide current fragment
        ft.hide(fragments[mIndex]);


        //Show selected fragment
        if (!fragments[index].isAdded()) {
            // A fragment is added to the container the first time its tab is chosen; e.g. the
            // first move from 0 to 1 hides fragments[0] and adds fragments[1], while later moves
            // only hide and show, so each fragment keeps its state.
            ft.add(R.id.fragment, fragments[index]).show(fragments[index]);
        } else {
            ft.show(fragments[index]);
        }


        // Hide and show are committed as one transaction, and mIndex is then set so the next
        // switch hides the fragment just shown.
        ft.commit();

        //Update current index
        mIndex = index;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("location", "onActivityResult:" + requestCode + "-" + resultCode);
        // Coming back from the location settings screen triggers another lookup with the same
        // helper.
        if (requestCode == LocationHelper.REQUEST_LOCATION_SETTINGS) {
            location();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, so the lookup is retried when the first
        // requested permission was granted.
        if (requestCode == LocationHelper.REQUEST_LOCATION_SETTINGS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            location();
        }
    }

    @Override
    protected void onDestroy() {
        // updateHelper is still null if onCreate did not reach initVersionCheck.
        if (updateHelper != null) {
            updateHelper.onDestroy();
        }
        super.onDestroy();
    }
}
