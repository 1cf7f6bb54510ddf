package com.ixsanex.myarena.utils.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that starts collapsed and slides open to its content height. isExpanded reports
 * the target state straight away, while the height animates.
 */
public class ExpandableRelativeLayout extends RelativeLayout {
    private static final long DURATION = 300;

    private boolean mExpanded;
    /**
     * Share of the content height that is shown, from 0 (collapsed) to 1 (expanded).
     */
    private float mFraction;
    private ValueAnimator mAnimator;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void collapse() {
        mExpanded = false;
        animateTo(0f);
    }

    private void expand() {
        mExpanded = true;
        animateTo(1f);
    }

    private void animateTo(float fraction) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setVisibility(VISIBLE);
        mAnimator = ValueAnimator.ofFloat(mFraction, fraction);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when a toggle cancels the animation half way; only a full collapse hides.
                if (mFraction == 0) {
                    setVisibility(GONE);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * mFraction));
    }
}
