/*
 * Posts one feedback entry as a URL-encoded form on a background thread and reports the outcome to
 * the FeedbackCallback that created it. onPreExecute calls onSendStarted on the UI thread,
 * doInBackground runs submitForm, and onPostExecute hands the boolean to onSendResult back on the
 * UI thread.
 */
package com.norlatra.applock.feedback;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class FeedbackSender extends AsyncTask {

    private WeakReference<Context> contextRef;
    FeedbackCallback callback;

    public static final MediaType FORM_MEDIA_TYPE
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");


    /**
     * The context must implement FeedbackCallback; otherwise this cast throws ClassCastException
     * when the sender is constructed.
     */
    public FeedbackSender(Context context) {
        this.callback = (FeedbackCallback) context;
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onSendStarted();
    }

    /**
     * Expects exactly three strings in the order type, description, email; fewer throws
     * ArrayIndexOutOfBoundsException. It blocks on the network call, so it must run off the UI
     * thread.
     */
    protected Boolean submitForm(String... params) {

        String type = params[0];
        String description = params[1];
        String email = params[2];

        // This is the result returned to the caller: false if encoding fails, an IOException
        // occurs in the second block or the server answers with an error status, true otherwise.
        boolean submitted = true;
        String postData = "";

        try {
            // Each value is encoded, e.g. a space becomes "+" and "&" becomes "%26", so user text
            // cannot split or add form fields.
            postData = "entry.937173932=" + URLEncoder.encode(type, "UTF-8")+
                    "&entry.293116339=" + URLEncoder.encode(description, "UTF-8")+
                    "&entry.1136652087=" + URLEncoder.encode(email, "UTF-8");
            //x-www-form-urlencoded
        } catch (UnsupportedEncodingException e) {
            submitted = false;
        }

        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, postData);

            Request request = new Request.Builder()
                    // The system property "applock.feedback.url" points the form at another server.
                    .url(System.getProperty("applock.feedback.url", "https://docs.google.com/forms/d/FEEDBACK_FORM_ID/formResponse"))
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) submitted = false;
            // Closing the response releases its connection.
            response.close();

        } catch (IOException e) {
            submitted = false;
        }

        return submitted;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The String[] given to execute arrives here as this same Object[], so the cast succeeds;
        // passing an array of another element type would fail here.
        return submitForm((String[]) params);
    }

    @Override
    protected void onPostExecute(Object results) {
        notifyResult((Boolean) results);
    }

    protected void notifyResult(Boolean results) {
        callback.onSendResult(results);
    }

    public interface FeedbackCallback{
        void onSendResult(boolean sendResult);

        public void onSendStarted();
    }
}
