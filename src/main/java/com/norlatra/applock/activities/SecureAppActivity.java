/*
 * Guards the app's own settings: it shows the saved unlock method over the themed wallpaper and
 * opens SettingsActivity only after a valid entry. onCreate loads the background, builds the input
 * view and then sets up the system bars. setupPatternView swaps the layout's pattern view for a
 * PIN pad when PIN is the stored method, and registers this activity as listener. submitPassword
 * checks each entry with PasswordChecker. Success shows a confirmation and, 700 ms later, replaces
 * this screen with settings, while failure puts the view back to input.
 */
package com.norlatra.applock.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norlatra.applock.DeviceUtils;
import com.norlatra.applock.R;
import com.norlatra.applock.SettingsActivity;
import com.norlatra.applock.security.PasswordChecker;
import com.norlatra.applock.security.listener.PasswordListener;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.views.BaseSecurityView;
import com.norlatra.applock.views.PinSecureView;

public class SecureAppActivity extends AppCompatActivity implements PasswordListener {
    /**
     * Holds either the layout's pattern view or the PIN pad that replaced it. setupPatternView
     * must run before any entry arrives.
     */
    private BaseSecurityView patternView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_app_activty);
        loadBackground((ImageView) findViewById(R.id.a_change_password_background));
        setupPatternView();
        configureSystemUi();
    }


    /**
     * KitKat gets a translucent status bar through the window flag. From Lollipop the flag is
     * cleared and the bar is colored transparent, and the layout flags let the wallpaper reach
     * behind it.
     */
    private void configureSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DeviceUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView()
                       .setSystemUiVisibility(
                               View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                             );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DeviceUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * An empty wallpaper path uses the bundled background. Otherwise Picasso loads the path, fit
     * to the view and center-cropped.
     */
    public void loadBackground(ImageView backgroundImageView) {
        LockTheme theme = LockTheme.load(this);
        String wallpaperPath = theme.getWallpaperPath();
        if (wallpaperPath.equals("")) {
            backgroundImageView.setImageResource(R.drawable.background);
        } else {
            Picasso.with(this)
                              .load(theme.getWallpaperPath())
                              .fit()
                              .centerCrop()
                              .into(backgroundImageView);
        }
    }


    private void setupPatternView() {
        patternView = (BaseSecurityView) findViewById(R.id.a_change_password_pattern_view);
        // The stored method picks the view, as on the lock over other apps. The PIN pad has no XML
        // constructor, so it takes the pattern view's place in code.
        if (SecurityConfig.load(this).getMethod() == SecurityConfig.SecurityMethod.SECURITY_METHOD_PIN) {
            // addView without an index appends the PIN pad as the parent's last child.
            ViewGroup parent = (ViewGroup) patternView.getParent();
            parent.removeView(patternView);
            patternView = new PinSecureView(this);
            parent.addView(patternView);
        }
        // These calls go to whichever view is current after the swap.
        patternView.setIconImageViewVisiblity(true);
        patternView.setIconImage(R.drawable.ic_launcher_n_bg);
        patternView.setInstructionText(getResources().getString(R.string.app_name));
        patternView.setVisibility(View.VISIBLE);
        patternView.setPasswordListener(this);
    }

    @Override public void submitPassword(String password) {
        PasswordChecker passwordChecker = new PasswordChecker(this);
        boolean isValid = passwordChecker.isPasswordValid(password);

        if (isValid) {
            patternView.showConfirmation();
            // The Handler posts to the looper of the thread calling submitPassword. The 700 ms
            // delay leaves the confirmation visible before settings replace this screen.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() { @Override public void run() {
                startSettingsActivity();
            }
            }, 700);

        } else {
            // After a wrong entry the view restarts capture and then clears itself after its
            // delay.
            patternView.startCapture();
            patternView.resetAfterDelay();
        }
    }


    /**
     * Finishing removes the lock from the back stack, so Back from settings does not return to it.
     */
    private void startSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        finish();
    }
}
