/*
 * Lists the display points of a task detail; each row shows the point's name and an icon for its
 * status. Rows are recycled through a ViewHolder kept in the view tag. freshenData replaces the
 * contents of the list given to the constructor and redraws.
 */
package tv.belrovo.neo.advertisingassistant.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.TaskDetail;

public class TaskInfoAdapter  extends BaseAdapter {

    private List<TaskDetail.PointTaskInfoBean> mLocationBeans;
    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public TaskInfoAdapter(List<TaskDetail.PointTaskInfoBean> mLocationBeans, Context mContext) {
        this.mLocationBeans = mLocationBeans;
        this.mContext = mContext;
        this.mLayoutInflater= LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return mLocationBeans !=null ? mLocationBeans.size():0;
    }

    @Override
    public Object getItem(int i) {
        return mLocationBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder ;
        // A row is inflated only when there is none to recycle; inflating against the parent with
        // attachToRoot false keeps the layout's own size parameters.
        if(view==null){
            view=mLayoutInflater.inflate(R.layout.list_item,viewGroup,false);
            mHolder=new ViewHolder();
            mHolder.name= view.findViewById(R.id.location_name);
            mHolder.state= view.findViewById(R.id.location_state);
            view.setTag(mHolder);
        }else{
            mHolder= (ViewHolder) view.getTag();
        }
        TaskDetail.PointTaskInfoBean pointLocationBean = mLocationBeans.get(i);
        mHolder.name.setText(pointLocationBean.getDisplay_name());
        //地点状态
        int state = pointLocationBean.getStatus();
        // Status 0 clears the icon explicitly because a recycled row may still show the previous
        // point's icon; 1, 2 and 3 each get their own mipmap, and any other value leaves the icon
        // as it was.
        if (state==0){
            mHolder.state.setImageDrawable(null);
        }else if(state==1){
            mHolder.state.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.wc));
        }else if (state==2){
            mHolder.state.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sb));
        }else if (state==3){
            mHolder.state.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.cp));
        }
        return view;
    }

    /**
     * Copies into the existing list instead of swapping references, so the caller's list passed to
     * the constructor changes too; a null argument leaves the rows as they are.
     */
    public void freshenData(List<TaskDetail.PointTaskInfoBean> datas) {
        if (datas != null) {
            mLocationBeans.clear();
            for (int i = 0; i < datas.size(); i++) {
                mLocationBeans.add(datas.get(i));
            }
            this.notifyDataSetChanged();
        }
    }


    static class ViewHolder{
        private TextView name;
        private ImageView state;
    }
}
