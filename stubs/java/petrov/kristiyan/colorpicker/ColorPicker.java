// Stand-in for the ColorPicker library (not served on Maven Central): an AlertDialog with a grid
// of colour swatches and a Cancel button; a tap on a swatch reports its position and colour.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    static final int COLUMNS = 5;

    private final Activity activity;
    /**
     * With setColors never called, the dialog shows no swatches here, while the library falls back
     * to its own default palette.
     */
    private int[] colors = new int[0];
    private boolean round;
    private OnChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setColors(int... colors) {
        this.colors = colors == null ? new int[0] : colors.clone();
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        this.round = round;
        return this;
    }

    /** May be set after show(): it is read when a swatch or Cancel is tapped. */
    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the dialog; its view is a GridLayout whose i-th child is the swatch of colors[i]. */
    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (6 * density);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin * 3, margin * 2, margin * 3, 0);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Choose a colour")
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        for (int i = 0; i < colors.length; i++) {
            final int position = i;
            final int color = colors[i];
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            View view = new View(activity);
            view.setBackground(swatch);
            view.setContentDescription(String.format("#%08X", color));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap reports the colour at once and closes the dialog; the library's
                    // OnChooseColorListener reports only when its OK button is pressed, and this
                    // dialog has no such button.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onChooseColor(position, color);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(view, params);
        }
        dialog.show();
    }
}
