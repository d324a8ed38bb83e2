package com.norlatra.applock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flurgle.camerakit.CameraView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.norlatra.applock.resources.StyleableAttributes;
import com.norlatra.applock.security.listener.PasswordListener;

/**
 * Base class for lock screen security views.
 * Security style views extend this class
 */
public abstract class BaseSecurityView extends RelativeLayout {
    /**
     * This must be set before input arrives, because subclasses call submitPassword on it without
     * a null check.
     */
    public PasswordListener passwordListener;

    /**
     * PatternSecureView reads this during its constructor, so setting it afterwards does not
     * change what is already loaded.
     */
    public boolean usePlainStyle = false;

    public void setPasswordListener(PasswordListener listener){
        passwordListener = listener;
    }

    public BaseSecurityView(Context context) {
        super(context);
    }

    public BaseSecurityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context
                .obtainStyledAttributes(
                        attrs, StyleableAttributes.SecurityView);
        // This is the first SecurityView attribute and defaults to false. Only this constructor
        // reads it.
        usePlainStyle = array.getBoolean(0, false);
        array.recycle();
    }

    /**
     * Set message for instruction views
     * @param message instruction to show
     */
    public abstract void setInstructionText(String message);

    /**
     * Hides the icon view when visible is false
     * @param visible false to hide the icon
     */
    public abstract void setIconImageViewVisiblity(boolean visible);

    /**
     * Sets the drawable of the icon view
     * @param resource id of drawable
     */
    public abstract void setIconImage(int resource);

    /**
     * Resets the entered input
     */
    public abstract void resetAfterDelay();

    /**
     * Called after an accepted entry. The pattern view marks the drawn pattern as confirmed.
     */
    public abstract void showConfirmation();

    /**
     * Called on a failed attempt. The pattern view shows the error and may take a photo, while the
     * PIN view shakes its dots.
     */
    public abstract void startCapture();

    /**
     * This has no effect in PinSecureView.
     */
    public abstract void clearInput();

    /**
     * Returns container view to display Facebook ads in, or null
     */
    public abstract ViewGroup getFacebookAdsView();

    /**
     * Returns AdMob ads view, or null
     */
    public abstract NativeExpressAdView getAdmobAdsView();

    /**
     * Returns the hidden camera view, or null
     */
    public abstract CameraView getHiddenCameraView();

}
