/*
 * Renders failure reasons as centered text rows, drawing the row at the chosen position white on
 * blue and every other row black on white. The selection starts at -1, so nothing is highlighted
 * at first, and setSelection does not refresh the list, so the caller must notify the adapter
 * before a new selection shows.
 */
package tv.belrovo.neo.advertisingassistant.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.ErrorReasonBean;
import tv.belrovo.neo.advertisingassistant.util.Utils;

/**
 * 失败原因列表，选中的一项高亮
 */
public class FailReasonAdapter extends BaseAdapter {

    private Context mContext;
    private List<ErrorReasonBean.DataBean> mReasons;
    private int mSelection = -1;

    public FailReasonAdapter(Context context, List<ErrorReasonBean.DataBean> reasons) {
        mContext = context;
        mReasons = reasons;
    }

    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView are only called for positions below this
        // count.
        return mReasons != null ? mReasons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mReasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as a TextView and keeps its padding and gravity, so only the
        // text and colors are reset below.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            int padding = Utils.dip2px(mContext, 10);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
        }
        boolean selected = position == mSelection;
        textView.setText(mReasons.get(position).getValue());
        textView.setTextColor(mContext.getResources().getColor(selected ? R.color.white : R.color.black));
        textView.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.bg_blue : R.color.white));
        return textView;
    }
}
