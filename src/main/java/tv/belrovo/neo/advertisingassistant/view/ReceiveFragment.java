/*
 * Shows a paged list of waiting tasks fetched from the server, with pull-to-refresh and load-more
 * through XListView, and opens TaskDesActivity when a row is tapped. start is the page number:
 * refresh and the retry layout reset it to 1 and clear datas, and load-more increments it. Each
 * onStart refetches the current page; when start > 1 the rows already loaded are parked in data2
 * and merged back in front of the new page on success. The adapter is created on the first
 * successful response and handed to the GetAdapter listener, so that listener must be set before
 * the first response arrives. On error the list is hidden and the retry layout rl is shown.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cenco.lib.common.ToastUtil;
import com.cenco.lib.common.http.HttpUtil;
import com.cenco.lib.common.http.SimpleCallback;
import com.cenco.lib.common.log.LogUtils;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.Result;
import tv.belrovo.neo.advertisingassistant.bean.Task;
import tv.belrovo.neo.advertisingassistant.helper.TaskListAdapter;
import tv.belrovo.neo.advertisingassistant.util.Utils;
import tv.belrovo.neo.advertisingassistant.view.custom_view.XListView;

public class ReceiveFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

    private View mView;
    private XListView mListView;
    private TaskListAdapter mAdapter;
    /**
     * The adapter is built on this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<Task> datas = new ArrayList<>();
    /**
     * Holds the rows loaded before an onStart refetch with start > 1 until the response merges
     * them back.
     */
    private List<Task> data2 = new ArrayList<>();
    private Context mContext;
    private ViewPager mViewPager;
    public String TAG = "ReceiveFragment";
    private ProgressDialog mDialog;
    private GetAdapter mGetAdapter;
    private RelativeLayout rl;
    public SetOnSizeChanged mSetOnSizeChanged;

    /**
     * One-based page number, sent as the "start" query parameter.
     */
    private int start = 1;

    public void setGetAdapter(GetAdapter getAdapter) {
        mGetAdapter = getAdapter;
    }


    /**
     * Receives the list adapter once, when the first successful response creates it.
     */
    interface GetAdapter {
        void setAdapter(TaskListAdapter adapter);
    }

    public void setSetOnSizeChanged(SetOnSizeChanged setOnSizeChanged) {
        mSetOnSizeChanged = setOnSizeChanged;
    }

    /**
     * The only call made here is getSize(0) on refresh, with no null check, so a listener must be
     * set before the user pulls to refresh.
     */
    interface SetOnSizeChanged {
        void getSize(int size);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl:
                // Retrying from the error layout reloads from page 1 and is the only request that
                // shows the progress dialog.
                start = 1;
                datas.clear();
                taskListRequest(start, true);
                break;
            default:
                break;
        }
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mView = inflater.inflate(R.layout.fragment_receive, container, false);
        // 创建进度条
        mDialog = new ProgressDialog(mContext);
        // a new view needs a new list adapter: one set on its new list, moving the current pager
        mAdapter = null;
        initView();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // Example: after two load-mores start is 3, so datas (pages 1–3) moves to data2 and page 3
        // is requested again; onSuccess drops the refetched rows from data2 before appending, so
        // page 3 appears once, at the end.
        if (start == 1) {
            datas.clear();
        } else if (start > 1) {
            data2.addAll(datas);
            datas.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Refetches the current page without the dialog each time the fragment starts.
        taskListRequest(start, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    private void initView() {
        mListView = mView.findViewById(R.id.listView);
        rl = mView.findViewById(R.id.rl);
        rl.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        rl.setOnClickListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表首项为下拉刷新头部
                position -= 1;
                if (position >= 0) {
                    Task task = datas.get(position);
                    TaskDesActivity.startIntent(getActivity(),task);
                }

            }
        });
    }

    @Override
    public void onRefresh() {
        start = 1;
        datas.clear();
        mSetOnSizeChanged.getSize(0);
        taskListRequest(start, false);
    }

    @Override
    public void onLoadMore() {
        // The page number is increased before the request is sent.
        start++;
        taskListRequest(start, false);
    }

    private void taskListRequest(int start, final boolean isShow) {
        if (isShow) {
            mDialog.show();
        }

        String url = "https://api.adhelper.example/mediaAide/v1/task/getTaskListWait?start="+start;

        HttpParams params = new HttpParams();
        HttpHeaders header = new HttpHeaders();

        // The stored token is sent as the Authorization header.
        String token = Utils.getToken(getContext());
        header.put("Authorization" ,token);
        HttpUtil.addCommonHeaders(header);

        HttpUtil.get(url, params, new SimpleCallback<Result<List<Task>>>() {
            @Override
            public void onSuccess(Result<List<Task>> result) {
                LogUtils.i("api",result.toString());
                if (isShow) {
                    mDialog.cancel();
                }
                // Stops both the refresh and the load-more indicators whatever the response code
                // is.
                onLoad();
                if (result.getCode() == 200 && result != null) {
                    rl.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    List<Task> data = result.getData();
                    // An empty page only shows a toast; parked data2 rows are still merged below.
                    if (data == null||data.size()==0) {
                        Toast.makeText(mContext, "暂无更多数据信息了...", Toast.LENGTH_SHORT).show();
                    }
                    if (data2.size() > 0) {
                        if (data != null) {
                            // removeAll matches rows through Task.equals, so rows that came back
                            // in this page are not added twice.
                            data2.removeAll(data);
                        }
                        datas.addAll(data2);
                        data2.clear();
                    }
                    if (data != null) {
                        datas.addAll(data);
                    }
                    // Built once per view, because onCreateView resets mAdapter to null.
                    if (mAdapter == null) {
                        mAdapter = new TaskListAdapter(datas, mContext, mViewPager);
                        mGetAdapter.setAdapter(mAdapter);
                        mListView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
            @Override
            public void onError(String reason) {
                LogUtils.e("api",reason);

                onLoad();
                if (isShow) {
                    mDialog.cancel();
                }
                ToastUtil.show(getContext(),"网络连接异常！");
                // On failure the list is swapped for the retry layout, and a click on that layout
                // reloads from page 1.
                rl.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        });
    }

    private void onLoad() {
        // The guard covers calls made before onCreateView has assigned the list.
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }


}
