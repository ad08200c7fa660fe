/*
 * Runs the camera screen that captures document pages, with an optional auto-scan mode that looks
 * for the page outline in preview frames. Frames are pulled one at a time: nextPreviewFrame asks
 * the CameraView for a frame, the preview callback passes it to DocScanViewModel.scanPreview, and
 * onScanned draws the outline and hint. onScanned then either asks for the next frame or, for an
 * auto capture, stops the camera and plays the shutter. A manual shutter tap takes a picture that
 * onPictureTaken hands to addPage, and the page callback then restarts the camera or returns to
 * the page list. The activity-scoped view model holds the pages, the auto-scan flag and the flash
 * mode, and the shutter button stays disabled from capture until a callback re-enables it.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.R;
import com.belrazo.binder.animation.FadeAnimations;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.util.Log;

public class ScanDocFragment extends BaseFragment2 {

    private static final String TAG = ScanDocFragment.class.getSimpleName();

    private CameraView mCameraView;
    private ImageButton mCloseButton;
    private ImageButton mShutterButton;
    private DocDetectView mDocDetectView;
    private DocScanFlashView mFlashView;
    private TextView mAutoScanView;
    private TextView mPagesTextView;

    private ShutterAnimation mAnimation;

    private DocScanViewModel mViewModel;

    /**
     * Disabling the shutter blocks a second capture until mAddPageCallback or onAutoTakePicture
     * turns it back on.
     */
    private final View.OnClickListener mShutterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCameraView.takePicture();
            mAnimation.start();
            mShutterButton.setEnabled(false);
        }
    };

    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewModel.cancel();
        }
    };

    private final View.OnClickListener mPagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnManageView();
        }
    };

    /**
     * updateAutoScanView stores the flipped flag, so the read after it sees the new value. Turning
     * auto-scan on starts the frame loop. Turning it off hides the outline, and the loop ends
     * because onScanned no longer asks for frames.
     */
    private final View.OnClickListener mAutoScanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateAutoScanView(!mViewModel.isAutoScan());
            if (mViewModel.isAutoScan()) {
                nextPreviewFrame();
            } else {
                mDocDetectView.hide();
            }
        }
    };

    /**
     * The request is posted through the handler, so it runs after the current callback returns.
     * With a closed camera nothing is requested, and the loop stops.
     */
    private void nextPreviewFrame() {
        if (mCameraView.isCameraOpened()) {
            mHandler.post(() -> mCameraView.requestPreviewFrame());
        }
    }

    private void returnManageView() {
        Navigation.findNavController(mPagesTextView).navigateUp();
    }

    private final DocScanViewModel.ScanCallback mScanCallback = new DocScanViewModel.ScanCallback() {
        // Turns a scan state into the hint shown over the preview. States 2, 3 and 4 have their
        // own hints, and any other state shows the plain scanning text.
        private int state2StringId(int status) {
            switch (status) {
                case 3:
                    return R.string.Fix_perspective;
                case 2:
                    return R.string.Move_closer;
                case 4:
                    return R.string.Do_not_move;
                default:
                    return R.string.Scanning;

            }
        }

        @Override
        public void onScanned(int state, Point[] corners, boolean autoCapture) {
            // Results that arrive after the fragment has lost its context are dropped, which also
            // ends the frame loop.
            Context context = getContext();
            if (context == null) {
                return;
            }

            // If auto-scan was switched off while a frame was being scanned, the outline is hidden
            // and no further frame is requested.
            boolean autoScan = mViewModel.isAutoScan();
            if (!autoScan) {
                mDocDetectView.hide();
                return;
            }

            // State 0 shows only the hint, with no outline.
            if (state == 0) {
                corners = null;
            }

            int color = R.color.color_white;
            // State 4 draws the outline in green, and every other state in white.
            if (4 == state) {
                color = R.color.mxGreen;
            }

            int strId = state2StringId(state);
            Log.d(TAG, "onScanned: points={}, text={}", corners, getString(strId));
            mDocDetectView.show(corners, color, getString(strId));

            // An auto capture stops the preview and starts the shutter effect here. The view model
            // later reports through onAutoTakePicture, which re-enables the shutter.
            if (autoCapture) {
                mCameraView.stop();
                mAnimation.start();
                mShutterButton.setEnabled(false);
            } else {
                nextPreviewFrame();
            }
        }

        @Override
        public void onAutoTakePicture(boolean delay) {
            // With delay set, the shutter effect runs for 1000 ms before it stops and the screen
            // goes back to the page list. Otherwise the camera restarts at once for another page.
            // The shutter is re-enabled in both cases.
            if (delay) {
                mHandler.postDelayed(() -> {
                    mAnimation.stop();
                    returnManageView();
                }, 1000L);
            } else {
                mAnimation.stop();
                mCameraView.start();
            }
            mShutterButton.setEnabled(true);
        }
    };

    private final CameraView.PreviewCallback mPreviewCallback = new CameraView.PreviewCallback() {
        @Override
        public void onDataAvailable(byte[] jpegData, int imageFormat, int width, int height, int displayOrientation) {
            // Frames with no data or with an image format other than 1 are logged and dropped
            // without reaching the view model.
            if (jpegData == null) {
                Log.w(TAG, "onDataAvailable, data is null!");
                return;
            }

            if (imageFormat != 1) {
                Log.w(TAG, "onDataAvailable, unsupported camera type: {}", imageFormat);
                return;
            }

            Size imageSize = new Size(width, height);
            Size viewSize = new Size(mCameraView.getWidth(), mCameraView.getHeight());
            Log.d(TAG, "onDataAvailable, imageSize={}, viewSize={}, displayOrientation={}", imageSize, viewSize, displayOrientation);
            // The view model reports the detection result to mScanCallback.onScanned.
            mViewModel.scanPreview(jpegData, imageSize, viewSize, displayOrientation, mScanCallback);
        }
    };

    /**
     * Runs once a picture has been stored. An automatic capture goes back to the page list. A
     * manual one stops the shutter effect and restarts the camera that onPictureTaken stopped.
     */
    private final DocScanViewModel.Callback mAddPageCallback = new DocScanViewModel.Callback() {
        @Override
        public void onSuccess(boolean autoTakePicture) {
            if (autoTakePicture) {
                returnManageView();
            } else {
                mAnimation.stop();
                mCameraView.start();
            }
            mShutterButton.setEnabled(true);
        }
    };

    private final CameraView.Callback mCallback = new CameraView.Callback() {

        // The preview callback is installed only while the camera is open and is cleared again
        // when it closes.
        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
            mCameraView.setManualPreviewCallback(mPreviewCallback);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            mCameraView.setManualPreviewCallback(null);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            Log.d(TAG, "onPictureTaken");

            // The picture bytes go to the view model, which reports through mAddPageCallback.
            // Stopping the camera is posted so it runs after this callback returns.
            mViewModel.addPage(data, mAddPageCallback);
            mHandler.post(() -> mCameraView.stop());
        }
    };

    /**
     * The flash mode is stored in the view model so onResume can restore it, and it is applied to
     * the camera at once.
     */
    private final DocScanFlashView.OnFlashModeChangedListener mOnFlashModeChangedListener = new DocScanFlashView.OnFlashModeChangedListener() {
        @Override
        public void onFlashModeSelected(int flashMode) {
            mViewModel.setFlashMode(flashMode);
            mCameraView.setFlash(flashMode);
        }
    };

    /**
     * Writes the flag to the view model and restyles the toggle: white background with black text
     * when on, black background with grey text when off. The changed value is only logged.
     */
    private void updateAutoScanView(boolean autoScan) {
        boolean changed = mViewModel.isAutoScan() != autoScan;
        mViewModel.setAutoScan(autoScan);
        mAutoScanView.setBackgroundResource(autoScan ? R.drawable.doc_scan_white_bg : R.drawable.doc_scan_black_bg);
        int color = getResources().getColor(autoScan ? R.color.color_black : R.color.mxGrey60);
        mAutoScanView.setTextColor(color);

        Log.d(TAG, "changed={}, auto={}, open={}", changed, autoScan, mCameraView.isCameraOpened());
    }

    /**
     * Bound to the looper of the thread that creates the fragment. onDestroyView clears all of its
     * pending posts.
     */
    private final Handler mHandler = new Handler();

    /**
     * Page count read once in onCreate. onViewCreated uses it to label the pages shortcut: a count
     * of 2 fills the x_pages plural with 2, and a count of 0 hides the shortcut.
     */
    private int mCount = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            mViewModel = ViewModelProviders.of(activity).get(DocScanViewModel.class);
            mCount = mViewModel.getPages().size();
        }

        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_scan_doc, container, false);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // The camera is released on pause and reopened in onResume.
        mCameraView.stop();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mFlashView.setFlashMode(mViewModel.getFlashMode());

        // If the camera cannot be opened, the whole scan flow is cancelled through the view model.
        if (!mCameraView.isCameraOpened()) {
            try {
                mCameraView.start();
            } catch (Exception ex) {
                Log.w(TAG, "Open Camera failed!", ex);
                mViewModel.cancel();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops pending frame requests, camera stops and the delayed return so none of them run
        // against destroyed views, then frees the sound player. mAnimation must already exist,
        // which onViewCreated ensures.
        mHandler.removeCallbacksAndMessages(null);
        mAnimation.mSound.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mFlashView = view.findViewById(R.id.scan_doc_flash);
        mFlashView.setOnFlashModeChangedListener(mOnFlashModeChangedListener);

        mAutoScanView = view.findViewById(R.id.scan_doc_auto);
        mAutoScanView.setOnClickListener(mAutoScanClickListener);

        mCameraView = view.findViewById(R.id.scan_doc_body);
        mDocDetectView = view.findViewById(R.id.scan_doc_detect);
        mDocDetectView.setTextView((TextView) view.findViewById(R.id.scan_doc_detect_text));

        mShutterButton = (ImageButton) view.findViewById(R.id.scan_doc_shutter);
        mShutterButton.setOnClickListener(mShutterClickListener);

        mCloseButton = (ImageButton) view.findViewById(R.id.scan_doc_close);
        mCloseButton.setOnClickListener(mCloseClickListener);

        mCameraView.addCallback(mCallback);

        mPagesTextView = view.findViewById(R.id.scan_doc_pages);
        mPagesTextView.setOnClickListener(mPagesClickListener);

        if (mCount > 0) {
            mPagesTextView.setVisibility(View.VISIBLE);
            mPagesTextView.setText(BinderSdkManager.getQuantityString(R.plurals.x_pages, mCount, new Object[]{mCount}));
        } else {
            mPagesTextView.setVisibility(View.GONE);
        }

        mAnimation = new ShutterAnimation(view.findViewById(R.id.scan_doc_overlay), view.findViewById(R.id.scan_doc_shutter_taking));
        // Gives the toggle the look of the stored auto-scan flag.
        updateAutoScanView(mViewModel.isAutoScan());
    }

    /**
     * Shutter feedback made of a click sound, a flash of the overlay and a progress animation, all
     * of which stop undoes. Its sound player is released in onDestroyView.
     */
    private class ShutterAnimation {
        private View mOverlayView;
        private View mProgressView;
        private final MediaActionSound mSound = new MediaActionSound();

        ShutterAnimation(View cover, View progress) {
            mOverlayView = cover;
            mProgressView = progress;
        }

        void start() {
            mSound.play(MediaActionSound.SHUTTER_CLICK);
            FadeAnimations.flashView(mOverlayView, 0L);

            mProgressView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_doc_shutter_progress);
            mProgressView.startAnimation(animation);
        }

        void stop() {
            mOverlayView.clearAnimation();
            mProgressView.clearAnimation();

            mOverlayView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
        }
    }
}
