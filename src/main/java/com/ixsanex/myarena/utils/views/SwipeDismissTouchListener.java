/*
 * Turns a horizontal drag on one view into swipe-to-dismiss. onTouch records the down point and
 * starts a VelocityTracker. On each move it decides whether the drag has become a horizontal
 * swipe, and from then on moves and fades the view with the finger. On release, finishSwipe either
 * animates the view out and calls the callback, or slides it back. Between events the methods
 * share only the down point, the swiping flag and the tracker, whose presence marks a gesture
 * running from down to up or cancel.
 */
package com.ixsanex.myarena.utils.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view sideways to dismiss it. A swipe past half the view's width, or a fast
 * fling, slides the view out and calls onDismiss; a shorter one slides it back. Touches that never
 * become a swipe are left to the view, so taps still click.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
    private static final long ANIMATION_MILLIS = 200;
    private static final int FLING_DP_PER_SECOND = 1000;

    private final View mView;
    private final Object mToken;
    private final OnDismissCallback mCallback;
    private final int mTouchSlop;
    /**
     * Fling threshold in pixels per second, e.g. 1000 dp/s on a density-2 screen gives 2000 px/s,
     * compared with getXVelocity computed over 1000 ms below.
     */
    private final float mFlingVelocity;

    private float mDownX, mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, Object token, OnDismissCallback callback) {
        mView = view;
        mToken = token;
        mCallback = callback;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        mFlingVelocity = FLING_DP_PER_SECOND * view.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Screen coordinates, because the view itself moves under the finger.
        float deltaX = ev.getRawX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mSwiping = false;
                mVelocityTracker = VelocityTracker.obtain();
                trackVelocity(ev);
                // Returning false leaves the down with the view, so it can still press and click
                // if no swipe follows.
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move with no tracker has no down seen by this listener, for example after the
                // gesture already ended, and is ignored.
                if (mVelocityTracker == null) {
                    return false;
                }
                trackVelocity(ev);
                // A swipe starts once the horizontal distance passes the touch slop and exceeds
                // the vertical distance, so vertical scrolls stay with the parent; with slop 16,
                // dx 20 and dy 5 start it, while dx 20 and dy 30 do not.
                if (!mSwiping && Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(ev.getRawY() - mDownY)) {
                    mSwiping = true;
                    // Keeps a parent such as a scrolling list from taking over the rest of the
                    // gesture.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);
                    // Clears the pressed state so the view does not click when the finger lifts.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // Alpha falls linearly with distance: dragging 150 px on a 300 px view gives
                    // 0.5, and at the full width or beyond it stays 0.
                    mView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mView.getWidth()));
                }
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    return false;
                }
                // Kept before the reset below, so the return value reports whether this listener
                // consumed the gesture.
                boolean swiped = mSwiping;
                if (swiped) {
                    trackVelocity(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    // A fling counts only in the drag's own direction: velocity and deltaX must
                    // share a sign, so flicking back toward the start does not dismiss.
                    boolean fling = Math.abs(velocity) > mFlingVelocity && velocity * deltaX > 0;
                    // A cancel never dismisses, even past half the width; the view slides back
                    // instead.
                    boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (Math.abs(deltaX) > mView.getWidth() / 2f || fling);
                    finishSwipe(dismiss, deltaX);
                }
                // Releasing and clearing the tracker on both up and cancel is what makes a later
                // move without a down get ignored.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mSwiping = false;
                return swiped;
        }
        return false;
    }

    private void trackVelocity(MotionEvent ev) {
        MotionEvent event = MotionEvent.obtain(ev);
        event.setLocation(ev.getRawX(), ev.getRawY());
        mVelocityTracker.addMovement(event);
        event.recycle();
    }

    private void finishSwipe(boolean dismiss, float deltaX) {
        if (!dismiss) {
            // Passing a null listener drops a dismiss listener left on the view's animator, so
            // sliding back never calls onDismiss.
            mView.animate().translationX(0).alpha(1).setDuration(ANIMATION_MILLIS).setListener(null);
            return;
        }
        // Slides a full width out in the direction of the drag while fading to transparent.
        mView.animate().translationX(deltaX > 0 ? mView.getWidth() : -mView.getWidth()).alpha(0)
                .setDuration(ANIMATION_MILLIS).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator is shared by later animations of the same view, so
                        // the listener is cleared here to keep the dismissal from firing again.
                        mView.animate().setListener(null);
                        mCallback.onDismiss(mView, mToken);
                        // Put back in place, so the view shows normally the next time it is made visible.
                        mView.setTranslationX(0);
                        mView.setAlpha(1);
                    }
                });
    }

    public interface OnDismissCallback {
        void onDismiss(View view, Object token);
    }
}
