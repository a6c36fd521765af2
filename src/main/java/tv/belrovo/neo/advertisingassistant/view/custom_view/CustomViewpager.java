/*
 * Sizes the pager to the height of one chosen page. Callers register page views by position with
 * setObjectForPosition, then call resetHeight with the shown position. resetHeight stores that
 * position and requests layout, so onMeasure measures the registered view and fixes the pager to
 * its height. A position with no registered view falls back to the normal ViewPager measure.
 */
package tv.belrovo.neo.advertisingassistant.view.custom_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that takes the height of the page registered for the current position.
 */
public class CustomViewpager extends ViewPager {

    /**
     * Views are kept by position until replaced; registering the same position again overwrites
     * the earlier view.
     */
    private HashMap<Integer, View> mChildrenViews = new HashMap<>();
    private int mCurrent;

    public CustomViewpager(Context context) {
        super(context);
    }

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        mChildrenViews.put(position, view);
    }

    public void resetHeight(int position) {
        mCurrent = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = mChildrenViews.get(mCurrent);
        if (child != null) {
            // A height of 0 with UNSPECIFIED lets the page report its full content height instead
            // of a height limited by the pager.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
