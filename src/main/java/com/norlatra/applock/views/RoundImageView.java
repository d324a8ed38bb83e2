/*
 * Draws its image clipped to a circle centred on the canvas, with a radius of half the canvas
 * height, before ImageView's normal drawing.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class RoundImageView extends ImageView{

    private String tag = RoundImageView.class.getSimpleName();


    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        Log.i(tag, "width: " + canvas.getWidth()/2);
        // The radius comes from the height alone. On a 100x60 canvas the circle sits at (50, 30)
        // with radius 30, so a wider view shows a centred circle and its sides are cut off.
        clipPath.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getHeight() / 2, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
