// Stand-in for the CameraKit library (not served on Maven Central): a camera view with no device
// behind it. start() "opens" the camera asynchronously, captureImage() delivers a real JPEG of a
// plain grey frame; every callback is posted on the main looper.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraView extends FrameLayout {

    static final String TAG = "CameraView";
    static final int FRAME_WIDTH = 320;
    static final int FRAME_HEIGHT = 240;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile CameraListener listener;
    private volatile boolean started;
    private volatile boolean opened;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the camera; onCameraOpened is posted to the listener set at the time it runs. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || opened) {
                    return;
                }
                opened = true;
                CameraListener l = listener;
                if (l != null) {
                    l.onCameraOpened();
                }
            }
        });
    }

    public void stop() {
        if (!started) {
            return;
        }
        final boolean wasOpened = opened;
        started = false;
        opened = false;
        if (wasOpened) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CameraListener l = listener;
                    if (l != null) {
                        l.onCameraClosed();
                    }
                }
            });
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /** When the camera is open, posts onPictureTaken with a JPEG of a grey frame. */
    public void captureImage() {
        if (!opened) {
            Log.w(TAG, "captureImage ignored: camera is not open");
            return;
        }
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        final byte[] jpeg = out.toByteArray();
        handler.post(new Runnable() {
            @Override
            public void run() {
                CameraListener l = listener;
                if (l != null) {
                    l.onPictureTaken(jpeg);
                }
            }
        });
    }
}
