/*
 * Shows the details of one task. The activity reads the Task passed as a Serializable extra,
 * fetches its detail on every onStart, and fills the header text views, the worker grid and a
 * two-page pager. A successful response copies every point into mPoint_task, and copies the points
 * whose user_id equals the stored user id into mSelfPoint_task. The fragments receive these same
 * list objects, and the public getters return them too. Tapping a worker opens a confirm dialog
 * and then a phone call, asking for CALL_PHONE first where runtime permissions apply. A failed
 * request replaces the content with a no-network panel that retries when clicked.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cenco.lib.common.ToastUtil;
import com.cenco.lib.common.http.HttpUtil;
import com.cenco.lib.common.http.SimpleDialogCallback;
import com.cenco.lib.common.log.LogUtils;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.Result;
import tv.belrovo.neo.advertisingassistant.bean.Task;
import tv.belrovo.neo.advertisingassistant.bean.TaskDetail;
import tv.belrovo.neo.advertisingassistant.util.SharePreferenceUtils;
import tv.belrovo.neo.advertisingassistant.util.Utils;
import tv.belrovo.neo.advertisingassistant.view.custom_view.CustomViewpager;
import tv.belrovo.neo.advertisingassistant.view.custom_view.GridViewForScrollView;
import tv.belrovo.neo.advertisingassistant.view.custom_view.MyScrollView;
import tv.belrovo.neo.advertisingassistant.view.custom_view.SelfDialog;

public class TaskDesActivity extends AppCompatActivity implements View.OnClickListener {

    private TabLayout mTabLayout;
    private RelativeLayout mNoNet;
    private LinearLayout mContent;
    private MyScrollView mScrollView;
    private GridViewForScrollView mGridViewForScrollView;

    private CustomViewpager mViewPager;
    /**
     * Pager pages, filled only the first time initFragments runs: index 0 is the task info page
     * and index 1 is the user's own page.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * WorkerAdapter and the grid click handler read this field directly, so assigning it a new
     * list in the response handler is what the grid shows after notifyDataSetChanged.
     */
    private List<TaskDetail.UsersBean> mWorkers = new ArrayList<>();
    private TextView mExecuteDate, mAllotDate, mNetName, mMediaType,
            mPointSum, mAllotNum, mTaskProgress, mTaskStyle, mLastDay;
    private ProgressBar mProgressBar;
    /**
     * Sent as the task_compound_id query parameter of the detail request.
     */
    private int mTask_compound_id;
    private WorkerAdapter mAdapter;
    /**
     * Points whose user_id equals this value go into mSelfPoint_task.
     */
    private int mUserId;
    private MyTaskFragment mMyTaskFragment;
    private TaskInfoFragment mTaskInfoFragment;
    private Task mTask;
    private TaskDetail mTaskDetail;
    /**
     * Stored so onRequestPermissionsResult can start the call that was waiting when the permission
     * was requested.
     */
    private Intent mIntentPhone;
    /**
     * Request code that onRequestPermissionsResult compares against to recognise the CALL_PHONE
     * request.
     */
    private int CALLCODE = 1000;
    private int mState;
    /**
     * Every point of the task. It is cleared before each request and refilled on success, and the
     * same list object is handed to TaskInfoFragment.
     */
    private List<TaskDetail.PointTaskInfoBean> mPoint_task = new ArrayList<>();
    /**
     * The subset of points whose user_id equals mUserId; the same list object is handed to
     * MyTaskFragment.
     */
    private List<TaskDetail.PointTaskInfoBean> mSelfPoint_task = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so its contents change with every reload.
     */
    public List<TaskDetail.PointTaskInfoBean> getSelfPoint_task() {
        return mSelfPoint_task;
    }

    public List<TaskDetail.PointTaskInfoBean> getPoint_task() {
        return mPoint_task;
    }

    /**
     * Puts the whole Task under the "task_id" key, and onCreate reads it back with
     * getSerializableExtra; the extra holds the Task object itself.
     */
    public static void startIntent(Activity activity, Task task) {
        Intent intent = new Intent(activity, TaskDesActivity.class);
        intent.putExtra("task_id", task);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_des);
        initView();
        mWorkers.clear();
        mFragments.clear();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        // The extra must be present, because getStatus is called on the result straight away.
        mTask = (Task) getIntent().getSerializableExtra("task_id");
        mState = mTask.getStatus();

        mTask_compound_id = mTask.getTask_compound_id();
        // Requires a numeric user_id in preferences, since Integer.parseInt throws
        // NumberFormatException on the empty-string default.
        mUserId = Integer.parseInt(SharePreferenceUtils.get(getApplicationContext(), "user_id", "").toString());
        // The grid gets its adapter here, before the first request in onStart can call
        // notifyDataSetChanged on it.
        initGridView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen reloads the detail and refreshes
        // the existing fragments instead of creating new ones.
        taskDetailRequest();
    }

    private void initGridView() {
        mAdapter = new WorkerAdapter();
        mGridViewForScrollView.setAdapter(mAdapter);
        mGridViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mWorkers != null) {
                    // The position indexes mWorkers, the same list the adapter counted.
                    TaskDetail.UsersBean worker = mWorkers.get(position);
                    final String workerPhone = worker.getPhone();

                    final SelfDialog dialog = new SelfDialog(TaskDesActivity.this);
                    dialog.setMessage(workerPhone);
                    // Confirm dials through startPhone, which may ask for permission first; either
                    // button dismisses the dialog.
                    dialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            startPhone(workerPhone);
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
            }
        });
    }

    /**
     * 初始化FragmentPageAdapter使用的fragments
     */
    private void initFragments(List<TaskDetail.PointTaskInfoBean> mPoint_tasks, List<TaskDetail.PointTaskInfoBean> mSelfPoint_tasks) {
        // This runs after every successful load. The first run creates both fragments and the
        // pager adapter. Later runs only push the new lists into the existing fragments. The two
        // fragments are created together, so checking mMyTaskFragment alone is enough to pick the
        // branch.
        if (mTaskInfoFragment != null) {
            mTaskInfoFragment.setLocationBeans(mPoint_tasks);
            mTaskInfoFragment.RefreshAdapter();
        }
        if (mMyTaskFragment != null) {
            mMyTaskFragment.setLocationBeans(mSelfPoint_tasks);
            mMyTaskFragment.RefreshAdapter();
        } else {
            mTaskInfoFragment = new TaskInfoFragment();
            Bundle bundle = new Bundle();
            // Both fragments share one Bundle that holds the task status and the compound id as a
            // string.
            bundle.putInt("state", mTask.getStatus());
            bundle.putString("task_compound_id", String.valueOf(mTask.getTask_compound_id()));
            mTaskInfoFragment.setArguments(bundle);
            mMyTaskFragment = new MyTaskFragment();
            mMyTaskFragment.setArguments(bundle);

            //把viewpager保存到fragment里面
            mTaskInfoFragment.setVp(mViewPager);
            mMyTaskFragment.setVp(mViewPager);

            mFragments.add(mTaskInfoFragment);
            mFragments.add(mMyTaskFragment);

            // FragmentPagerAdapter reads mFragments by position, so both fragments must be added
            // before the adapter is set.
            mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    //根据选中的页面重新设置viewpager的高度
                    Log.i("position", position + "");
                    mViewPager.resetHeight(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    Log.i("state", state + "");
                }
            });
            // After the adapter and the listener, so page 1 opens and the pager takes its height.
            mViewPager.setCurrentItem(1);
        }
    }

    private void initView() {
        // The back button and the no-network panel both route to onClick: back finishes the
        // activity and the panel retries the request.
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("任务详情");
        mTabLayout = findViewById(R.id.des_tabLayout);
        mViewPager = findViewById(R.id.des_viewPager);

        mGridViewForScrollView = findViewById(R.id.gridView);

        mNoNet = findViewById(R.id.noNet_rl);
        mContent = findViewById(R.id.content_ll);
        // The content starts visible and the no-network panel hidden; only onError swaps them.
        mContent.setVisibility(View.VISIBLE);
        mNoNet.setVisibility(View.GONE);

        mScrollView = findViewById(R.id.scrollView);
        mScrollView.smoothScrollBy(0, 0);

        mNetName = findViewById(R.id.address);
        mAllotDate = findViewById(R.id.fenpei);
        mExecuteDate = findViewById(R.id.zhixing);
        mMediaType = findViewById(R.id.mtlx);
        mPointSum = findViewById(R.id.dwsl);
        mAllotNum = findViewById(R.id.number);
        mLastDay = findViewById(R.id.last_day);
        mTaskProgress = findViewById(R.id.rwjd);
        mProgressBar = findViewById(R.id.sk);

        mNoNet.setOnClickListener(this);
    }

    private void initTabLayout() {
        if (mFragments != null) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // setupWithViewPager makes the tabs, one per page (0: all points, 1: my points)
            mTabLayout.setupWithViewPager(mViewPager);
            Utils.setTabMargin(mTabLayout, 38);
            // getTabAt(0) and getTabAt(1) exist only after the pager has its two-page adapter, and
            // initFragments sets that adapter just before this method runs on each success.
            mTabLayout.getTabAt(0).setText("任务信息");
            mTabLayout.getTabAt(1).setText("我的任务");
        }
    }

    public void startPhone(String phone) {
        // The intent is built and stored before the permission check, so the permission callback
        // can start the same call later.
        mIntentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // Below API 23 the permission is granted at install, so the call starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                //申请CALL_PHONE权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALLCODE);

            } else {
                startActivity(mIntentPhone);
            }
        } else {
            startActivity(mIntentPhone);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or a denied or empty result, goes to the toast; for example, a
        // cancelled permission dialog leaves grantResults empty.
        if (requestCode == CALLCODE && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            startActivity(mIntentPhone);
        } else {
            Toast.makeText(this, "获取系统电话权限失败，请手动打开！", Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * 获取任务详情
     */
    public void taskDetailRequest() {
        // The id travels in the query string, so params stays empty.
        String url = "https://api.adhelper.example/mediaAide/v1/task/getTaskDetail?task_compound_id=" + mTask_compound_id;
        HttpParams params = new HttpParams();
        String token = Utils.getToken(TaskDesActivity.this);
        HttpHeaders header = new HttpHeaders();
        header.put("Authorization", token);
        // The Authorization header carrying the token is passed to HttpUtil.addCommonHeaders
        // before the get request.
        HttpUtil.addCommonHeaders(header);
        // The lists are cleared before the call so a reload does not add the points twice; until
        // the response arrives, the fragments that hold these lists see them empty.
        mSelfPoint_task.clear();
        mPoint_task.clear();
        HttpUtil.get(url, params, new SimpleDialogCallback<Result<TaskDetail>>(TaskDesActivity.this) {
            @Override
            public void onSuccess(Result<TaskDetail> result) {
                LogUtils.d("api", String.valueOf(result));
                // A response with a code other than 200 leaves the screen unchanged and shows the
                // server's message.
                if (result != null && result.getCode() == 200) {
                    mContent.setVisibility(View.VISIBLE);
                    mNoNet.setVisibility(View.GONE);
                    mTaskDetail = result.getData();
                    if (mTaskDetail != null) {
                        setDatas();
                        // The new list is assigned before notifyDataSetChanged, so the grid counts
                        // and draws the fresh workers.
                        mWorkers = mTaskDetail.getUsers();

                        mAdapter.notifyDataSetChanged();

                        //需要传递给任务信息的fragment的数据
                        List<TaskDetail.PointTaskInfoBean> point_task = mTaskDetail.getPoint_task_info();
                        Log.i("taskdes", point_task.size() + "");
                        // Example: three points with user_ids 5, 7 and 5, and mUserId 5, give
                        // mPoint_task three entries and mSelfPoint_task two.
                        for (int i = 0; i < point_task.size(); i++) {
                            TaskDetail.PointTaskInfoBean bean = point_task.get(i);
                            int user_id = bean.getUser_id();
                            mPoint_task.add(bean);
                            if (mUserId == user_id)
                                mSelfPoint_task.add(bean);
                        }
                        // Passes the field lists themselves, so later reloads change the contents
                        // the fragments already hold.
                        initFragments(mPoint_task, mSelfPoint_task);
                        initTabLayout();
                    }
                } else {
                    ToastUtil.show(TaskDesActivity.this, result != null ? result.getMsg() : "数据异常！");
                }
            }

            @Override
            public void onError(String reason) {
                // Hides the content and shows the no-network panel; tapping the panel calls
                // taskDetailRequest again.
                mNoNet.setVisibility(View.VISIBLE);
                mContent.setVisibility(View.GONE);
                LogUtils.e("api", reason);
                ToastUtil.show(TaskDesActivity.this, reason);
            }
        });
    }

    private void setDatas() {
        mNetName.setText(mTaskDetail.getCompound_name());
        // Both times are formatted first, because getTimeSpace is given the formatted strings, not
        // the raw values.
        String strTime0 = Utils.getStrTime(mTaskDetail.getAllocation_time());
        String strTime1 = Utils.getStrTime(mTaskDetail.getExecute_time());
        mAllotDate.setText("分配日期：" + strTime0);
        mExecuteDate.setText("执行日期：" + strTime1);
        mMediaType.setText(mTaskDetail.getMedia_name());
        mPointSum.setText(mTaskDetail.getPoint_count() + "");
        mAllotNum.setText(mTaskDetail.getUsers_num() + "人");
        mProgressBar.setProgress(mTaskDetail.getProgress());
        // Example: a finish count of 3 and a point count of 10 show "3/10".
        mTaskProgress.setText(mTaskDetail.getFinish_count() + "/" + mTaskDetail.getPoint_count());
        // Shows the value getTimeSpace returns for the two formatted dates, followed by the day
        // unit.
        mLastDay.setText(Utils.getTimeSpace(strTime0, strTime1) + "天");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noNet_rl:
                taskDetailRequest();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Tab适配器
     */
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // The pages are fixed after the first load, so each position maps straight to a list
            // index.
            return mFragments.get(pos);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    /**
     * Gridview 的适配器
     */
    class WorkerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as an empty grid.
            return mWorkers != null ? mWorkers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mWorkers != null ? mWorkers.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies the given workers into the existing mWorkers list one by one and redraws; a null
         * argument leaves the grid unchanged.
         */
        public void freshenData(List<TaskDetail.UsersBean> workers) {
            if (workers != null) {
                mWorkers.clear();
                for (int i = 0; i < workers.size(); i++) {
                    mWorkers.add(workers.get(i));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;

            // The holder is created once per inflated view and kept in its tag, so recycled views
            // skip findViewById.
            if (convertView == null) {
                // Inflated with the application context and no parent view.
                convertView = LayoutInflater.from(getApplicationContext()).
                        inflate(R.layout.gridview_item, null);
                mHolder = new ViewHolder();
                mHolder.name = convertView.findViewById(R.id.worker_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            TaskDetail.UsersBean worker = mWorkers.get(position);
            mHolder.name.setText(worker.getUsername());
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }
}
