/*
 * Measures the video box given by setSizeW and setSizeH to fit the space the parent allows,
 * keeping that box's ratio. Each setter requests layout so the new size takes effect. Until both
 * sizes are above zero it measures as a plain VideoView.
 */
package tv.belrovo.neo.advertisingassistant.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that keeps the video's aspect ratio inside the space it is given.
 */
public class PlayView extends VideoView {

    private int mSizeW;
    private int mSizeH;

    public PlayView(Context context) {
        super(context);
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSizeH(int sizeH) {
        mSizeH = sizeH;
        requestLayout();
    }

    public void setSizeW(int sizeW) {
        mSizeW = sizeW;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSizeW > 0 && mSizeH > 0) {
            // getDefaultSize returns the requested size for an UNSPECIFIED spec and the spec's
            // size for AT_MOST or EXACTLY.
            int width = getDefaultSize(mSizeW, widthMeasureSpec);
            int height = getDefaultSize(mSizeH, heightMeasureSpec);
            // Compares the two ratios by cross-multiplying, with no division. For example, a
            // 1920x1080 video in 1000x1000 gives 1920*1000 > 1000*1080, so height becomes
            // 1000*1080/1920 = 562 and width stays 1000.
            if (mSizeW * height > width * mSizeH) {
                height = width * mSizeH / mSizeW;
            } else {
                width = height * mSizeW / mSizeH;
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
