/*
 * Shows the app-lock settings screen and turns each tap or switch change into a call on the
 * hosting activity, which must implement OnSettingsListener. The layout is inflated in
 * onCreateView, and onViewCreated then wires every row through bindViews, which also reads stored
 * state: the enabled flag, camera access and the saved wallpaper from LockTheme. The activity is
 * held from onAttach until onDetach and does the real work, and it is asked to refresh on every
 * resume. The fragment also reacts to the app list adapter's hidden-count callback, and to a
 * wallpaper result with request code 9812 by reloading the preview image.
 */
package com.norlatra.applock.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rm.rmswitch.RMSwitch;
import com.squareup.picasso.Picasso;
import com.norlatra.applock.R;
import com.norlatra.applock.adapter.SettingsAppsAdapter;
import com.norlatra.applock.hiddencam.IntruderCapture;
import com.norlatra.applock.storage.AppPrefs;
import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.views.TextViewWithFont;

public class SettingsFragment extends Fragment implements
        View.OnClickListener,
        RMSwitch.RMSwitchObserver,
        SettingsAppsAdapter.OnOverflowListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; every click, switch change and
     * onResume goes through it.
     */
    private OnSettingsListener listener;
    private String tag = SettingsFragment.class.getSimpleName();
    private LinearLayout intrudersLayout;
    private RMSwitch activeSwitch;
    private RMSwitch hiddenCamSwitch;
    private TextView appCountText;
    private ImageView backgroundImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 9812 redraws the preview; ThemePatternFragment uses
        // the same code when it opens PreloadedWallpapersActivity. Other results and codes are
        // only passed on to super.
        if (resultCode == Activity.RESULT_OK && requestCode == 9812) {
            updateBackgroundImage();
        }
    }

    /**
     * Reloads the theme from storage rather than keeping a copy, so a wallpaper saved by another
     * screen is picked up; an empty path leaves the current image as it is.
     */
    private void updateBackgroundImage() {
        LockTheme lockTheme = LockTheme.load(getContext());
        if (!lockTheme.getWallpaperPath().equals("")) {
            // Picasso scales the image to the square size in theme_pattern_color_circle_size and
            // center-crops it, so the preview is filled without stretching.
            Picasso.with(getContext())
                    .load(lockTheme.getWallpaperPath())
                    .resizeDimen(R.dimen.theme_pattern_color_circle_size,
                            R.dimen.theme_pattern_color_circle_size)
                    .centerCrop()
                    .into(backgroundImage);
        }
    }

    /**
     * Runs once per created view; the fields set here are used by the click, switch and update
     * methods, so those need this to have run first.
     */
    private void bindViews(View view) {
        intrudersLayout = (LinearLayout) view.findViewById(R.id.settings_intruders_images);

        LinearLayout activeLayout = (LinearLayout) view.findViewById(R.id.settings_active_layout);
        LinearLayout secureLayout = (LinearLayout) view.findViewById(R.id.settings_secure_layout);
        LinearLayout passwordLayout = (LinearLayout) view.findViewById(R.id.settings_set_password_layout);
        LinearLayout backgroundLayout = (LinearLayout) view.findViewById(R.id.settings_choose_background);
        LinearLayout appsLayout = (LinearLayout) view.findViewById(R.id.settings_choose_apps);
        LinearLayout feedbackLayout = (LinearLayout) view.findViewById(R.id.seetings_feedback);
        TextViewWithFont otherAppsText = (TextViewWithFont) view.findViewById(R.id.settings_other_apps);
        TextViewWithFont rateText = (TextViewWithFont) view.findViewById(R.id.settings_rate_button);

        activeSwitch = (RMSwitch) view.findViewById(R.id.settings_active_layout_switch);
        hiddenCamSwitch = (RMSwitch) view.findViewById(R.id.settings_hidden_cam_layout_switch);
        // Receives the text written by onHiddenCount.
        appCountText = (TextView) view.findViewById(R.id.text);

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.settings_recycler_apps);
        // The apps are listed horizontally; the adapter gets this fragment as its overflow
        // listener and reports how many apps it leaves out through onHiddenCount.
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        backgroundImage = (ImageView) view.findViewById(R.id.background_image);

        // Same wallpaper preview as updateBackgroundImage, done once when the view is built.
        LockTheme lockTheme = LockTheme.load(getContext());
        if (!lockTheme.getWallpaperPath().equals("")) {
            Picasso.with(getContext())
                    .load(lockTheme.getWallpaperPath())
                    .resizeDimen(R.dimen.theme_pattern_color_circle_size,
                            R.dimen.theme_pattern_color_circle_size)
                    .centerCrop()
                    .into(backgroundImage);
        }
        recycler.setAdapter(new SettingsAppsAdapter(getContext(), this));

        // All rows share this fragment as click listener, and onClick tells them apart by view id;
        // rows whose id has no case there, such as the active and secure rows, do nothing when
        // tapped.
        otherAppsText.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        secureLayout.setOnClickListener(this);
        activeLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        intrudersLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        rateText.setOnClickListener(this);

        activeSwitch.addSwitchObserver(this);
        // The switch starts from the stored enabled flag; later changes reach the host through
        // onCheckStateChange.
        activeSwitch.setChecked(AppPrefs.isEnabled(this.getContext()));

        hiddenCamSwitch.addSwitchObserver(this);
        // Both the camera switch and the intruder row follow IntruderCapture.hasCameraAccess
        // rather than a stored preference.
        updateHiddenCamSwitch();
        updateIntrudersVisibility();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_settings, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive the callbacks, instead of on the first
        // click.
        if (context instanceof OnSettingsListener) {
            listener = (OnSettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSettingsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_other_apps:
                listener.openOtherApps();
                break;
            case R.id.settings_choose_background:
                listener.chooseBackground();
                break;
            case R.id.settings_intruders_images:
                listener.openIntruders();
                break;
            case R.id.settings_rate_button:
                listener.rateApp();
                break;
            case R.id.settings_set_password_layout:
                listener.openPassword();
                break;
            case R.id.settings_choose_apps:
                listener.chooseApps();
                break;
            case R.id.seetings_feedback:
                listener.openFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks the host implements; the fragment only forwards user actions and keeps no settings
     * of its own beyond what the switches show.
     */
    public interface OnSettingsListener {
        void setActive(boolean active);

        void setSecure(boolean secure);

        void setHiddenCam(boolean active);

        void openPassword();

        void chooseBackground();

        void openIntruders();

        void chooseApps();

        void openFeedback();

        void rateApp();

        void refresh();

        void openOtherApps();
    }

    @Override
    public void onHiddenCount(boolean hidden, int hiddenCount) {
        // For example, a count of 3 shows "and 3 more", with "apps" on the next line. The
        // hidden flag does not affect the text.
        appCountText.setText("and " + hiddenCount + " more\napps");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen; listener is already set because onAttach comes
        // before onResume.
        listener.refresh();
    }

    @Override
    public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
        // Routes by view id to the matching setter with the new checked value; an id with no case
        // is ignored.
        switch (switchView.getId()) {
            case R.id.settings_active_layout_switch:
                listener.setActive(isChecked);
                break;
            case R.id.settings_secure_layout_switch:
                listener.setSecure(isChecked);
                break;
            case R.id.settings_hidden_cam_layout_switch:
                listener.setHiddenCam(isChecked);
                break;
        }
    }

    /**
     * Public so it can be called from outside; the null check covers a call made before bindViews
     * has set the switch.
     */
    public void updateHiddenCamSwitch() {
        if (hiddenCamSwitch != null)
            hiddenCamSwitch.setChecked(IntruderCapture.hasCameraAccess(getContext()));
    }

    /**
     * Shows the intruder images row only while camera access is granted, and GONE also frees its
     * space in the layout; it reads intrudersLayout directly, so it must run after bindViews.
     */
    public void updateIntrudersVisibility() {
        if (IntruderCapture.hasCameraAccess(getContext())) {
            intrudersLayout.setVisibility(View.VISIBLE);
        } else {
            intrudersLayout.setVisibility(View.GONE);
        }
    }
}
