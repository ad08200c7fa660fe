/*
 * Hosts the scanning screens and decides how a scan session ends. It gets the DocScanViewModel and
 * registers a listener for cancel and file-created events. Cancelling or pressing back finishes at
 * once when no pages are scanned. Otherwise a confirmation dialog appears, and its Leave button
 * finishes the activity. A created file's name is returned to the caller as EXTRA_FILE_NAME with
 * RESULT_OK.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;

/**
 * The Activity for scanning doc
 */
public class DocScanActivity extends BaseActivity {
    private static final String TAG = DocScanActivity.class.getSimpleName();
    /**
     * Result extra holding the name of the file produced by the scan.
     */
    public static final String EXTRA_FILE_NAME = "file_name";

    private DocScanViewModel mViewModel;

    private final DocScanViewModel.Listener mListener = new DocScanViewModel.Listener() {
        @Override
        public void onCanceled() {
            if( mViewModel.getPages().isEmpty() ) {
                finish();
            } else {
                showCloseDialog();
            }
        }

        @Override
        public void onFileCreated(String fileName) {
            // An empty name finishes without calling setResult, so the caller receives Android's
            // default cancelled result.
            if( !TextUtils.isEmpty(fileName) ) {
                Intent data = new Intent();
                data.putExtra(EXTRA_FILE_NAME, fileName);
                setResult(RESULT_OK, data);
            }
            finish();
        }
    };

    private void showCloseDialog() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
        builder.setTitle(R.string.Leave_scanning);
        builder.setMessage(R.string.This_will_delete_all_scanned_pages);
        builder.setPositiveButton(R.string.Stay);
        builder.setNegativeButton(R.string.Leave, this);
        super.showDialog(builder.build(), TAG);
    }

    @Override
    public void onBackPressed() {
        if( mViewModel.getPages().isEmpty() ) {
            finish();
        } else {
            showCloseDialog();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        // Only the close dialog, shown under TAG, finishes the activity. Negative clicks from
        // other dialogs get the base handling alone.
        if (TAG.equals(dialog.getTag())) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_scan);
        mViewModel = ViewModelProviders.of(this).get(DocScanViewModel.class);
        mViewModel.setListener(mListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A ViewModel can outlive its activity, for example across rotation, so the listener is
        // cleared here so the view model stops calling into this destroyed instance. onCreate
        // registers the listener of the next instance.
        mViewModel.setListener(null);
    }
}
