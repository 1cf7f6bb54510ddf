/*
 * Lays its children out from a base map size, a scale and coordinate bounds, and handles touch
 * itself: dispatchTouchEvent feeds every event to the pinch detector, to its own drag tracker and
 * to a touch-up detector before normal dispatch. A pinch changes mScale through zoomTo, which lays
 * the children out again and rescrolls so the focus point stays still; a drag moves the scroll.
 * Every scroll goes through the overridden scrollTo, which clamps it to the scaled map. Until
 * setSize gives a positive base size, the fit factor is 0 and the map has no size.
 */
package com.ixsanex.myarena.utils.floorview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ScaleGestureDetectorCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixsanex.myarena.utils.floorview.geom.FloatMathHelper;
import com.ixsanex.myarena.utils.floorview.view.TouchUpGestureDetector;
import com.ixsanex.myarena.utils.floorview.widgets.ZoomPanListener;

import java.util.ArrayList;

/**
 * Floor map that pans with a drag and zooms with a pinch. Children without marker parameters (the
 * floor image) fill the map; markers sit at coordinates relative to defineBounds and scale with
 * the map. The drawn factor is the scale, but never less than the factor that fits the whole map
 * into the view, so a scale of 0 means fully zoomed out.
 */
public class TileView extends ViewGroup {
    /**
     * Upper bound on the drawn factor during a pinch, so a pinch never shows the map larger than
     * its base size.
     */
    private static final float MAX_SCALE = 1f;

    private final ArrayList<ZoomPanListener> mZoomPanListeners = new ArrayList<ZoomPanListener>();
    /**
     * getFrame reuses this for every child, so a returned frame is only valid until the next
     * getFrame call.
     */
    private final Rect mFrame = new Rect();
    private final ScaleGestureDetector mScaleDetector;
    private final TouchUpGestureDetector mTouchUpDetector;
    private final int mTouchSlop;

    /**
     * Map size in pixels at factor 1, as given to setSize.
     */
    private int mBaseWidth, mBaseHeight;
    private float mScale;
    /**
     * Coordinate range that maps onto the map's width and height; the defaults 0..1 make marker
     * coordinates fractions of the map.
     */
    private double mLeft, mTop, mRight = 1, mBottom = 1;
    /**
     * Default anchor offsets as fractions of a marker's size; -0.5 centres a marker on its point.
     */
    private float mAnchorX = -0.5f, mAnchorY = -0.5f;

    /**
     * Set once a single-finger move passes the touch slop; while it is set, onInterceptTouchEvent
     * takes events away from markers.
     */
    private boolean mDragging;
    /**
     * Down position for the slop test and last consumed position for pan deltas, both as the
     * average of the fingers that are down.
     */
    private float mDownX, mDownY, mLastX, mLastY;

    public TileView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Stops a scrolling parent from taking over once the pinch starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (ZoomPanListener listener : mZoomPanListeners) {
                    listener.onZoomBegin(mScale, ZoomPanListener.Origination.PINCH);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float fit = getFitFactor(getWidth(), getHeight());
                float factor = getFactor(getWidth(), getHeight()) * detector.getScaleFactor();
                // The new factor is kept between the fit factor and MAX_SCALE. Landing on the fit
                // stores scale 0, so the map stays fitted if the view resizes later. Example: fit
                // 0.5, factor 0.6 and a pinch of 0.8 give 0.48, which is clamped to 0.5 and stored
                // as 0.
                factor = Math.max(fit, Math.min(MAX_SCALE, factor));
                zoomTo(factor > fit ? factor : 0, detector.getFocusX(), detector.getFocusY());
                for (ZoomPanListener listener : mZoomPanListeners) {
                    listener.onZoomUpdate(mScale, ZoomPanListener.Origination.PINCH);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                for (ZoomPanListener listener : mZoomPanListeners) {
                    listener.onZoomEnd(mScale, ZoomPanListener.Origination.PINCH);
                }
            }
        });
        // A double tap followed by a drag would otherwise zoom and pan at the same time.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(mScaleDetector, false);
        mTouchUpDetector = new TouchUpGestureDetector(new TouchUpGestureDetector.OnTouchUpListener() {
            @Override
            public boolean onTouchUp(MotionEvent ev) {
                endDrag();
                return true;
            }
        });
    }

    public void setSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
        requestLayout();
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        // Zooms about the view centre. Unlike a pinch, this does not clamp, though a scale below
        // the fit factor still draws at the fit.
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void setInitialValue() {
        // Resets to fully fitted and lays out at once, without waiting for a layout pass. It then
        // scrolls to the top-left corner, which the clamp centres when the map is smaller than the
        // view.
        mScale = 0;
        layoutChildren();
        scrollTo(0, 0);
    }

    public void defineBounds(double left, double top, double right, double bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        // Marker coordinates are read against these bounds, so the layout pass moves existing
        // markers to match.
        requestLayout();
    }

    public void setMarkerAnchorPoints(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
    }

    public View addMarker(View view, int width, int height, double x, double y, Float anchorX, Float anchorY) {
        // Null anchors take the defaults in force at the time of adding; later
        // setMarkerAnchorPoints calls do not move markers already added.
        addView(view, new MarkerLayoutParams(width, height, x, y,
                anchorX != null ? anchorX : mAnchorX, anchorY != null ? anchorY : mAnchorY));
        return view;
    }

    public void removeMarker(View view) {
        removeView(view);
    }

    public void scrollToAndCenter(double x, double y) {
        float factor = getFactor(getWidth(), getHeight());
        // Converts map coordinates to pixels at the current factor and subtracts half the view so
        // the point lands in the middle; scrollTo then clamps at the map edges.
        scrollTo(toPixel(x, mLeft, mRight, FloatMathHelper.scale(mBaseWidth, factor)) - getWidth() / 2,
                toPixel(y, mTop, mBottom, FloatMathHelper.scale(mBaseHeight, factor)) - getHeight() / 2);
    }

    /**
     * Centres the view on the marker, after any framing already posted (the first map load frames
     * the map). Before the first layout the screen size stands in for the view size.
     */
    public void moveToMarker(final View marker, boolean animate, final int screenHeight, final int screenWidth, boolean isFirst) {
        // Posting runs this after runnables already queued, and the check below drops markers
        // removed in the meantime.
        post(new Runnable() {
            @Override
            public void run() {
                if (marker == null || marker.getParent() != TileView.this) {
                    return;
                }
                // Before layout the view reports 0 width, so the screen size given by the caller
                // is used for the factor and for centring.
                int width = getWidth() > 0 ? getWidth() : screenWidth;
                int height = getWidth() > 0 ? getHeight() : screenHeight;
                // getFrame returns the shared mFrame, which is read here before any other getFrame
                // call.
                Rect frame = getFrame(marker, getFactor(width, height));
                scrollTo(frame.centerX() - width / 2, frame.centerY() - height / 2);
            }
        });
    }

    public void addZoomPanListener(ZoomPanListener listener) {
        mZoomPanListeners.add(listener);
    }

    /**
     * Ends a drag in progress so listeners get onPanEnd while the map is paused.
     */
    public void pause() {
        endDrag();
    }

    public void resume() {
        // Nothing to restart: the map runs no timers or threads.
    }

    public void destroy() {
        // Removes the floor image and the markers alike, since both are children.
        removeAllViews();
        mZoomPanListeners.clear();
    }

    /**
     * Keeps the scroll inside the map. A map narrower or shorter than the view is centred in it.
     */
    @Override
    public void scrollTo(int x, int y) {
        float factor = getFactor(getWidth(), getHeight());
        super.scrollTo(clamp(x, FloatMathHelper.scale(mBaseWidth, factor), getWidth()),
                clamp(y, FloatMathHelper.scale(mBaseHeight, factor), getHeight()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detectors here before any child sees it, so pinches and drags
        // are tracked even when a marker ends up handling the touch.
        mScaleDetector.onTouchEvent(ev);
        trackDrag(ev);
        // Runs after trackDrag has applied the event; its listener ends any drag in progress.
        mTouchUpDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Markers keep taps until a drag passes the touch slop or a second finger comes down.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragging || ev.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Claims every event that reaches it so the rest of the gesture keeps arriving; the actual
        // work happens in dispatchTouchEvent.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers; children are measured in layoutChildren, not
        // here.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps the same part of the map in the middle when the container is resized.
        if (oldw > 0 && oldh > 0) {
            // Example: shrinking from 1000 to 800 px wide scrolls right by 100, half of the lost
            // width.
            scrollBy((oldw - w) / 2, (oldh - h) / 2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores the given bounds, because children are placed in map pixels and shown through
        // scrolling.
        layoutChildren();
    }

    private void layoutChildren() {
        float factor = getFactor(getWidth(), getHeight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            Rect frame = getFrame(child, factor);
            // Children are measured to exactly their frame, so markers grow and shrink with the
            // map.
            child.measure(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.EXACTLY));
            child.layout(frame.left, frame.top, frame.right, frame.bottom);
        }
        // Clamps the current scroll again, because the map size may have changed with the factor.
        scrollTo(getScrollX(), getScrollY());
        invalidate();
    }

    private Rect getFrame(View child, float factor) {
        int mapWidth = FloatMathHelper.scale(mBaseWidth, factor);
        int mapHeight = FloatMathHelper.scale(mBaseHeight, factor);
        if (!(child.getLayoutParams() instanceof MarkerLayoutParams)) {
            // Children without marker parameters, such as the floor image, cover the whole scaled
            // map.
            mFrame.set(0, 0, mapWidth, mapHeight);
            return mFrame;
        }
        MarkerLayoutParams params = (MarkerLayoutParams) child.getLayoutParams();
        // A marker's size scales with the factor, and the anchor shifts its frame from the point
        // by a fraction of that size. Example: a 40 px marker at factor 0.5 is 20 px wide, and
        // anchor -0.5 moves its left edge 10 px left of the point.
        int width = FloatMathHelper.scale(params.width, factor);
        int height = FloatMathHelper.scale(params.height, factor);
        int left = toPixel(params.x, mLeft, mRight, mapWidth) + Math.round(params.anchorX * width);
        int top = toPixel(params.y, mTop, mBottom, mapHeight) + Math.round(params.anchorY * height);
        mFrame.set(left, top, left + width, top + height);
        return mFrame;
    }

    /**
     * Sets the scale and keeps the map point under the focus in place.
     */
    private void zoomTo(float scale, float focusX, float focusY) {
        float oldFactor = getFactor(getWidth(), getHeight());
        // Map point under the focus, in pixels at the old factor.
        float x = getScrollX() + focusX;
        float y = getScrollY() + focusY;
        mScale = scale;
        // Ratio of new to old factor. Scaling the focused point by it and subtracting the focus
        // keeps that point under the fingers. Example: point 400 at factor 0.5 going to 1.0
        // becomes 800, so the scroll becomes 800 minus focusX.
        float ratio = oldFactor > 0 ? getFactor(getWidth(), getHeight()) / oldFactor : 1;
        layoutChildren();
        scrollTo(Math.round(x * ratio - focusX), Math.round(y * ratio - focusY));
    }

    private void trackDrag(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The focus of the fingers that stay down, so adding or lifting a finger does not jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                sumX += ev.getX(i);
                sumY += ev.getY(i);
                count++;
            }
        }
        // On ACTION_POINTER_UP at least two pointers are down, so after skipping one the count is
        // still at least 1.
        float x = sumX / count;
        float y = sumY / count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting both positions on each finger change restarts the slop test and keeps
                // the pan delta from jumping.
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with several fingers, or during a pinch, never pan; the scale gesture owns
                // them.
                if (ev.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
                    break;
                }
                if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    // Deltas start at the point where the slop is crossed, so the slop distance
                    // itself is not scrolled.
                    mLastX = x;
                    mLastY = y;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    for (ZoomPanListener listener : mZoomPanListeners) {
                        listener.onPanBegin(getScrollX(), getScrollY(), ZoomPanListener.Origination.DRAG);
                    }
                }
                if (mDragging) {
                    // Only whole pixels are consumed, so slow drags still add up.
                    int dx = (int) (mLastX - x);
                    int dy = (int) (mLastY - y);
                    // Example: moving by 0.6 px twice gives deltas 0 and then 1, since mLastX only
                    // moves by the pixels actually consumed.
                    mLastX -= dx;
                    mLastY -= dy;
                    scrollBy(dx, dy);
                    for (ZoomPanListener listener : mZoomPanListeners) {
                        listener.onPanUpdate(getScrollX(), getScrollY(), ZoomPanListener.Origination.DRAG);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag just as a lift does.
                endDrag();
                break;
        }
    }

    private void endDrag() {
        // Clears the flag so markers get taps again, and listeners hear the end of a pan only
        // once.
        if (mDragging) {
            mDragging = false;
            for (ZoomPanListener listener : mZoomPanListeners) {
                listener.onPanEnd(getScrollX(), getScrollY(), ZoomPanListener.Origination.DRAG);
            }
        }
    }

    private float getFitFactor(int width, int height) {
        if (mBaseWidth <= 0 || mBaseHeight <= 0) {
            // With no base size there is nothing to fit, so the drawn factor falls back to mScale.
            return 0;
        }
        // Example: a 1080 by 1920 view and a 2160 by 2000 map give min(0.5, 0.96) = 0.5.
        return Math.min(width / (float) mBaseWidth, height / (float) mBaseHeight);
    }

    private float getFactor(int width, int height) {
        // The map never draws below the fit, which is why a scale of 0 shows the whole map.
        return Math.max(mScale, getFitFactor(width, height));
    }

    private static int toPixel(double value, double min, double max, int size) {
        // Linear map from [min, max] onto [0, size]: with bounds 0..1 and size 800, a value of
        // 0.25 gives 200.
        return (int) Math.round((value - min) / (max - min) * size);
    }

    private static int clamp(int scroll, int content, int view) {
        if (content < view) {
            // A negative scroll centres a smaller map: content of 600 in a 1000 px view gives
            // -200, a 200 px margin on each side.
            return (content - view) / 2;
        }
        // Otherwise the scroll stays between 0 and the amount the map overflows the view.
        return Math.max(0, Math.min(scroll, content - view));
    }

    /**
     * A marker's size at scale 1 (in width and height), its position and its anchor.
     */
    private static class MarkerLayoutParams extends LayoutParams {
        /**
         * Position in the units set by defineBounds, and anchor offsets as fractions of the
         * marker's size.
         */
        final double x, y;
        final float anchorX, anchorY;

        MarkerLayoutParams(int width, int height, double x, double y, float anchorX, float anchorY) {
            // The base width and height go in the standard layout fields and are scaled on each
            // layout.
            super(width, height);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
