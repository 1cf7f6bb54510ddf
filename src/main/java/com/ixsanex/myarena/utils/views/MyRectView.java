/*
 * A view that paints a red rectangle from its origin to the width and height given at
 * construction.
 */
package com.ixsanex.myarena.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class MyRectView extends View {
    int Width, Height;
    Paint paint = new Paint();
    public MyRectView(Context context, int width, int height) {
        super(context);
        Width = width;
        Height = height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);

        // The Paint keeps its default FILL style, so the rectangle is filled and the stroke width
        // set above has no visible effect.
        canvas.drawRect(0, 0,Width, Height, paint);
    }
}
