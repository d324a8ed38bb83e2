/*
 * Clips its image to a rounded rectangle with a corner radius of 20, inset from every edge, before
 * ImageView draws.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

public class RoundedRectImageView extends ImageView {

    public RoundedRectImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Path clipPath = new Path();
        int cornerRadius = 20;
        // Integer division gives an inset of 10. A 200x100 view is clipped to the rectangle from
        // (10, 10) to (190, 90).
        float w = cornerRadius/2;
        int width = getWidth();
        int height = getHeight();
        clipPath.addRoundRect(new RectF(w, w, width-w, height-w), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
