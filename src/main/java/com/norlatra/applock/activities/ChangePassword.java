/*
 * Asks for a new pattern twice and hands it back to the calling activity. onCreate makes the
 * status bar translucent, loads the themed wallpaper, then picks the security method from the
 * intent action and shows the pattern view with this activity as its listener. Each entry arrives
 * through submitPassword and goes to onPatternEntered, which keeps it in patternHistory. The first
 * entry asks for confirmation and the second is compared with it. A match returns the pattern and
 * method with RESULT_OK, while a mismatch empties the history so the user starts over.
 */
package com.norlatra.applock.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norlatra.applock.DeviceUtils;
import com.norlatra.applock.R;
import com.norlatra.applock.security.listener.PasswordListener;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.views.BaseSecurityView;

import java.util.ArrayList;

public class ChangePassword extends AppCompatActivity implements PasswordListener {

private BaseSecurityView patternView;
/**
 * Entries in the order they were drawn: index 0 is the new pattern and index 1 its confirmation. A
 * mismatch empties the list.
 */
private ArrayList<String> patternHistory = new ArrayList<>();
private int stepCount = 0;
/**
 * Chosen in setupPatternView and sent back in the result intent under "security_method".
 */
private SecurityConfig.SecurityMethod securityMethod;


@Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    configureSystemUi();
    setContentView(R.layout.activity_change_password);
    loadBackground((ImageView) findViewById(R.id.a_change_password_background));
    setupPatternView();
}


/**
 * On KitKat the translucent-status flag makes the bar see-through. From Lollipop that flag is
 * cleared and the bar is painted transparent instead. On both, the layout flags let content draw
 * behind the bar.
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
 * An empty wallpaper path in the saved theme falls back to the bundled background drawable. Any
 * other path is loaded by Picasso, scaled to fill the view and cropped at the center.
 */
public void loadBackground(ImageView backgroundImageView) {
    LockTheme theme = LockTheme.load(this);

    if (theme.getWallpaperPath().equals("")) {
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
    String intentAction = getIntent().getAction();
    // Pattern is the default when the action matches neither constant. changePasswordAction reads
    // the saved method, and changeAllAction takes the method passed in the "security_method"
    // extra.
    securityMethod = SecurityConfig.SecurityMethod.SECURITY_METHOD_PATTERN;
    if (intentAction.equals(ActivityActions.changePasswordAction)) {
        securityMethod = SecurityConfig.load(this).getMethod();
    } else if (intentAction.equals(ActivityActions.changeAllAction)) {
        securityMethod = (SecurityConfig.SecurityMethod) getIntent().getSerializableExtra("security_method");
    }

    // This screen only takes a pattern, so any other stored method is replaced by a pattern.
    switch (securityMethod) {
        case SECURITY_METHOD_PIN:
        case SECURITY_METHOD_NOT_SET:
        case SECURITY_METHOD_PATTERN:
            securityMethod = SecurityConfig.SecurityMethod.SECURITY_METHOD_PATTERN;
            patternView = (BaseSecurityView) findViewById(R.id.a_change_password_pattern_view);
            break;
    }

    // The icon is hidden, and registering the listener routes each drawn pattern to
    // submitPassword.
    patternView.setIconImageViewVisiblity(false);
    patternView.setInstructionText("Set new pattern");
    patternView.setVisibility(View.VISIBLE);
    patternView.setPasswordListener(this);
}


/**
 * The outcome depends on the history size after adding. At size 1 the input clears and the prompt
 * changes to confirmation. At size 2, equal entries finish the activity, and unequal ones empty
 * the history so the next entry counts as a first one again.
 */
private void onPatternEntered(String password) {
    patternHistory.add(password);
    if (patternHistory.size() == 1) {
        patternView.clearInput();
        patternView.setInstructionText("Confirm pattern");
        patternView.resetAfterDelay();
    }


    else if (patternHistory.size() == 2) {
        if (patternsMatch()) {
            patternView.showConfirmation();
            finishWithPassword(password);
        } else {
            patternView.setInstructionText("Wrong pattern, try again");
            patternHistory.clear();
            patternView.startCapture();
        }
    }
}


/**
 * Plain string equality, called only when two entries exist.
 */
private boolean patternsMatch() {
    return patternHistory.get(0).equals(patternHistory.get(1));
}


/**
 * The caller reads "password" and "security_method" from the intent it gets in onActivityResult.
 */
public void finishWithPassword(String password) {
    Intent result = new Intent();
    result.putExtra("password", password);
    result.putExtra("security_method", securityMethod);

    setResult(RESULT_OK, result);
    finish();
}


/**
 * Every entry from the pattern view goes through the two-step confirmation.
 */
@Override public void submitPassword(String password) {
    onPatternEntered(password);
}

}
