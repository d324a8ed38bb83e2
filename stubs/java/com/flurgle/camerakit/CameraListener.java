// Stand-in for the CameraKit library (not served on Maven Central): callbacks of
// com.flurgle.camerakit.CameraView; subclasses override the ones they need.
package com.flurgle.camerakit;

public class CameraListener {

    public void onCameraOpened() {
    }

    public void onCameraClosed() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }
}
