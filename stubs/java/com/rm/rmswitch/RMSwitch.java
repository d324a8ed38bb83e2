// Stand-in for the RMSwitch library (not served on Maven Central): a two-state switch view drawn
// as a rounded track with a round thumb; a tap toggles it and observers hear every state change.
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends View {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    public static final int TRACK_ON = 0xFF43A047;   // green
    public static final int TRACK_OFF = 0xFFBDBDBD;  // grey
    public static final int THUMB_ON = 0xFFFFFFFF;   // white
    public static final int THUMB_OFF = 0xFF616161;  // dark grey

    private final List<RMSwitchObserver> observers = new ArrayList<RMSwitchObserver>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;

    public RMSwitch(Context context) {
        this(context, null);
    }

    /**
     * The library's custom XML attributes, such as its checked state and colours, are not read
     * here: the switch always starts unchecked and uses the fixed colours above.
     */
    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /** Changes the state and tells every observer; setting the current state again does nothing. */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        for (RMSwitchObserver observer : new ArrayList<RMSwitchObserver>(observers)) {
            observer.onCheckStateChange(this, checked);
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        track.set(left, top + h / 4f, left + w, top + h * 3f / 4f);
        paint.setColor(checked ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(track, h / 4f, h / 4f, paint);
        float cx = checked ? left + w - radius : left + radius;
        paint.setColor(checked ? THUMB_ON : THUMB_OFF);
        canvas.drawCircle(cx, top + radius, radius, paint);
    }
}
