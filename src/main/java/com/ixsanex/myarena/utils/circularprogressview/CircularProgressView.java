/*
 * Draws a 270-degree arc in the theme's accent colour, with its start angle taken from the uptime
 * clock so that it makes one full turn every TURN_MILLIS. onMeasure asks for a 48 dp square, and
 * onDraw sizes the stroke and circle from the current width and height.
 */
package com.ixsanex.myarena.utils.circularprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An arc that turns once a second. Each frame asks for the next one only from onDraw, so the
 * animation stops by itself while the view is hidden or detached.
 */
public class CircularProgressView extends View {
    private static final int TURN_MILLIS = 1000;
    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // Falls back to grey when the theme does not define colorAccent.
        boolean hasAccent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        mPaint.setColor(hasAccent ? value.data : Color.GRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2.0 this is 96 px; resolveSize lets an exact or smaller parent size win.
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the radius leaves half a stroke free so
        // the stroke stays inside the view: a 96 px view gives stroke 9.6 and radius 43.2.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float radius = (Math.min(getWidth(), getHeight()) - stroke) / 2f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        mPaint.setStrokeWidth(stroke);
        mBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Example: an uptime of 12250 ms gives 250 % 1000 = 250, so the arc starts at 90 degrees.
        float start = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS;
        canvas.drawArc(mBounds, start, 270, false, mPaint);
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
