package com.norlatra.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norlatra.applock.theme.LockTheme;

import java.util.ArrayList;

/**
 * 3 x 3 pattern pad. Cells are numbered 0 to 8 row by row. Dragging through cells connects each
 * cell once, in order, and lifting the finger reports the connected cells to the listener.
 */
public class ConnectPatternView extends View {

    public interface ConnectPatternListener {
        void onPatternStart();

        void onPatternComplete(ArrayList<Integer> pattern);

        void onPatternCleared();

        void onPatternReset();

        void showPattern();

        void hidePattern();
    }

    private static final int ERROR_COLOR = Color.RED;
    private static final int CONFIRM_COLOR = Color.GREEN;
    private static final long RESET_DELAY_MS = 300;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Integer> cells = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConnectPatternListener listener;
    private int dotColor;
    private int lineColor;
    private float dotRadius;
    // 0 while unmarked, otherwise the colour the drawn pattern is shown in (error or confirm).
    private int markColor = 0;
    // Set when a pattern is completed; touches are ignored until the pad is cleared or reset, or
    // until a new touch on a pattern marked as an error.
    private boolean locked = false;
    private boolean dragging = false;
    private float touchX;
    private float touchY;

    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            clearState();
            if (listener != null) {
                listener.onPatternReset();
            }
        }
    };

    public ConnectPatternView(Context context) {
        super(context);
        init();
    }

    public ConnectPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnConnectPatternListener(ConnectPatternListener listener) {
        this.listener = listener;
    }

    /** Loads the look from the saved theme and clears any drawn pattern. */
    public void initPattern() {
        loadTheme();
        clearState();
    }

    /** Reads the theme again each time, so a theme changed since construction is picked up. */
    private void loadTheme() {
        LockTheme theme = LockTheme.load(getContext());
        float density = getResources().getDisplayMetrics().density;
        dotColor = theme.getDotColor();
        lineColor = theme.getLineColor();
        dotRadius = theme.getDotSize() * density;
        linePaint.setStrokeWidth(theme.getLineWidth() * density);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadTheme();
    }

    /** Shows the drawn pattern in red until it is cleared or reset. */
    public void showError() {
        mark(ERROR_COLOR);
    }

    /** Called on a correct entry: shows the drawn pattern in green as a confirmation. */
    public void showConfirmation() {
        mark(CONFIRM_COLOR);
    }

    private void mark(int color) {
        markColor = color;
        locked = true;
        dragging = false;
        invalidate();
    }

    /** Clears the pattern after a short delay, then calls onPatternReset. */
    public void resetPattern() {
        handler.removeCallbacks(resetTask);
        handler.postDelayed(resetTask, RESET_DELAY_MS);
    }

    /** Clears the pattern at once and calls onPatternCleared. */
    public void clearPattern() {
        clearState();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /** Clears the pattern and its marks, and drops a pending delayed reset. */
    private void clearState() {
        handler.removeCallbacks(resetTask);
        cells.clear();
        markColor = 0;
        locked = false;
        dragging = false;
        invalidate();
    }

    // Square cells of side min(width, height) / 3, with the grid centred in the view.
    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        return (getWidth() - 3 * cellSize()) / 2 + (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        return (getHeight() - 3 * cellSize()) / 2 + (cell / 3 + 0.5f) * cellSize();
    }

    /** Adds the cell within the hit radius of (x, y), if any and not yet connected. */
    private void hit(float x, float y) {
        float radius = cellSize() / 3;
        for (int cell = 0; cell < 9; cell++) {
            float dx = x - centerX(cell);
            float dy = y - centerY(cell);
            if (dx * dx + dy * dy <= radius * radius && !cells.contains(cell)) {
                cells.add(cell);
                if (cells.size() == 1 && listener != null) {
                    listener.onPatternStart();
                }
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Callers mark an error without resetting it, so a new touch starts over.
        if (markColor == ERROR_COLOR && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clearState();
        }
        if (locked || !isEnabled()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cells.clear();
                dragging = true;
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Fast drags batch points into the history; check those too so no cell is missed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                dragging = false;
                if (!cells.isEmpty()) {
                    // Lock before the callback, which may mark, reset or clear the pad right away.
                    locked = true;
                    if (listener != null) {
                        listener.onPatternComplete(new ArrayList<>(cells));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cells.clear();
                dragging = false;
                break;
            default:
                return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = markColor != 0 ? markColor : lineColor;

        // Lines between consecutive cells, then from the last cell to the finger while dragging.
        linePaint.setColor(activeColor);
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)),
                    centerX(cells.get(i)), centerY(cells.get(i)), linePaint);
        }
        if (dragging && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }

        // Dots on top of the lines; connected ones a bit larger, in the line (or mark) colour.
        for (int cell = 0; cell < 9; cell++) {
            boolean connected = cells.contains(cell);
            dotPaint.setColor(connected ? activeColor : dotColor);
            canvas.drawCircle(centerX(cell), centerY(cell),
                    connected ? dotRadius * 1.3f : dotRadius, dotPaint);
        }
    }
}
