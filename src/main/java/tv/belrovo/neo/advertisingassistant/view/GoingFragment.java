/*
 * Shows a paged, pull-to-refresh list of in-progress tasks fetched from a remote endpoint, and
 * opens a task's detail screen when a row is tapped. Every load goes through taskListRequest,
 * whose success callback appends the returned page to datas, the list behind the adapter;
 * onRefresh, the retry banner and onStart with start at 1 empty datas first, while onLoadMore
 * moves to the next page. When the fragment starts again on a later page, onStart parks the rows
 * already shown in data2, and the next successful response merges them back ahead of the new page,
 * minus any rows that page repeats. onCreateView must run before onStart so the list and banner
 * exist.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

/**
 * 正在进行的fragment
 */

public class GoingFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Set in onAttach and used for the progress dialog, the adapter and the toasts.
     */
    private Context mContext;
    private View mView;
    private XListView mListView;
    private TaskListAdapter mAdapter;
    private ReceiveFragment mReceiveFragment;
    private ReceiveFragment.SetOnSizeChanged mSetOnSizeChanged;
    private RelativeLayout rl;
    /**
     * The adapter is built over this same list instance, so it is always cleared and refilled in
     * place, never replaced.
     */
    private List<Task> datas = new ArrayList<>();
    /**
     * Holds rows loaded before a restart on a later page until the next successful response moves
     * them back into datas.
     */
    private List<Task> data2 = new ArrayList<>();
    private String TAG="going";
    /**
     * Page sent as the start query parameter; it begins at 1, so after two load-more pulls it is
     * 3.
     */
    private int start=1;//分页

    public void setReceiveFragment(ReceiveFragment receiveFragment) {
        mReceiveFragment = receiveFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setSetOnSizeChanged(ReceiveFragment.SetOnSizeChanged setOnSizeChanged) {
        mSetOnSizeChanged = setOnSizeChanged;
    }

    /**
     * Shown only for requests made with isShow true, which only the retry banner does.
     */
    private ProgressDialog mDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_going, container, false);
            Log.i(TAG,"onCreateView");
        mDialog = new ProgressDialog(mContext);
        // a new view needs a new list adapter, one set on its new list
        mAdapter = null;
        initView();

                return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Log.i(TAG,"onActivityCreated");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG,"onStart");
        Log.i("start--",""+start);
        // With start at 1 the list is simply emptied and page 1 reloaded; with start at 3 the
        // shown rows move to data2 and only page 3 is requested, and the success callback puts
        // them back ahead of it.
        if (start==1){
            datas.clear();
        }else if (start>1){//若二级请求时不做此操作，则下拉时会将所有二级数据添加进来，重复
            data2.addAll(datas);//存储已请求的数据
            datas.clear();
        }
        // Notifying right after the clear keeps the adapter in step with the emptied list while
        // the request is in flight.
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
            //加载请求列表
            taskListRequest(start,false);
    }

    private void initView() {
        mListView = mView.findViewById(R.id.listView);
        rl = mView.findViewById(R.id.rl);
        rl.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        rl.setOnClickListener(this);

        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions are one ahead of datas indexes, so position 0 is ignored and
                // position 3 opens datas.get(2).
                if (i-1>=0){
                    Task task = datas.get(i-1);
                    TaskDesActivity.startIntent(getActivity(),task);
                }
            }
        });


    }


    @Override
    public void onRefresh() {
        // A pull-down restarts paging at page 1 with an empty list.
        datas.clear();
        start=1;
        taskListRequest(start,false);
    }

    @Override
    public void onLoadMore() {
        // start is advanced before the request, and onError does not roll it back, so the next
        // pull asks for the page after a failed one.
        start++;
        taskListRequest(start,false);
    }

    /**
     * Sends a GET for page start with the stored token as the Authorization header, registered
     * through HttpUtil.addCommonHeaders rather than passed with this call; isShow decides whether
     * the blocking dialog is shown and then cancelled.
     */
    private void taskListRequest(int start,final boolean isShow) {
        if(isShow) {
            mDialog.show();
        }
        String url = "https://api.adassistant.example/mediaAide/v1/task/getTaskListIng?start="+start;
        HttpParams params = new HttpParams();
        String token = Utils.getToken(getContext());
        HttpHeaders header = new HttpHeaders();
        header.put("Authorization", token);
        HttpUtil.addCommonHeaders(header);
        HttpUtil.get(url, params, new SimpleCallback<Result<List<Task>>>() {
            @Override
            public void onSuccess(Result<List<Task>> s) {
                      LogUtils.d("api", s.toString());
                // Stops both the refresh and load-more indicators before the result is examined.
                onLoad();
                // A 200 code hides the retry banner an earlier failure may have left visible.
                if (s.getCode()==200) {
                    rl.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                if(isShow) {
                    mDialog.cancel();
                }
                if (s.getCode()==200&&s!=null) {
                    List<Task> data = s.getData();
                    // A null page is treated as empty, so the no-more-data toast shows and nothing
                    // new is appended.
                    if (data == null) {
                        data = new ArrayList<>();
                    }

                    Log.i("going--",""+data.size());
                    if (data==null||data.size()==0){
                        Toast.makeText(mContext, "暂无更多数据信息了...", Toast.LENGTH_SHORT).show();
                    }
                    //加载两次 避免重复添加数据
                    if (data2.size()>0){
                        // Parked rows that the new page repeats are dropped, so each appears once,
                        // in the new page; removeAll matches them with Task.equals.
                        data2.removeAll(data);
                        datas.addAll(data2);
                        //清空该集合
                        data2.clear();
                    }
                    datas.addAll(data);
                    //下拉 切换fragment  没有该空判断 会数据错乱
                    if (mAdapter == null) {
                        // Built once per view, since onCreateView resets mAdapter; later responses
                        // only notify it.
                        mAdapter = new TaskListAdapter(datas, mContext);
                        mListView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(String reason) {
                onLoad();
                if(isShow) {
                    mDialog.cancel();
                }
                LogUtils.e("api", reason);
                // A failure hides the list and shows the rl banner, whose click handler retries
                // from page 1.
                ToastUtil.show(getContext(),"网络连接异常！");
                rl.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

        });
    }


    /**
     * Called by both callbacks so neither indicator keeps spinning after any response.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl:
                // Retry from the banner: page 1, empty list, with the progress dialog.
                start=1;
                datas.clear();
                taskListRequest(start,true);
                break;
        }
    }
}
