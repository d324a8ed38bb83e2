/*
 * Tests the feedback form reached from settings against a local form server loaded by reflection.
 * startServer points the app at it through the applock.feedback.url system property, or starts and
 * then stops it so sending fails; stopServer clears the property and stops it. Each test fills in
 * a feedback type, description and email, taps send, then checks the snackbar or dialog, the saved
 * draft and the bodies the server received.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.norlatra.applock.feedback.FeedbackActivity;
import com.norlatra.applock.storage.AppPrefs;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private Object server;

    /** Calls the stand-in form server (default package). */
    private Object call(String method) throws Exception {
        // Reflection is needed because a class in the unnamed package cannot be imported from a
        // named one.
        return server.getClass().getMethod(method).invoke(server);
    }

    /** Points the app at a local form server; a stopped one stands for no network. */
    private void startServer(boolean reachable) throws Exception {
        // The port is read back after start, so the URL follows whichever port the server took.
        server = Class.forName("StandInServer").getConstructor(File.class, int.class)
                .newInstance(Files.createTempDirectory("feed").toFile(), 0);
        call("start");
        System.setProperty("applock.feedback.url",
                "http://127.0.0.1:" + call("getPort") + "/forms/d/FEEDBACK_FORM_ID/formResponse");
        if (!reachable) {
            // Stopped after its port is known, so a send to that URL fails.
            call("stop");
        }
    }

    @Before
    public void setUp() throws Exception {
        // Tests look up snackbar text, so a snackbar from an earlier test must not linger in the
        // shared queue.
        Device.forgetSnackbars();
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("applock.feedback.url");
        call("stop");
    }

    private static FeedbackActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Device.context(), SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.seetings_feedback).performClick();
        return Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static RadioButton type(FeedbackActivity form, int index) {
        // The index is the child position in the radio group; 0 and 1 pick the first two types.
        return (RadioButton) ((RadioGroup) form.findViewById(R.id.feedback_fragment_radio_group)).getChildAt(index);
    }

    private static String text(FeedbackActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static void send(FeedbackActivity form, int index, String description, String email) {
        type(form, index).setChecked(true);
        ((TextView) form.findViewById(R.id.description_edittext)).setText(description);
        ((TextView) form.findViewById(R.id.email_edittext)).setText(email);
        form.findViewById(R.id.fab).performClick();
    }

    @Test
    public void emptyOrBadEmailShowsWrongEmailAndSendsNothing() throws Exception {
        startServer(true);
        FeedbackActivity form = open();
        for (String email : new String[]{"", "me@example"}) {
            // Five seconds let the previous round's snackbar time out, so the second round starts
            // with none shown.
            Device.idleFor(5000);
            assertNull(form.findViewById(R.id.snackbar_text));
            send(form, 0, "It crashes", email);
            Device.idle();
            assertEquals("Wrong email", text(form, R.id.snackbar_text));
        }
        // Neither address saves a draft or reaches the server.
        assertNull(AppPrefs.loadFeedback(form));
        assertEquals(List.of(), call("posts"));
    }

    @Test
    public void goodEmailPostsTheFormClearsTheDraftAndReopensSettings() throws Exception {
        startServer(true);
        FeedbackActivity form = open();
        send(form, 1, "Lock & key=broken", "me@example.com");
        // The draft is saved before the post, which runs off the main thread; its clearing marks
        // success.
        assertNotNull(AppPrefs.loadFeedback(form));
        Device.await(() -> AppPrefs.loadFeedback(form) == null);
        // One URL-encoded body: & and = in the description become %26 and %3D, so they cannot
        // split fields.
        assertEquals(List.of("entry.937173932=index%3A+1&entry.293116339=Lock+%26+key%3Dbroken"
                + "&entry.1136652087=me%40example.com"), call("posts"));

        // Lets the delayed restart of settings fire; it opens in a new, cleared task and the form
        // finishes.
        Device.idleFor(800);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(form.isFinishing());
    }

    @Test
    public void failedSendShowsTheErrorAndTheDraftRefillsTheFormNextTime() throws Exception {
        startServer(false);
        FeedbackActivity form = open();
        send(form, 1, "Too slow", "me@example.com");
        Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("Sending error", shadowOf(error).getTitle().toString());
        // The form stays open after the error.
        assertFalse(form.isFinishing());

        FeedbackActivity again = open();
        // Opening the form again refills email, description and type from the draft the failed
        // send left.
        assertEquals("me@example.com", text(again, R.id.email_edittext));
        assertEquals("Too slow", text(again, R.id.description_edittext));
        assertTrue(type(again, 1).isChecked());
    }
}
