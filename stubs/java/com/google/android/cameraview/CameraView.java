/*
 * Stand-in for the camera preview widget (google cameraview, the fork with a manual preview
 * callback), which is not served on Maven Central and needs a device camera. This device stand-in
 * "photographs" a plain sheet of paper on a dark desk: start() opens it, takePicture() and
 * requestPreviewFrame() deliver that picture as JPEG data.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 3;

    /**
     * Hears the camera open and close and the pictures it takes.
     */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    /**
     * Receives one preview frame each time one is requested (imageFormat 1: JPEG).
     */
    public interface PreviewCallback {
        void onDataAvailable(byte[] data, int imageFormat, int width, int height, int displayOrientation);
    }

    private static final int WIDTH = 960;
    private static final int HEIGHT = 1280;

    private final List<Callback> callbacks = new ArrayList<>();
    private PreviewCallback previewCallback;
    private boolean opened;
    private int flash = FLASH_AUTO;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void setManualPreviewCallback(PreviewCallback callback) {
        this.previewCallback = callback;
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void start() {
        if (opened) {
            return;
        }
        opened = true;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (!opened) {
            return;
        }
        opened = false;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFlash() {
        return flash;
    }

    public void takePicture() {
        if (!opened) {
            return;
        }
        byte[] data = capture();
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onPictureTaken(this, data);
        }
    }

    /**
     * Delivers the next preview frame to the manual preview callback.
     */
    public void requestPreviewFrame() {
        if (opened && previewCallback != null) {
            previewCallback.onDataAvailable(capture(), 1, WIDTH, HEIGHT, 0);
        }
    }

    private static byte[] capture() {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(60, 50, 40));
        Paint paper = new Paint();
        paper.setColor(Color.WHITE);
        canvas.drawRect(WIDTH / 8f, HEIGHT / 8f, WIDTH * 7 / 8f, HEIGHT * 7 / 8f, paper);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }
}
