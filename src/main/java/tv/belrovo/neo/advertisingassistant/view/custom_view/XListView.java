/*
 * Puts a pull header in a container at adapter position 0 and a load-more footer at the last
 * position. Dragging down while the first row is shown grows the header by the finger distance
 * over 1.8. Releasing past 60 dp calls onRefresh and holds the header at 60 dp until stopRefresh
 * folds it. Reaching the end while idle, or tapping the footer, calls onLoadMore once until
 * stopLoadMore. Both actions work only when enabled, and the footer stays hidden until
 * setPullLoadEnable(true).
 */
package tv.belrovo.neo.advertisingassistant.view.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (adapter position 0) and a load-more footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Drag resistance: a 180 px finger move opens the header by 100 px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    private TextView mHeaderView;
    private TextView mFooterView;
    /**
     * Release threshold, and the height held while refreshing, in pixels. mHeaderHeight is the
     * current header height, kept as a float so small drags add up.
     */
    private int mRefreshHeight;
    private float mHeaderHeight;
    /**
     * -1 means no gesture is under way, so the first event seen sets the start point.
     */
    private float mLastY = -1;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;

    private IXListViewListener mListViewListener;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        mRefreshHeight = (int) (60 * density);
        int padding = (int) (12 * density);

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.DKGRAY);
        mHeaderView.setText("下拉刷新");
        // The header is added at height 0 and not selectable, so it takes no space until dragged.
        addHeaderView(wrap(mHeaderView, 0), null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextColor(Color.DKGRAY);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setText("加载更多");
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer is not selectable as a list item; taps reach its own click listener instead.
        addFooterView(wrap(mFooterView, LinearLayout.LayoutParams.WRAP_CONTENT), null, false);
        // Hidden until pull-load is enabled.
        setFooterShown(false);

        // The list listens to its own scrolling. Calling setOnScrollListener again elsewhere would
        // replace this listener and stop the load at the end.
        setOnScrollListener(this);
    }

    /**
     * A list row is measured at its own height unless that height is above 0, so the header and
     * footer sit in a container that shrinks to nothing when their height is 0.
     */
    private static LinearLayout wrap(View view, int height) {
        LinearLayout container = new LinearLayout(view.getContext());
        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return container;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        setFooterShown(enable);
    }

    public void stopRefresh() {
        // Acts only while refreshing: resets the label and folds the header to 0.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderView.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        // Clears the loading flag so the next scroll to the end, or a tap, can load again. Without
        // this call no further load starts.
        mLoading = false;
        mFooterView.setText("加载更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the down event never reached here, mLastY is still -1, so the first event seen starts
        // the gesture.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulls only at the top. Once the header is open, upward moves (negative delta)
                // shrink it again, down to 0.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (deltaY > 0 || mHeaderHeight > 0)) {
                    // From a closed header, a 200 px move gives 200 / 1.8 ≈ 111 px; at density 1
                    // that passes the 60 px threshold.
                    setHeaderHeight(mHeaderHeight + deltaY / OFFSET_RATIO);
                    if (!mRefreshing) {
                        mHeaderView.setText(mHeaderHeight > mRefreshHeight ? "松开刷新" : "下拉刷新");
                    }
                    // Keeps the list on the first row, so the drag opens the header instead of
                    // scrolling the list.
                    setSelection(0);
                }
                break;
            default:
                // Any other action value, including up and cancel, ends the gesture. A release
                // past the threshold starts a single refresh.
                mLastY = -1;
                if (mEnablePullRefresh && !mRefreshing && mHeaderHeight > mRefreshHeight) {
                    mRefreshing = true;
                    mHeaderView.setText("正在刷新...");
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                }
                // The header is held at threshold height while refreshing, otherwise folded.
                setHeaderHeight(mRefreshing ? mRefreshHeight : 0);
                break;
        }
        // Passes the event on, so normal scrolling and item clicks still work.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer, so the last position is the footer: loading
        // starts when the footer is visible and scrolling has stopped.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        // Allows one load at a time, and none while pull-load is disabled.
        if (!mEnablePullLoad || mLoading) {
            return;
        }
        mLoading = true;
        mFooterView.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderHeight(float height) {
        mHeaderHeight = Math.max(0, height);
        // The header's params are the LinearLayout params given in wrap, which is why this cast
        // holds.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
        lp.height = (int) mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
    }

    private void setFooterShown(boolean shown) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterView.getLayoutParams();
        // Height 0 and GONE together fold the container, and turning off clicks stops a hidden
        // footer from starting a load.
        lp.height = shown ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
        mFooterView.setLayoutParams(lp);
        mFooterView.setVisibility(shown ? VISIBLE : GONE);
        mFooterView.setClickable(shown);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
