/*
 * Takes one photo from a camera view and records it as an intruder entry. The constructor starts
 * the camera and installs a listener. When the camera opens, a capture is posted 500 ms later. The
 * returned bytes are decoded, written as a JPEG under the app's files directory in
 * "intruder_imgs", and recorded through AppPrefs with a package and app name. One static instance
 * is shared through getOrCreate and getInstance until release() stops the camera and clears it;
 * after that, the next getOrCreate builds a fresh one.
 */
package com.norlatra.applock.hiddencam;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;
import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.storage.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class IntruderCapture {

    /**
     * The shared object. While it is set, getOrCreate ignores its arguments, so a different camera
     * view or app only takes effect after release().
     */
    private static IntruderCapture instance;
    private CameraView cameraView;
    private String tag = IntruderCapture.class.getSimpleName();
    /**
     * Set only after a photo has been handled, and setupCamera reads it only from the constructor,
     * where it is still false.
     */
    private boolean pictureTaken = false;
    /**
     * release() clears this together with cameraView. The picture callback returns early when
     * cameraView is null, so saveBitmap and reportIntruder do not reach this after release.
     */
    private WeakReference<Context> contextRef;
    private ApplicationData appData;

    public IntruderCapture(CameraView cameraView, ApplicationData appData) {
        this.appData = appData;
        this.cameraView = cameraView;
        contextRef = new WeakReference<>(cameraView.getContext());
        setupCamera();
    }

    /**
     * Lazily creates the shared object. For example, a call after release() with a new view builds
     * a new capture, while a second call before release() returns the first one unchanged.
     */
    public static IntruderCapture getOrCreate(CameraView cameraView, ApplicationData appData) {
        if (instance == null) {
            instance = new IntruderCapture(cameraView, appData);
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Returns null before the first getOrCreate and after release(), which is why AppLockService
     * checks it before calling release().
     */
    public static IntruderCapture getInstance() {
        return instance;
    }

    private void setupCamera() {
        if (!pictureTaken) {
            try {
                cameraView.start();
            } catch (Exception ex) {
                Log.e(tag, "cammera can't open: " + ex.getMessage());
            }
            cameraView.setCameraListener(new CameraListener() {
                @Override
                public void onCameraOpened() {
                    super.onCameraOpened();
                    Log.e(tag, "onCameraOpened");
                    if (cameraView.isCameraOpened()) {
                        // give the preview a moment before taking the shot
                        cameraView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A capture queued before release() cleared the view is skipped
                                // here.
                                if (cameraView != null) cameraView.captureImage();
                            }
                        }, 500);
                    }
                }

                @Override
                public void onPictureTaken(byte[] data) {
                    super.onPictureTaken(data);
                    Log.d(tag, "onPictureTaken");
                    // A shot still in flight when release() ran is dropped, like the queued
                    // runnables.
                    if (cameraView == null) return;
                    // The decoded bitmap is written only to the private folder.
                    Bitmap bitmapPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
                    saveBitmap(bitmapPicture);
                    // Set even if saving failed, because saveBitmap swallows its own exceptions.
                    pictureTaken = true;
                    // Stops the camera half a second after the shot. The instance and fields stay
                    // set, so the object remains reusable until release().
                    cameraView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopCamera();
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Only stops the camera view. Unlike release(), it leaves the references and the shared
     * instance in place.
     */
    private void stopCamera() {
        if (cameraView != null) {
            if (cameraView.isStarted()) {
                cameraView.stop();
                Log.e(tag, "stop: " + cameraView.isStarted());
            }
        }
    }

    /**
     * Stops the view if it is running, then drops every reference so getInstance returns null.
     * AppLockService calls this each time it removes the lock overlay.
     */
    public void release() {
        if (cameraView != null) {
            if (cameraView.isStarted()) {
                cameraView.stop();
                Log.e(tag, "stop: " + cameraView.isStarted());
            }
        }
        contextRef = null;
        cameraView = null;
        instance = null;
    }

    /**
     * True only when both hold: the intruder-camera setting is on and the CAMERA permission is
     * granted.
     */
    public static boolean hasCameraAccess(Context context) {
        return AppPrefs.isIntruderCamEnabled(context) && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void saveBitmap(Bitmap bitmap) {
        String path = contextRef.get().getFilesDir().getAbsolutePath() + File.separator + "intruder_imgs";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the clock, so a clock value of 1234 gives intruder_1234.jpeg in the
        // folder built above.
        File file = new File(dir, "intruder_" + System.currentTimeMillis() + ".jpeg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the JPEG maximum. If any step here throws, the trace is printed and
            // no record is added.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Only a photo that was written is recorded.
            reportIntruder(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the intruder record. It falls back to this app's own package and the label "App Lock"
     * when no ApplicationData was supplied.
     */
    private void reportIntruder(String path) {
        String packageName = contextRef.get().getPackageName();
        String appName = "App Lock";
        if (appData != null) {
            packageName = appData.getPackageName();
            appName = appData.getName();
        }
        // The record's time is read again here, so it can differ slightly from the number in the
        // file name.
        IntruderRecord rec = new IntruderRecord(path, packageName, appName, System.currentTimeMillis());
        Log.e(tag, "intruder path: " + rec.getImagePath());
        AppPrefs.addIntruderRecord(contextRef.get(), rec);
    }
}
