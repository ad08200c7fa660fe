/*
 * Declares a camera recording contract: callers set an output path and callback, attach a view or
 * camera view, start and stop recording, and close. The nested callback receives start, stop,
 * preview, frame and saved-recording events and may return a changed bitmap.
 */
package com.belrazo.binder.camera;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.cameraview.CameraView;

public interface CameraController {
    void setOutputPath(String outputPath);
    void startRecording();
    void stopRecording();
    boolean isCapturing();
    long getDuration();
    void close();
    void setCallback(CameraCallback cb);
    void attachView(View view);
    void attachCameraView(CameraView cameraView);

    interface CameraCallback {
        void onStart();
        void onStop();
        void onPreviewReady();
        void onFrameTaken();
        void onRecordingSaved(final String path, final long duration);
        Bitmap processBitmap(Bitmap original);
    }

}
