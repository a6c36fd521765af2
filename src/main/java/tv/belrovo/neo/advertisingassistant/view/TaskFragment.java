/*
 * Hosts three task-list pages (receive, going and finish) in a pager, under tabs whose labels
 * carry counts fetched from the server. onCreateView calls initView, initFragments, initViewPager
 * and initTabLayout in that order, because each one uses fields the one before it has set. onStart
 * then requests the counts. The receive page reports size changes and hands over its adapter, and
 * this fragment registers as that adapter's state-change listener. A status change therefore
 * refetches the counts and refreshes the going page.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import tv.belrovo.neo.advertisingassistant.bean.TaskSize;
import tv.belrovo.neo.advertisingassistant.helper.TaskListAdapter;
import tv.belrovo.neo.advertisingassistant.util.Utils;

/**
 * 任务列表
 */

public class TaskFragment extends Fragment implements TaskListAdapter.SetOnTaskStateChange, ReceiveFragment.GetAdapter {

    private View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Pager pages, rebuilt each time the view is created.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ReceiveFragment mReceiveFragment;
    private TextView noNet;
    private LinearLayout ll;
    private GoingFragment mGoingFragment;
    /**
     * The tabs that taskSizeRequest relabels; initTabLayout reassigns them after
     * setupWithViewPager.
     */
    private TabLayout.Tab mTab0, mTab1, mTab2;


    public TaskFragment() {
    }


    public static TaskFragment newInstance() {
        return new TaskFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_task, container, false);
        Log.i("TaskFragment", "onCreateView");
        initView();
        initFragments();
        initViewPager();
        initTabLayout();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("TaskFragment", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("TaskFragment", "onStart");
        taskSizeRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TaskFragment", "onResume");
    }



    private void initFragments() {
        // The pager shows the pages the child FragmentManager still holds under FragmentPagerAdapter's
        // tags (when this view is made again), so those are the ones wired here; new pages only where
        // none is held.
        fragments.clear();
        FragmentManager fm = getChildFragmentManager();
        // Matches FragmentPagerAdapter's tag format of prefix, view id and position, so page 1 is
        // found under the tag ending in ":1"; the pager's id must be R.id.viewPager for this
        // lookup to work.
        String tag = "android:switcher:" + R.id.viewPager + ":";
        Fragment held0 = fm.findFragmentByTag(tag + 0);
        Fragment held1 = fm.findFragmentByTag(tag + 1);
        Fragment held2 = fm.findFragmentByTag(tag + 2);
        mReceiveFragment = held0 != null ? (ReceiveFragment) held0 : new ReceiveFragment();
        // initView has already set viewPager, which is why initView must run before this method.
        mReceiveFragment.setViewPager(viewPager);
        mGoingFragment = held1 != null ? (GoingFragment) held1 : new GoingFragment();
        FinishFragment finishFragment = held2 != null ? (FinishFragment) held2 : new FinishFragment();
        fragments.add(mReceiveFragment);
        fragments.add(mGoingFragment);
        fragments.add(finishFragment);

        // Registering here is how setAdapter below receives the receive page's list adapter.
        mReceiveFragment.setGetAdapter(this);
        mReceiveFragment.setSetOnSizeChanged(new ReceiveFragment.SetOnSizeChanged() {
            @Override
            public void getSize(int size) {
                // The size is ignored, and all three counts are fetched again.
                taskSizeRequest();
            }
        });
    }

    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private void initViewPager() {
        // Uses the child manager, the same one initFragments searches for held pages.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
    }


    private void initTabLayout() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mTab0 = tabLayout.newTab();
        mTab1 = tabLayout.newTab();
        mTab2 = tabLayout.newTab();

        tabLayout.addTab(mTab0);
        tabLayout.addTab(mTab1);
        tabLayout.addTab(mTab2);

        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager rebuilds the tabs from the pager: label the live ones, in page order.
        mTab0 = tabLayout.getTabAt(0);
        mTab1 = tabLayout.getTabAt(1);
        mTab2 = tabLayout.getTabAt(2);

        //调节每个tab的长度
        Utils.setTabMargin(tabLayout, 20);
        // The labels show zero until taskSizeRequest's response arrives.
        mTab0.setText("待接收(0)");
        mTab1.setText("进行中(0)");
        mTab2.setText("已完成(0)");
    }

    public void taskSizeRequest() {
        String url = "https://api.adhelper.example/mediaAide/v1/task/getTasknum";
        HttpParams params = new HttpParams();
        HttpHeaders header = new HttpHeaders();

        String token = Utils.getToken(getContext());
        header.put("Authorization", token);
        HttpUtil.addCommonHeaders(header);
        HttpUtil.get(url, params, new SimpleDialogCallback<Result<TaskSize>>(getContext()) {
            @Override
            public void onSuccess(Result<TaskSize> result) {
                LogUtils.i("api", result.toString());
                // Only code 200 updates the labels; any other code leaves the current counts in
                // place.
                if (result != null && result.getCode() == 200) {
                    TaskSize data = result.getData();
                    // Example: a wait count of 4 sets the first label to show 4 in parentheses.
                    mTab0.setText("待接收(" + data.getWait() + ")");
                    mTab1.setText("进行中(" + data.getIng() + ")");
                    mTab2.setText("已完成(" + data.getEd() + ")");
                }
            }

            @Override
            public void onError(String reason) {
                LogUtils.e("api", reason);
                // Shows a fixed network-error toast and leaves the tab labels unchanged.
                ToastUtil.show(getContext(), "网络连接异常！");
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        ((TextView) view.findViewById(R.id.title)).setText("任务列表");
        view.findViewById(R.id.back).setVisibility(View.GONE);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        ll = view.findViewById(R.id.ll);
        noNet = view.findViewById(R.id.noNet);
        // With three pages, a limit of 3 keeps every page alive whichever page is shown.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void changeStatus() {
        taskSizeRequest();
        mGoingFragment.onRefresh();
    }

    @Override
    public void setAdapter(TaskListAdapter adapter) {
        // Receives the receive page's adapter through ReceiveFragment.GetAdapter and listens for
        // its task state changes.
        adapter.setSetOnTaskStateChange(this);
    }
}
