/*
 * Shows the user's tasks as cards and lets an unclaimed task be claimed from the list. getView
 * binds each Task through a recycled ViewHolder, showing a claim button for status 0 and a
 * finished/total progress line with a bar for any other status. A claim goes to the server through
 * taskReceiveClick. On success the adapter notifies the SetOnTaskStateChange listener, drops the
 * task from its list and moves the ViewPager to page 1, so both the listener and the ViewPager
 * constructor are needed before any claim. freshenData reloads the list in place.
 */
package tv.belrovo.neo.advertisingassistant.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.Result;
import tv.belrovo.neo.advertisingassistant.bean.Task;
import tv.belrovo.neo.advertisingassistant.util.Utils;

public class TaskListAdapter extends BaseAdapter {
    private List<Task> mTaskDatas;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private SetOnTaskStateChange mSetOnTaskStateChange;
    private ViewPager mViewPager;

    public TaskListAdapter.SetOnTaskStateChange getSetOnTaskStateChange() {
        return mSetOnTaskStateChange;
    }

    public void setSetOnTaskStateChange(TaskListAdapter.SetOnTaskStateChange setOnTaskStateChange) {
        this.mSetOnTaskStateChange = setOnTaskStateChange;
    }

    public  TaskListAdapter(List<Task> taskDatas, Context mContext) {
        this.mTaskDatas = taskDatas;
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only this constructor sets mViewPager, which taskReceiveClick uses after a successful claim.
     */
    public TaskListAdapter(List<Task> taskData, Context mContext, ViewPager mViewPager) {
        this.mTaskDatas = taskData;
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mViewPager = mViewPager;
    }

    @Override
    public int getCount() {
        return mTaskDatas !=null ? mTaskDatas.size():0;
    }

    @Override
    public Object getItem(int i) {
        return mTaskDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;

        // The position and task are captured as finals for the claim button's listener, which is
        // set again on every bind, so a recycled row never claims the task it showed before.
        final Task bean= mTaskDatas.get(i);
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.task_item, null);
            mHolder = new ViewHolder();
            mHolder.initView(view);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        int state = bean.getStatus();
        // Status 0 hides the progress block rl and shows the claim button; every other status does
        // the reverse and also hides ll. The progress text is finish/point, for example 3/8, with
        // the bar at getProgress(), here 37.
        if (state==0){
            mHolder.rl.setVisibility(View.GONE);
            mHolder.receivedBt.setVisibility(View.VISIBLE);
            mHolder.receivedBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int task_compound_id = bean.getTask_compound_id();
                    taskReceiveClick(task_compound_id,i);

                }
            });
        }else if (state==1){
            mHolder.rl.setVisibility(View.VISIBLE);
            mHolder.receivedBt.setVisibility(View.GONE);
            mHolder.ll.setVisibility(View.GONE);
            mHolder.mTaskProgress.setText(bean.getFinish_count()+"/"+bean.getPoint_count());
            mHolder.mProgressBar.setProgress(bean.getProgress());
        }else {
            mHolder.rl.setVisibility(View.VISIBLE);
            mHolder.receivedBt.setVisibility(View.GONE);
            mHolder.ll.setVisibility(View.GONE);
            mHolder.mTaskProgress.setText(bean.getFinish_count()+"/"+bean.getPoint_count());
            mHolder.mProgressBar.setProgress(bean.getProgress());
        }
        mHolder.mNetName.setText(bean.getCompound_name());
           String allocation_time = bean.getAllocation_time();
           String execute_time = bean.getExecute_time();
           String strTime0 = Utils.getStrTime(allocation_time);
           String strTime1 = Utils.getStrTime(execute_time);

           mHolder.mAllotDate.setText("分配日期："+strTime0);
           mHolder.mExecuteDate.setText("执行日期："+strTime1);
           mHolder.mMediaType.setText(bean.getMedia_name());
           mHolder.mAllotNum.setText(bean.getUsers_nums()+"人");
          // Appending "" makes the count a String; setText with a bare int would treat it as a
          // resource id.
          mHolder.mPointSum.setText(bean.getPoint_count()+"");

        return view;
    }



    /**
     * Claims a task by POSTing its task_compound_id, with the stored token as Authorization plus
     * the library's common headers. A reply code of 200 runs the state-change callback, removes
     * the task and moves the pager to its second page. Any other code shows the server's message,
     * and a transport error shows the error text.
     */
    public void taskReceiveClick(int task_compound_id, final int position) {
        String url="https://api.adassistant.example/mediaAide/v1/task/setStaffStatus";
        HttpParams params = new HttpParams();
        params.put("task_compound_id",task_compound_id);
        String token= Utils.getToken(mContext);

        HttpHeaders header=new HttpHeaders();
        header.put("Authorization", token);
        HttpUtil.addCommonHeaders(header);
        // the task itself, as the list may change before the reply comes
        final Task task = mTaskDatas.get(position);

        HttpUtil.post(url, params, new SimpleDialogCallback<Result>(mContext) {
            @Override
            public void onSuccess(Result s) {
                if (s.getCode()==200){
                    LogUtils.d("api",s.toString());
                    mSetOnTaskStateChange.changeStatus();
                    // remove goes through Task.equals, which compares only task_compound_id, so it
                    // still drops the claimed task if freshenData has since refilled the list with
                    // new objects for it.
                    mTaskDatas.remove(task);
                    TaskListAdapter.this.notifyDataSetChanged();

                    //接收任务成功让页面移动到已接任务页面
                    Toast.makeText(mContext, "接收任务成功", Toast.LENGTH_LONG).show();
                    // Requires mViewPager from the three-argument constructor; without it this
                    // line throws NullPointerException after the list has already been updated.
                    mViewPager.setCurrentItem(1);
                } else {
                    ToastUtil.show(mContext, s.getMsg());
                }

            }

            @Override
            public void onError(String s) {
                LogUtils.e("api",s);
                ToastUtil.show(mContext,s);
            }
        });
    }

    /**
     * Replaces the contents in place, so the adapter keeps the same reference and the caller's
     * list changes too; null is ignored.
     */
    public void freshenData(List<Task> datas) {
        if (datas != null) {
            mTaskDatas.clear();
            for (int i = 0; i < datas.size(); i++) {
                mTaskDatas.add(datas.get(i));
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Blanks every text field and empties the progress bar with a max of 0; the visibility of rl,
     * ll and the claim button is left as it was.
     */
    protected void resetViewHolder(ViewHolder mHolder) {
        mHolder.mProgressBar.setProgress(0);
        mHolder.mProgressBar.setMax(0);
        mHolder.mAllotDate.setText(null);
        mHolder.mAllotNum.setText(null);
        mHolder.mLastDay.setText(null);
        mHolder.mNetName.setText(null);
        mHolder.mTaskProgress.setText(null);
        mHolder.mMediaType.setText(null);
        mHolder.mExecuteDate.setText(null);
        mHolder.mPointSum.setText(null);
        mHolder.mTaskStyle.setText(null);
    }



    static class ViewHolder {
        private TextView mNetName;
        private TextView mTaskStyle;
        private TextView mAllotDate;
        private TextView mExecuteDate;
        private TextView mMediaType;
        private TextView mPointSum;//点位数量
        private TextView mAllotNum;//分配数量
        private TextView mLastDay;
        private TextView mTaskProgress;
        private TextView receivedBt;//立即接单
        private ProgressBar mProgressBar;
        private LinearLayout ll;
        private RelativeLayout rl;

        public void initView(View view) {
            mNetName = view.findViewById(R.id.address);
            mTaskStyle= view.findViewById(R.id.photo_style);
            mAllotDate = view.findViewById(R.id.fenpei);
            mExecuteDate = view.findViewById(R.id.zhixing);
            mMediaType = view.findViewById(R.id.mtlx);
            mPointSum = view.findViewById(R.id.dwsl);
            mAllotNum= view.findViewById(R.id.number);
            mLastDay = view.findViewById(R.id.last_day);
            mTaskProgress = view.findViewById(R.id.rwjd);
            mProgressBar= view.findViewById(R.id.sk);
            receivedBt= view.findViewById(R.id.receive_bt);
            rl= view.findViewById(R.id.rl);
            ll = view.findViewById(R.id.ll);
        }
    }

    /**
     * Called after a successful claim, before the task is removed from this adapter's list.
     */
    public  interface SetOnTaskStateChange{
        void changeStatus();
    }
}
