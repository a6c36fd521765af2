/*
 * Draws the image through an image matrix. fitImage scales and centres it whenever the drawable or
 * the view size changes, and resets the zoom. A pinch multiplies that fit by a zoom kept in mScale
 * between 1 and 4, and one-finger moves pan only while zoomed in. After each pinch or pan,
 * fixTranslation moves the image so that on each axis it is either centred or covers the view. A
 * confirmed single tap goes to the optional listener, and the parent is told not to take touches
 * while zoomed or multi-touch.
 */
package tv.belrovo.neo.advertisingassistant.view.custom_view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom (1x to 4x), drag to pan when zoomed, and a single-tap callback.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Holds the fit and the zoom together; mScale is only the zoom on top of the fit, so 1 means
     * fitted.
     */
    private Matrix mMatrix;
    private float mScale = MIN_SCALE;
    private float mLastX;
    private float mLastY;
    /**
     * Pointer count of the previous event. A move right after a finger lands or lifts has a jumped
     * position, and this lets that move be skipped for panning.
     */
    private int mLastPointerCount;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private SpecialOnClickListener mSpecialOnClickListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the zoom. At 3.5 with a factor of 1.5, 5.25 is cut to 4, so the matrix
                // scales by 4/3.5 ≈ 1.14 around the fingers' focus.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = newScale / mScale;
                mScale = newScale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSpecialOnClickListener != null) {
                    mSpecialOnClickListener.onSpecialClick(TouchImageView.this);
                }
                return true;
            }
        });
        // setImageDrawable can run inside the ImageView constructor before mMatrix exists, which
        // is why fitImage checks mMatrix for null. With no size yet it returns, and onSizeChanged
        // fits later.
        fitImage();
    }

    public void setSpecialOnClickListener(SpecialOnClickListener listener) {
        mSpecialOnClickListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see each event before the pan logic, so isInProgress below already
        // reflects this event.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with the same finger count as the last event, while zoomed, and not
                // during a pinch. The last position is updated either way, so the next move starts
                // from here.
                if (pointerCount == mLastPointerCount && mScale > MIN_SCALE && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fixTranslation();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        mLastPointerCount = pointerCount;
        if (getParent() != null) {
            // While zoomed, or with two fingers, a parent such as a pager must not take over the
            // gesture; at 1x with one finger it may.
            getParent().requestDisallowInterceptTouchEvent(mScale > MIN_SCALE || pointerCount > 1);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Fits the drawable inside the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        // Fit factor: a 400x200 image in a 1000x1000 view gives min(2.5, 5) = 2.5. It is drawn at
        // 1000x500 and moved down by (1000 - 500) / 2 = 250.
        float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        // The fitted state counts as zoom 1, so any earlier zoom is dropped.
        mScale = MIN_SCALE;
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        setImageMatrix(mMatrix);
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else keeps its edges outside the view.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's bounds through the current matrix to find where the image lies in
        // the view.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Narrower than the view: width 600 in a 1000-wide view with left at 100 gives dx = 200 -
        // 100 = 100, which centres it. Wider than the view: a gap at one edge is closed by moving
        // that edge to the view border.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    public interface SpecialOnClickListener {
        void onSpecialClick(View view);
    }
}
