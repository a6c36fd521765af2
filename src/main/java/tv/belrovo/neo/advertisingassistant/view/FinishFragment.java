/*
 * Shows a paged list of finished tasks fetched from the server, sending the stored token as an
 * Authorization header; the 1-based page number in start drives every request. Pull-to-refresh
 * clears the list and loads page 1, load-more increments start, and each onStart reloads the
 * current page. During that reload, earlier rows are kept in data2 so they can be merged ahead of
 * the new page. Rows go into datas, which the lazily created TaskListAdapter shows directly, and
 * tapping a row opens its task details. A failed request hides the list and shows the rl layout,
 * which reloads page 1 with a progress dialog when tapped.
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

public class FinishFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
    private View mView;
    private Context mContext;
    private ProgressDialog mDialog;
    private XListView mListView;
    private RelativeLayout rl;
    private TaskListAdapter mAdapter;
    private ReceiveFragment.SetOnSizeChanged mSetOnSizeChanged;
    /**
     * Backing list of the adapter: rows are added and cleared in place, and the adapter is then
     * notified.
     */
    private List<Task> datas = new ArrayList<>();
    /**
     * Rows loaded before an onStart reload past page 1, held until the next successful response
     * merges them back.
     */
    private List<Task> data2 = new ArrayList<>();
    private String TAG = "finish";
    /**
     * 1-based page number of the last requested page.
     */
    private int start = 1;

    public void setSetOnSizeChanged(ReceiveFragment.SetOnSizeChanged setOnSizeChanged) {
        this.mSetOnSizeChanged = setOnSizeChanged;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_finish, container, false);
        Log.i(TAG, "onCreateView");
        this.mDialog = new ProgressDialog(mContext);
        // a new view needs a new list adapter, one set on its new list
        mAdapter = null;
        initView();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // On page 1 nothing is kept, since the request returns the whole first page again.
        if (this.start == 1) {
            this.datas.clear();
        } else if (start > 1) {
            // keep already loaded pages so they can be merged after the reload
            data2.addAll(datas);
            datas.clear();
        }
        if (this.mAdapter != null) {
            // Redraws now so the list reflects the cleared datas while the request runs.
            mAdapter.notifyDataSetChanged();
        }
        // Example: after pages 1 to 3 are loaded start is 3, so the rows of all three pages move
        // to data2 and only page 3 is requested; the success handler then drops the page-3 rows
        // from data2 and puts the rest in front.
        taskListRequest(start, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");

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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the list header
                if (position - 1 >= 0) {
                    Task task = datas.get(position - 1);
                    TaskDesActivity.startIntent(getActivity(), task);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The list is emptied before the request, so page 1 replaces the old rows instead of being
        // appended to them.
        this.datas.clear();
        this.start = 1;
        taskListRequest(start, false);
    }

    @Override
    public void onLoadMore() {
        // The page number grows before the request, so the next page is fetched and appended.
        start++;
        taskListRequest(start, false);
    }

    private void taskListRequest(int start, final boolean isShow) {
        if (isShow) {
            mDialog.show();
        }
        String url = "https://api.adhelper.example/mediaAide/v1/task/getTaskListEd?start=" + start;
        HttpParams params = new HttpParams();
        String token = Utils.getToken(getContext());
        HttpHeaders header = new HttpHeaders();
        header.put("Authorization", token);
        // The token header is registered through HttpUtil.addCommonHeaders rather than passed with
        // this call alone.
        HttpUtil.addCommonHeaders(header);
        HttpUtil.get(url, params, new SimpleCallback<Result<List<Task>>>() {
            @Override
            public void onSuccess(Result<List<Task>> result) {
                if (isShow) {
                    mDialog.cancel();
                }
                LogUtils.d("api", result.toString());
                // The refresh and load-more spinners stop whichever way the response turns out.
                onLoad();
                if (result.getCode() == 200 && result != null) {
                    rl.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    List<Task> data = result.getData();
                    // An empty or missing page only shows a toast; processing continues with an
                    // empty list, so any rows held in data2 are still restored.
                    if (data == null || data.size() == 0) {
                        Toast.makeText(mContext, "暂无更多数据信息了...", Toast.LENGTH_SHORT).show();
                    }
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    if (data2.size() > 0) {
                        // removeAll compares with Task.equals, dropping older copies of rows that
                        // are present in the new page before the older rows are put in front of
                        // it.
                        data2.removeAll(data);
                        data.addAll(0, data2);
                        data2.clear();
                    }
                    datas.addAll(data);

                    // The adapter is built on the first successful load after each new view and
                    // keeps the datas list itself, so later additions show after
                    // notifyDataSetChanged.
                    if (mAdapter == null) {
                        mAdapter = new TaskListAdapter(datas, mContext);
                        mListView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onError(String reason) {
                LogUtils.e("api", reason);
                onLoad();
                if (isShow) {
                    mDialog.cancel();
                }
                ToastUtil.show(getContext(), "网络连接异常！");
                // The retry layout replaces the list until a later request succeeds.
                rl.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        });

    }

    private void onLoad() {
        // Ends both the header and footer indicators, since either pull may have started this
        // request.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl:
                start = 1;
                datas.clear();
                // Only this retry path shows the progress dialog.
                taskListRequest(start, true);
                break;
        }
    }
}
