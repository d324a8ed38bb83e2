/*
 * Four-digit PIN pad: ten digit buttons and a delete button build a string of at most four digits,
 * mirrored by four dot images. When the fourth digit arrives, the view locks further input,
 * submits the PIN to passwordListener, and posts a reset that clears the dots, the string and the
 * lock 300 ms later on the view's own Handler. startCapture instead plays a shake animation that
 * fills every dot, then empties them and unlocks. The reset task reaches the view only through a
 * WeakReference, so a pending post does not keep the view reachable, and the task does nothing
 * once the view is gone.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurgle.camerakit.CameraView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.norlatra.applock.R;
import com.norlatra.applock.security.listener.PasswordListener;

import java.lang.ref.WeakReference;

public class PinSecureView extends BaseSecurityView implements View.OnClickListener {

    private ImageView[] digitViews;
    private View deleteView;
    private ImageView[] dotViews;
    /**
     * Set when a full PIN is submitted. Only clearPin or the end of the shake animation clears it,
     * and addChar ignores digits while it is set.
     */
    private boolean locked = false;
    private LinearLayout dotsLayout;
    private Animation shakeAnimation;
    /**
     * Holds only the digit characters entered so far, from 0 to 4 of them.
     */
    private String pin;
    /**
     * Each view has its own, so a reset clears the view that was filled.
     */
    private Handler handler;
    /**
     * One instance is reused for every delayed post. clearPin ends in the same state however often
     * it runs, so overlapping posts do no extra harm.
     */
    private PinResetTask resetTask;


    public PinSecureView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void setPasswordListener(PasswordListener listener){
        super.setPasswordListener(listener);
    }

    @Override
    public void resetAfterDelay() {
        // addChar already posts this task after a full PIN, so a caller that also calls this gets
        // clearPin run twice, with the same end state.
        handler.postDelayed(resetTask, 300);
    }

    @Override
    public void setInstructionText(String message) {

    }

    @Override
    public void setIconImageViewVisiblity(boolean visible) {

    }

    @Override
    public void setIconImage(int resource) {

    }

    public void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_security_pin, this);

        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.dots_animation);
        pin = "";

        if (digitViews == null) {
            digitViews = new ImageView[10];
        }
        if (dotViews == null) {
            dotViews = new ImageView[4];
        }

        // The array index matches the digit shown, but onClick maps taps by view id, not by this
        // index.
        digitViews[0] = (ImageView) findViewById(R.id.iv_zero);
        digitViews[1] = (ImageView) findViewById(R.id.iv_one);
        digitViews[2] = (ImageView) findViewById(R.id.iv_two);
        digitViews[3] = (ImageView) findViewById(R.id.iv_three);
        digitViews[4] = (ImageView) findViewById(R.id.iv_four);
        digitViews[5] = (ImageView) findViewById(R.id.iv_five);
        digitViews[6] = (ImageView) findViewById(R.id.iv_six);
        digitViews[7] = (ImageView) findViewById(R.id.iv_seven);
        digitViews[8] = (ImageView) findViewById(R.id.iv_eight);
        digitViews[9] = (ImageView) findViewById(R.id.iv_nine);
        deleteView = findViewById(R.id.delete_pin_view);

        deleteView.setOnClickListener(this);
        // Hidden until the first tap. onClick then makes it visible, and clearPin does not hide it
        // again.
        deleteView.setVisibility(INVISIBLE);
        dotsLayout = (LinearLayout) findViewById(R.id.dotsLayout_prefs);
        dotViews[0] = (ImageView) findViewById(R.id.iv_dot1);
        dotViews[1] = (ImageView) findViewById(R.id.iv_dot2);
        dotViews[2] = (ImageView) findViewById(R.id.iv_dot3);
        dotViews[3] = (ImageView) findViewById(R.id.iv_dot4);

        for (ImageView view : digitViews) {
            view.setOnClickListener(this);
        }

        // new Handler() binds to the looper of the thread running init, so the reset task later
        // runs on that same thread.
        handler = new Handler();
        resetTask = new PinResetTask(new WeakReference<PinSecureView>(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_one:
                addChar('1');
                break;
            case R.id.iv_two:
                addChar('2');
                break;
            case R.id.iv_three:
                addChar('3');
                break;
            case R.id.iv_four:
                addChar('4');
                break;
            case R.id.iv_five:
                addChar('5');
                break;
            case R.id.iv_six:
                addChar('6');
                break;
            case R.id.iv_seven:
                addChar('7');
                break;
            case R.id.iv_eight:
                addChar('8');
                break;
            case R.id.iv_nine:
                addChar('9');
                break;
            case R.id.iv_zero:
                addChar('0');
                break;
            case R.id.delete_pin_view:
                deleteChar();
                break;
        }
        // Runs after every tap on a digit or on delete, so the delete button stays visible from
        // the first tap on.
        if (deleteView != null && deleteView.getVisibility()!= VISIBLE){
            deleteView.setVisibility(VISIBLE);
        }
    }

    private void deleteChar(){
        // Does nothing on an empty PIN. For example, "12" becomes "1" and dotViews[1], the dot for
        // the second digit, is emptied.
        if (pin.length()>0) {
            pin = pin.substring(0, pin.length() - 1);
            dotViews[pin.length()].setImageResource(R.drawable.empty);
        }
    }

    private void addChar(char c){
        Log.e("PIN", "addChar: " + Integer.toString(pin.length()));
        // Accepts a digit only while fewer than four are entered and input is not locked.
        if (!(pin.length()>3)&&!locked) {
            pin += c;
            updateDots();
            // For example, "123" plus '4' gives "1234": all four dots are filled, "1234" is
            // submitted, and 300 ms later the task clears everything. passwordListener must
            // already be set.
            if (pin.length() == 4) {
                locked = true;
                passwordListener.submitPassword(pin);
                handler.postDelayed(resetTask, 300);
            }
        }
    }

    public void animateDots() {
        // Each call replaces the listener on the shared animation. Filling every dot at the start
        // makes the whole row shake; the end empties the dots and unlocks input, while the pin
        // string itself is reset only by clearPin.
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                for (int i = 0; i < 4; i++) {
                    dotViews[i].setImageResource(R.drawable.dot);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (ImageView iv : dotViews) {
                    iv.setImageResource(R.drawable.empty);
                }
                locked = false;
            }
        });
        dotsLayout.startAnimation(shakeAnimation);
    }

    private void updateDots(){
        // Called just after a digit is appended, so the length is 1 to 4 and the dot at length
        // minus one is filled; a length of 2 fills dotViews[1].
        if (pin.length()<=4) {
            dotViews[pin.length() - 1].setImageResource(R.drawable.dot);
        }
    }

    public void clearPin(){
        for (ImageView dot : dotViews) {
            dot.setImageResource(R.drawable.empty);
        }
        pin = "";
        locked = false;
    }

    @Override
    public void startCapture() {
        // There is no camera here, so a capture request only plays the shake feedback.
        animateDots();
    }

    @Override
    public void showConfirmation() {

    }

    @Override
    public void clearInput() {

    }

    @Override
    public ViewGroup getFacebookAdsView() {
        return null;
    }

    @Override
    public NativeExpressAdView getAdmobAdsView() {
        return null;
    }

    @Override
    public CameraView getHiddenCameraView() {
        return null;
    }

    private static class PinResetTask implements Runnable{
        private WeakReference<PinSecureView> pinViewRef;

        public PinResetTask(WeakReference<PinSecureView> ref){
            pinViewRef = ref;
        }

        @Override
        public void run() {
            PinSecureView view = pinViewRef.get();
            if (view!=null){
                view.clearPin();
            }
        }
    }

}
