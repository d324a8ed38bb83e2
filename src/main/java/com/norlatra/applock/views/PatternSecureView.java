/*
 * Lock screen built around a ConnectPatternView whose callbacks come back to this view; a finished
 * pattern becomes a digit string for passwordListener. Every constructor runs the same init:
 * inflate the lock layout, find the child views, register as the pattern listener, initialise the
 * pattern, then load the wallpaper and app details. The BaseSecurityView operations map onto the
 * pattern view: error display with optional intruder capture, confirmation, reset and clear. The
 * ad and camera getters look their views up by id in the inflated layout on each call.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurgle.camerakit.CameraView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.squareup.picasso.Picasso;
import com.norlatra.applock.R;
import com.norlatra.applock.hiddencam.IntruderCapture;
import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.theme.LockTheme;

import java.util.ArrayList;


/**
 * Lock screen that takes a drawn pattern. It shows the locked app's icon and name over a wallpaper
 * and passes the joined pattern to passwordListener.
 */
public class PatternSecureView extends BaseSecurityView implements ConnectPatternView.ConnectPatternListener{

    private String tag = PatternSecureView.class.getSimpleName();

    private ConnectPatternView patternView;
    private ImageView wallpaperImageView;
    private ImageView appIconView;
    private TextView appNameView;
    private LinearLayout adsContainer;
    private CameraView cameraView;
    private ApplicationData applicationData;



    public PatternSecureView(Context context) {
        super(context);
        init();

    }

    /**
     * super reads usePlainStyle from the XML attributes before init runs, so loadAppInfo and
     * loadWallpaper see it; with the other constructors it stays false.
     */
    public PatternSecureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only this constructor sets applicationData. With the other two it stays null, and
     * loadAppInfo then shows no app icon or name.
     */
    public PatternSecureView(Context context, ApplicationData applicationData) {
        super(context);
        this.applicationData = applicationData;
        init();
    }

    private void init(){
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_app_lock, this);

        cameraView = (CameraView) findViewById(R.id.camera);

        patternView = (ConnectPatternView) findViewById(R.id.v_app_lock_pattern_view);
        wallpaperImageView = (ImageView) findViewById(R.id.wallpaper_image_view);
        appIconView = (ImageView) findViewById(R.id.v_app_lock_pattern_app_icon);
        appNameView = (TextView) findViewById(R.id.v_app_lock_pattern_app_name);
        patternView.setOnConnectPatternListener(this);
        adsContainer = (LinearLayout) findViewById(R.id.ads_container);
        patternView.initPattern();
        loadAppInfo();
        observeLayout();
    }

    public void observeLayout(){
        adsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }

    @Override
    public void setInstructionText(String message) {
        if (appNameView!=null){
            appNameView.setText(message);
        }
    }

    @Override
    public void setIconImageViewVisiblity(boolean visible) {
        // Only hides: passing true leaves the current visibility as it is, so this method cannot
        // make the icon visible again.
        if (appIconView!=null && !visible){
            appIconView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setIconImage(int resource) {
        appIconView.setImageResource(resource);
    }

    private void loadAppInfo() {
        loadWallpaper();
        // Plain style, or no app, skips the icon and name.
        if (!usePlainStyle && applicationData != null) {
            try {
                appIconView.setImageDrawable(getContext().getPackageManager().getApplicationIcon(applicationData.
                        getPackageName()));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appNameView.setText(applicationData.getName());

        }
    }

    /**
     * Load wallpaper for lock views
     */
    private void loadWallpaper() {
        if (!usePlainStyle)
        {
            // An empty wallpaper path in the saved theme falls back to the bundled background
            // drawable. Otherwise Picasso loads the stored path, scaled with fit and centerCrop so
            // it fills the image view.
            if (!LockTheme.load(getContext()).getWallpaperPath().equals("")) {
                Log.e(tag, "img: " + LockTheme.load(getContext()).getWallpaperPath());
                Picasso.with(getContext())
                        .load(LockTheme.load(getContext()).getWallpaperPath())
                        .fit()
                        .centerCrop()
                        .into(wallpaperImageView);
            } else {
                Picasso.with(getContext())
                        .load(R.drawable.background)
                        .fit()
                        .centerCrop()
                        .into(wallpaperImageView);
            }
        }else{
            // Plain style loads no image and makes the wallpaper view's background transparent, so
            // whatever lies behind this view shows through.
            wallpaperImageView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onPatternStart() {

    }


    @Override
    public void onPatternComplete(ArrayList<Integer> pattern) {
        // The cell indices are joined with no separator; for example, the pattern [0, 4, 8]
        // becomes the password "048".
        String password = TextUtils.join("", pattern);
        // passwordListener has to be set through setPasswordListener before a pattern is
        // completed, since it is called here without a null check.
        passwordListener.submitPassword(password);
    }


    @Override
    public void onPatternCleared() {

    }


    @Override
    public void onPatternReset() {

    }

    @Override
    public void showPattern() {
        patternView.setVisibility(VISIBLE);
    }

    @Override
    public void hidePattern() {
        patternView.setVisibility(GONE);
    }

    @Override
    public void startCapture(){
        // The error state is always shown. Capture starts only when camera access is granted, and
        // applicationData, which is null unless the ApplicationData constructor was used, is
        // passed as it is.
        patternView.showError();
        if (IntruderCapture.hasCameraAccess(getContext())){
            IntruderCapture.getOrCreate(cameraView, applicationData);
        }
    }

    @Override
    public void showConfirmation() {
        patternView.showConfirmation();
    }

    @Override
    public void resetAfterDelay() {
        patternView.resetPattern();
    }

    @Override
    public void clearInput() {
        patternView.clearPattern();
    }

    @Override
    public ViewGroup getFacebookAdsView() {
        // Returns the same view that the adsContainer field already holds, found again by its id.
        return (ViewGroup)findViewById(R.id.ads_container);
    }

    @Override
    public NativeExpressAdView getAdmobAdsView() {
        return (NativeExpressAdView) findViewById(R.id.adView);
    }

    @Override
    public CameraView getHiddenCameraView() {
        return (CameraView) findViewById(R.id.camera);
    }
}
