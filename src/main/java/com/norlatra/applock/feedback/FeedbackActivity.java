/*
 * Collects a feedback message (a type picked from a radio group, a description and an email) and
 * posts it through FeedbackSender, keeping a draft in AppPrefs so an unsent message reappears next
 * time. onCreate styles the status bar, builds the snackbars, wires the send button and refills
 * the form from an unsent draft. A click validates the email, saves the draft and runs a fresh
 * sender. The sender reports back through onSendStarted and onSendResult, which toggle isSending
 * so clicks are ignored while a send runs. Success clears the draft and returns to
 * SettingsActivity after a short delay; failure shows a dialog and keeps the draft.
 */
package com.norlatra.applock.feedback;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norlatra.applock.DeviceUtils;
import com.norlatra.applock.R;
import com.norlatra.applock.SettingsActivity;
import com.norlatra.applock.storage.AppPrefs;

public class FeedbackActivity extends AppCompatActivity implements FeedbackSender.FeedbackCallback{

    /**
     * Replaced with a new instance on every send click, since an AsyncTask instance can be
     * executed only once.
     */
    private FeedbackSender sender;
    /**
     * Every status message is anchored to the toolbar view; createSnackbars builds them and
     * onSendResult rebuilds them after each send.
     */
    private Snackbar sendingBar;
    private Snackbar invalidEmailBar;
    private Snackbar sentBar;
    private Snackbar errorBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        applySystemBarStyle();

        //NOTE init snackbars for showing messages
        createSnackbars();


        sender = new FeedbackSender(FeedbackActivity.this);

        setupSendButton();

        restoreDraft();
    }

    /**
     * Each block covers an API range: on 19–20 the first two apply, on 21–22 the last two, and on
     * 23 and above none, so the system's default status bar is kept. For example, API 21 sets the
     * layout flags, then clears the translucent flag and paints the bar transparent.
     */
    private void applySystemBarStyle() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            DeviceUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        /** Set the notification pane to transparent */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

            DeviceUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }

    }

    /**
     * Refills the form only when a stored draft exists and is not marked sent;
     * AppPrefs.loadFeedback returns null when nothing is stored.
     */
    private void restoreDraft(){
        FeedbackDraft draft = AppPrefs.loadFeedback(getApplicationContext());

        if (draft != null) {
            if (!draft.isSent()) {
                EditText emailEditText = (EditText)findViewById(R.id.email_edittext);
                emailEditText.setText(draft.getEmail());
                EditText descriptionEditText = (EditText)findViewById(R.id.description_edittext);
                descriptionEditText.setText(draft.getDescription());

                // The type string comes from getFeedbackType: "index: 0" selects the first radio
                // button, and any other value, such as "index: 1" or "index: -1", selects the
                // second.
                int typeId =0;
                if(draft.getType().equals("index: 0")){
                    typeId=0;
                }else{
                    typeId=1;
                }

                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.feedback_fragment_radio_group);
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(typeId);
                radioButton.setChecked(true);
            }
        }
    }

    private void createSnackbars() {
        sentBar = Snackbar.make(findViewById(R.id.toolbar), "Message send", Snackbar.LENGTH_SHORT);
        sendingBar = Snackbar.make(findViewById(R.id.toolbar), "Sending...", Snackbar.LENGTH_LONG);
        invalidEmailBar = Snackbar.make(findViewById(R.id.toolbar), "Wrong email", Snackbar.LENGTH_SHORT);
        errorBar = Snackbar.make(findViewById(R.id.toolbar), "Sending error", Snackbar.LENGTH_SHORT);
    }

    private void showSendErrorDialog() {
        new MaterialDialog.Builder(FeedbackActivity.this)
                .title("Sending error")
                .content("Please try send it again later. Message was Saved")
                .autoDismiss(true)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void setupSendButton() {
        // Initializing the Floating Action Button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // Handling the Floating Action Button click event
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(logTag, "onClick");
                // A send already under way is not started again.
                if (isSending) return;

                sender = new FeedbackSender(FeedbackActivity.this);

                String description = ((EditText) findViewById(R.id.description_edittext)).getText().toString();
                String email = ((EditText) findViewById(R.id.email_edittext)).getText().toString();

                // An invalid address only shows a message; nothing is saved or sent.
                if (isValidEmail(email)) {
                    // The draft is stored before sending, so it survives a failed send or the app
                    // being closed; only a successful result clears it.
                    saveDraft(getFeedbackType(), description, email);
                    sendingBar.show();
                    // The order type, description, email must match how FeedbackSender.submitForm
                    // reads params[0], params[1] and params[2].
                    sender.execute(new String[]{getFeedbackType(), description, email});
                } else {
                    invalidEmailBar.show();
                }
            }
        });
    }

    public void saveDraft(String feedbackType, String description, String email){
        FeedbackDraft feedbackDraft = new FeedbackDraft(feedbackType, description, email, false);
        AppPrefs.saveFeedback(getApplicationContext(), feedbackDraft);
    }

    /**
     * Builds "index: N" from the checked button's position in the group; restoreDraft compares
     * against this exact format, so changing it changes which button a restored draft selects.
     */
    public String getFeedbackType() {
        RadioGroup radioTypeGroup = (RadioGroup) findViewById(R.id.feedback_fragment_radio_group);
        View radioChecked = findViewById(radioTypeGroup.getCheckedRadioButtonId());
        return "index: " + radioTypeGroup.indexOfChild(radioChecked);
    }

    private String logTag = "feedback";

    //NOTE Email work
    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Created along with the activity on the main thread, so its delayed runnables run on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Set by onSendStarted and cleared by onSendResult; the send button checks it to skip clicks
     * during a send.
     */
    boolean isSending = false;

    @Override
    public void onSendResult(boolean result) {
        // Cleared first, so the button works again whether the send succeeded or failed.
        isSending = false;

        if (sendingBar.isShown()) {
            sendingBar.dismiss();
        }
        createSnackbars();

        if (result) {
            sentBar.show();
            AppPrefs.clearFeedback(getApplicationContext());

            // After 800 ms the sent message has had time to show; CLEAR_TASK with NEW_TASK empties
            // the task so Back from SettingsActivity does not return here, and finish ends this
            // activity as well.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent startMain = new Intent(FeedbackActivity.this, SettingsActivity.class);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    finish();
                }
            }, 800);
        } else {
            showSendErrorDialog();
        }
    }

    @Override
    public void onSendStarted() {
        // Called from FeedbackSender.onPreExecute on the UI thread, before the background work
        // starts.
        isSending = true;
    }
}
