/*
 * Lists a task's points from a list supplied by the hosting TaskDesActivity and, depending on a
 * state argument, either opens the plan list for a tapped point or shows a notice. onAttach takes
 * the point list from the activity, and setLocationBeans can supply it as well. onCreateView needs
 * a CustomViewpager already passed to setVp and arguments holding state and task_compound_id.
 * RefreshAdapter lets the owner redraw the rows after changing the shared list in place.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.TaskDetail;
import tv.belrovo.neo.advertisingassistant.helper.TaskInfoAdapter;
import tv.belrovo.neo.advertisingassistant.view.custom_view.CustomViewpager;

/**
 * 任务详情==点位
 */

public class MyTaskFragment extends Fragment {

    private TaskInfoAdapter mAdapter;
    /**
     * The adapter reads this same list instance, so changes the owner makes to it show after
     * RefreshAdapter.
     */
    private List<TaskDetail.PointTaskInfoBean> mLocationBeans;
    private ListView mListView;
    private View mView;
    private CustomViewpager vp;
    private String task_compound_id;//任务id

    /**
     * Does nothing when called before onCreateView has built the adapter.
     */
    public void RefreshAdapter(){
        if (mAdapter!=null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setLocationBeans(List<TaskDetail.PointTaskInfoBean> locationBeans) {
        mLocationBeans = locationBeans;
    }

    public void setVp(CustomViewpager vp) {
        this.vp = vp;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("taskInfo","onAttach");
        // The cast means this fragment can only be attached to a TaskDesActivity; any other host
        // throws ClassCastException.
        List<TaskDetail.PointTaskInfoBean> selfPoint_task = ((TaskDesActivity) activity).getSelfPoint_task();
        // A null list from the activity keeps whatever setLocationBeans supplied earlier.
        if (selfPoint_task!=null){
            mLocationBeans = selfPoint_task;
            Log.i("taskInfo",""+mLocationBeans.size());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_task, container, false);
        mListView = mView.findViewById(R.id.listView);
         //默认不可点击进入
        Bundle arguments = getArguments();
        // A missing state key reads as 0, which selects the notice branch below.
        int state = arguments.getInt("state");
        task_compound_id = arguments.getString("task_compound_id");
        mAdapter = new TaskInfoAdapter(mLocationBeans,getContext());
        mListView.setAdapter(mAdapter);
        // vp must already be set through setVp; this registers the inflated view as pager position
        // 1.
        vp.setObjectForPosition(mView, 1);
        // Any nonzero state makes rows open PlanListActivity, while state 0 only shows the
        // R.string.tishi toast.
        if (state!=0){
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Rows without a display name do nothing, and any exception from the
                        // lookup, such as a position past the end of the list, is printed and
                        // swallowed.
                        if (TextUtils.isEmpty(mLocationBeans.get(position).getDisplay_name())==false){
                            Intent intent = new Intent(getContext(), PlanListActivity.class);
                            intent.putExtra("address",mLocationBeans.get(position).getDisplay_name());
                            //点位ID
                            intent.putExtra("task_display_id",mLocationBeans.get(position).getTask_display_id());
                            //广告位id
                            intent.putExtra("display_id",mLocationBeans.get(position).getDisplay_id());
                            //任务ID
                            intent.putExtra("task_compound_id",task_compound_id);
                            //设置任务计划的状态值
                            intent.putExtra("status",mLocationBeans.get(position).getStatus());
                            getActivity().startActivity(intent);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else if(state == 0) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Shown for every tap while state is 0, whatever row was tapped.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.tishi), Toast.LENGTH_SHORT).show();
                }
            });
        }
        return mView;
    }
}
