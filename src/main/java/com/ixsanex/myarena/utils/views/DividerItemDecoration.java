/*
 * Reserves mSize pixels after every row in getItemOffsets and paints the divider inside that strip
 * in onDraw, so both methods must use the same size and orientation.
 */
package com.ixsanex.myarena.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (or a 1 px grey line) after each row, below it for a vertical
 * list and to its right for a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final int mOrientation;
    private final int mSize;
    private final Rect mBounds = new Rect();

    public DividerItemDecoration(Context context, int orientation) {
        // Reads android:listDivider from the context's theme and recycles the TypedArray once the
        // drawable is taken.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = a.getDrawable(0);
        a.recycle();
        mDivider = divider != null ? divider : new ColorDrawable(Color.LTGRAY);
        mOrientation = orientation;
        // A divider with no intrinsic size, such as a ColorDrawable reporting -1, still gets 1 px.
        mSize = Math.max(1, orientation == LinearLayoutManager.VERTICAL
                ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // The offset goes after every child, the last row included.
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Adding the translation keeps the divider moving with its row during item
                // animations.
                int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                // Spans the list's width inside its padding and fills the bottom mSize pixels of
                // the decorated bounds, which is the strip reserved in getItemOffsets.
                mDivider.setBounds(parent.getPaddingLeft(), bottom - mSize,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = mBounds.right + Math.round(child.getTranslationX());
                // The horizontal case mirrors this: the divider fills the rightmost mSize pixels
                // and spans the height inside the padding.
                mDivider.setBounds(right - mSize, parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
