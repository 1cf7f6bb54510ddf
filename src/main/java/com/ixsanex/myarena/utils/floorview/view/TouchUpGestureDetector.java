/*
 * Forwards only ACTION_UP, the lift of the last finger, to the listener given at construction and
 * returns the listener's result. Every other action, or an up with no listener, returns true.
 */
package com.ixsanex.myarena.utils.floorview.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

public class TouchUpGestureDetector {

    private OnTouchUpListener mOnTouchUpListener;

    public TouchUpGestureDetector(OnTouchUpListener onTouchUpListener) {
        mOnTouchUpListener = onTouchUpListener;
    }

    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent ev) {
        // The masked action drops the pointer index, so multi-touch events still match ACTION_UP.
        int action = ev.getActionMasked();

        boolean rv = true;

        switch (action) {
            case MotionEvent.ACTION_UP:
                if (mOnTouchUpListener != null) {
                    rv = mOnTouchUpListener.onTouchUp(ev);
                }
                break;
        }

        return rv;
    }

    public static interface OnTouchUpListener {
        public boolean onTouchUp(MotionEvent ev);
    }
}
