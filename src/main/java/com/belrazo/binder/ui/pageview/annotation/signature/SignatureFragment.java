/*
 * Lets the user draw a signature, clear it, cancel, or finish with Done. A touch listener set in
 * onViewCreated routes touches to the view's touchDown, touchMove and touchUp, so signatureView
 * must exist before any touch or click arrives. Done runs saveSignature, which writes the drawing
 * as a PNG in the app's files directory and records its path in DraftStore before finishing.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.common.DraftStore;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.widget.MXSignatureView;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws the user's signature. Done saves it as a PNG and keeps its path under
 * "KEY_SIGNATURE_PATH" (where the in-meet screen looks for it), then returns RESULT_OK; with nothing
 * drawn, or on Cancel, it returns without a result.
 */
public class SignatureFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {
    private static final String TAG = SignatureFragment.class.getSimpleName();

    private MXSignatureView signatureView;

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Signature);
                actionbar.setLeftButtonText(R.string.Cancel);
                actionbar.setRightButtonText(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_right_text) {
            saveSignature();
        } else if (id == R.id.btn_clear_signature) {
            // Clear keeps the screen open and only resets the drawing.
            signatureView.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_signature, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signatureView = (MXSignatureView) view.findViewById(R.id.signature_view);
        // The view draws only the touch events routed to it.
        signatureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index, so a second finger's
                // ACTION_POINTER_DOWN or ACTION_POINTER_UP falls to default, returns false and
                // draws nothing.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        return signatureView.touchDown(event);
                    case MotionEvent.ACTION_MOVE:
                        return signatureView.touchMove(event);
                    case MotionEvent.ACTION_UP:
                        return signatureView.touchUp(event);
                    default:
                        return false;
                }
            }
        });
        // Routes the clear button to onClick, whose btn_clear_signature branch resets the drawing.
        view.findViewById(R.id.btn_clear_signature).setOnClickListener(this);
    }

    private void saveSignature() {
        // A null bitmap counts as nothing drawn: the screen closes without writing a file or
        // setting a result.
        Bitmap bitmap = signatureView.getSignatureBitmap();
        if (bitmap == null) {
            NavigationUtils.finishActivity(getActivity());
            return;
        }
        // The name is fixed, so each new signature overwrites the previous file at the path stored
        // under KEY_SIGNATURE_PATH.
        File file = new File(getContext().getFilesDir(), "signature.png");
        // try-with-resources closes the stream on both the success and the failure path; PNG is
        // lossless, so the quality of 100 has no effect on it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveSignature failed", e);
            NavigationUtils.showToast(getContext(), R.string.Failed);
            return;
        }
        // The path is stored only after the stream has been closed, so whoever reads
        // KEY_SIGNATURE_PATH finds the complete file.
        DraftStore.putString("KEY_SIGNATURE_PATH", file.getAbsolutePath());
        NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_OK, null);
    }
}
