/*
 * Shows the host activity's point-task entries in a list and decides what a tap does. onAttach
 * takes the list from the host, and onCreateView reads the "state" and "task_compound_id"
 * arguments, builds the adapter and registers the root view with the pager. A non-zero state makes
 * entries open PlanListActivity. A zero state only shows a toast. setVp and the arguments must be
 * supplied before the view is created.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class TaskInfoFragment extends Fragment {

    /**
     * The same list reference goes to the adapter, so contents changed in place show up after
     * RefreshAdapter.
     */
    private List<TaskDetail.PointTaskInfoBean> mLocationBeans;
    private ListView mListView;
    private View mView;
    private String task_compound_id;
    private TaskInfoAdapter mAdapter;
    private CustomViewpager vp;

    public TaskInfoFragment() {
    }
    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void RefreshAdapter(){
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Must be called before onCreateView, which uses vp without a null check.
     */
    public void setVp(CustomViewpager vp) {
        this.vp = vp;
    }

    public void setLocationBeans(List<TaskDetail.PointTaskInfoBean> locationBeans) {
        mLocationBeans = locationBeans;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("taskInfo", "onAttach");
        // Replaces any list given through setLocationBeans; the host must be a TaskDesActivity
        // whose getPoint_task() is non-null, or the size log throws.
        mLocationBeans = ((TaskDesActivity) activity).getPoint_task();
        Log.i("taskInfo", mLocationBeans.size() + "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_task_info, null);
        Log.i("taskInfo", "onCreateView");
        mListView = mView.findViewById(R.id.self_listView);
        Bundle arguments = getArguments();
        // getInt yields 0 when "state" is absent, so missing state falls into the toast branch.
        final int state = arguments.getInt("state");
        task_compound_id = arguments.getString("task_compound_id");
        mAdapter = new TaskInfoAdapter(mLocationBeans,getContext());
        mListView.setAdapter(mAdapter);
        // Registers this fragment's root view as the pager's object for position 0.
        vp.setObjectForPosition(mView,0);
        // For example, state 1 makes taps open the plan list, while state 0 only shows the hint
        // toast.
        if (state!=0){

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // TextUtils.isEmpty also treats null as empty, so entries without a
                        // display name ignore taps.
                        if (TextUtils.isEmpty(mLocationBeans.get(position).getDisplay_name())) {
                        } else {
                            Log.i("----",mLocationBeans.get(position).toString());
                                // Sends the tapped entry's display name as "address", its ids and
                                // status, plus the task_compound_id read from the arguments.
                                Intent intent = new Intent(getContext(), PlanListActivity.class);
                                intent.putExtra("address",mLocationBeans.get(position).getDisplay_name());
                                intent.putExtra("task_display_id",mLocationBeans.get(position).getTask_display_id());
                                intent.putExtra("display_id",mLocationBeans.get(position).getDisplay_id());
                                intent.putExtra("task_compound_id",task_compound_id);
                                intent.putExtra("status",mLocationBeans.get(position).getStatus());
                            getActivity().startActivity(intent);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if (state ==0){
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The message comes from the R.string.tishi resource, whatever the tapped
                    // position.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.tishi),Toast.LENGTH_SHORT).show();
                }
            });
        }
        return mView;
    }

    /**
     * This hook and onStart only call through and log.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("taskInfo", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("taskInfo", "onStart");
    }
}
