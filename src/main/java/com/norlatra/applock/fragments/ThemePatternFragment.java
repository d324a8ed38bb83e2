/*
 * Edits the look of the lock pattern, namely background, dot colour, line colour, dot size and
 * line width, and shows a small preview of each. The theme is loaded from LockTheme when the view
 * is created and kept in the theme field, and each bind step reads it to fill the texts, colour
 * swatches and seek bars. Changes from the colour picker or the seek bars are written into that
 * object and saved at once. A wallpaper chosen in PreloadedWallpapersActivity comes back as result
 * 9812 and makes the fragment reload the theme from storage.
 */
package com.norlatra.applock.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.norlatra.applock.R;
import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.wallpaper.PreloadedWallpapersActivity;

import petrov.kristiyan.colorpicker.ColorPicker;

public class ThemePatternFragment extends Fragment implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * In-memory copy of the saved theme; it is replaced whole in onActivityResult, and each change
     * made here is followed by save.
     */
    LockTheme theme;
    private ImageView backgroundImage, circleColorImage, lineColorImage;
    private TextView circleRadiusText, lineWidthText;
    private String tag = ThemePatternFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must load before the bind calls below, since all of them read theme.
        theme = LockTheme.load(this.getContext());

        bindBackgroundClicks(view);
        bindRadiusAndWidth(view);
        bindColorViews(view);
        bindSeekBars(view);
    }

    private void bindBackgroundClicks(View view) {
        LinearLayout background = (LinearLayout) view.findViewById(R.id.f_theme_pattern_background_layout);
        LinearLayout circle = (LinearLayout) view.findViewById(R.id.f_theme_pattern_circle_color_layout);
        LinearLayout line = (LinearLayout) view.findViewById(R.id.f_theme_pattern_line_color_layout);
        background.setOnClickListener(this);
        circle.setOnClickListener(this);
        line.setOnClickListener(this);
    }

    /**
     * Shows the stored sizes as they are; bindSeekBars later sets the progress to value minus 5,
     * and onProgressChanged then writes the same numbers back into these texts.
     */
    private void bindRadiusAndWidth(View view) {
        circleRadiusText = (TextView) view.findViewById(R.id.f_theme_pattern_circle_radius_text);
        lineWidthText = (TextView) view.findViewById(R.id.f_theme_pattern_line_width_text);

        int dotSize = theme.getDotSize();
        int lineWidth = theme.getLineWidth();
        circleRadiusText.setText("" + dotSize);
        lineWidthText.setText("" + lineWidth);
    }

    private void bindColorViews(View view) {
        backgroundImage = (ImageView) view.findViewById(R.id.f_theme_pattern_background_iv);
        circleColorImage = (ImageView) view.findViewById(R.id.f_theme_pattern_circle_color_iv);
        lineColorImage = (ImageView) view.findViewById(R.id.f_theme_pattern_line_color_iv);
        refreshPatternPreview();
    }

    /**
     * Redraws all three swatches from the theme field, so it is called after each change to or
     * reload of theme.
     */
    private void refreshPatternPreview() {
        applyTheme(
                theme.getBackgroundRes(),
                theme.getDotColor(),
                theme.getLineColor()
        );
    }

    /**
     * A non-empty wallpaper path takes priority over backgroundColor. The background colour is
     * used only when the path is "".
     */
    private void applyTheme(int backgroundColor, int dotColor, int lineColor) {
        Log.e(tag, "pattern theme bg: " + theme.getWallpaperPath());

        if (theme.getWallpaperPath().equals("")) {
            setBackgroundColor(backgroundColor);
        } else {
            loadBackgroundImage();
        }
        setCircleColor(dotColor);
        setLineColor(lineColor);
    }

    /**
     * Uses the same resize and center crop as the settings screen, so both previews use the
     * theme_pattern_color_circle_size square.
     */
    private void loadBackgroundImage() {
        Picasso.with(getContext())
                .load(theme.getWallpaperPath())
                .resizeDimen(R.dimen.theme_pattern_color_circle_size,
                        R.dimen.theme_pattern_color_circle_size)
                .centerCrop()
                .into(backgroundImage);
    }

    /**
     * Each swatch is a plain ColorDrawable filling its ImageView.
     */
    private void setBackgroundColor(int color) {
        ColorDrawable bg = new ColorDrawable();
        bg.setColor(color);
        backgroundImage.setImageDrawable(bg);
    }

    private void setCircleColor(int color) {
        ColorDrawable circleColor = new ColorDrawable(color);
        circleColorImage.setImageDrawable(circleColor);
    }

    private void setLineColor(int color) {
        ColorDrawable lineColor = new ColorDrawable(color);
        lineColorImage.setImageDrawable(lineColor);
    }

    private void bindSeekBars(View view) {
        AppCompatSeekBar circleSize = (AppCompatSeekBar) view.findViewById(R.id.f_theme_pattern_circle_size_seekbar);
        AppCompatSeekBar lineWidth = (AppCompatSeekBar) view.findViewById(R.id.f_theme_pattern_line_width_seekbar);

        // With the offset of 5 added back, dot size spans 5 to 30 and line width spans 5 to 15.
        circleSize.setMax(25);
        lineWidth.setMax(10);

        // The listener is set before setProgress, so the starting progress also passes through
        // onProgressChanged, which rewrites the texts.
        circleSize.setOnSeekBarChangeListener(this);
        lineWidth.setOnSeekBarChangeListener(this);

        // Seek bar progress is the stored size minus 5
        circleSize.setProgress(theme.getDotSize() - 5);
        // For example, a stored width of 8 gives progress 3, and a stored dot size of 12 gives
        // progress 7.
        lineWidth.setProgress(theme.getLineWidth() - 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_pattern,
                container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.f_theme_pattern_circle_size_seekbar:
                circleRadiusText.setText(progress + 5 + "");
                break;
            case R.id.f_theme_pattern_line_width_seekbar:
                lineWidthText.setText(progress + 5 + "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Writes the value once, on release: progress 20 on the dot bar stores size 25. The save
        // below runs for any seek bar, including an id that has no case.
        switch (seekBar.getId()) {
            case R.id.f_theme_pattern_circle_size_seekbar:
                theme.setDotSize(seekBar.getProgress() + 5);
                break;
            case R.id.f_theme_pattern_line_width_seekbar:
                theme.setLineWidth(seekBar.getProgress() + 5);
                break;
        }
        theme.save(getContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.f_theme_pattern_background_layout:
                showThemeChoiceDialog();
                break;
            case R.id.f_theme_pattern_circle_color_layout:
                pickColor(PatternElement.DOT);
                break;
            case R.id.f_theme_pattern_line_color_layout:
                pickColor(PatternElement.LINE);
                break;
        }
    }

    /**
     * Offers the palette from the array_colors resource as round buttons; element, fixed for each
     * call, decides which theme field the chosen colour goes to, and cancelling changes nothing.
     */
    public void pickColor(final PatternElement element) {
        int[] colors = getContext().getResources().getIntArray(R.array.array_colors);
        ColorPicker colorPickerDialog = new ColorPicker(getActivity());
        colorPickerDialog.setColors(colors);
        colorPickerDialog.setRoundColorButton(true);
        colorPickerDialog.show();
        colorPickerDialog.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onChooseColor(int position, int color) {
                switch (element) {
                    case DOT:
                        theme.setDotColor(color);
                        break;
                    case LINE:
                        theme.setLineColor(color);
                        break;
                    // Picking a background colour clears the wallpaper path, because applyTheme
                    // shows the colour only when that path is empty.
                    case BACKGROUND:
                        theme.setBackgroundRes(color);
                        theme.setWallpaperPath("");
                        break;
                }
                // Saves first and then redraws the preview from the in-memory theme.
                theme.save(getContext());
                refreshPatternPreview();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(tag, "onActivityResult");
        // Matches the 9812 code passed in showThemeChoiceDialog; a cancelled or other result keeps
        // the current theme.
        if (resultCode == Activity.RESULT_OK && requestCode == 9812) {
            // The wallpaper activity saved a new theme, so it is loaded again before the preview.
            theme = LockTheme.load(getContext());
            refreshPatternPreview();
        }
    }

    /**
     * Lets the user choose how the background is set: the colour branch reuses pickColor, and the
     * wallpaper branch starts another activity whose result comes back in onActivityResult.
     */
    public void showThemeChoiceDialog() {
        String[] backgroundChoices = new String[]{"Color", "Wallpaper"};
        new MaterialDialog.Builder(getContext())
                .title("Security method")
                .items(backgroundChoices)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView,
                                            int which, CharSequence text) {
                        // which is the index into backgroundChoices, so 0 is "Color" and 1 is
                        // "Wallpaper". Reordering that array changes which branch runs.
                        switch (which) {
                            case 0:
                                pickColor(PatternElement.BACKGROUND);
                                break;
                            case 1:
                                Intent intent = new Intent(getContext(), PreloadedWallpapersActivity.class);
                                startActivityForResult(intent, 9812);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * The pattern part that a picked colour applies to; it is passed into pickColor and read in
     * the dialog's callback.
     */
    private enum PatternElement {
        BACKGROUND, DOT, LINE,
    }
}
