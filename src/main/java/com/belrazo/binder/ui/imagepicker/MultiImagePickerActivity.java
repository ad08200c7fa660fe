/*
 * Shows a grid of device images and returns the ones the user ticks. Loading starts only after the
 * permission request is granted, and the loader's cursor then becomes a SelectPhotosAdapter. The
 * click listener toggles the adapter's public selectedItems map by grid position. OK hands the
 * selected paths and the original-size flag back through ImagePickerResult with RESULT_OK, Cancel
 * finishes without a result, and onDestroy unbinds the adapter and closes the cursor.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.FileSizeUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.sdk.R;

public class MultiImagePickerActivity extends BaseActivity {

    /**
     * Stays null until the first load finishes; the item and OK listeners both check for that.
     */
    private SelectPhotosAdapter photoAdapter;
    private CheckBox original_size_checkbox;
    private GridView photoGrid;
    /**
     * Null when the permission is never granted, which is why onDestroy checks it.
     */
    private CursorCallbacks loaderCallbacks;

    private void requestPermissionAndLoad() {
        // Nothing loads unless onGranted runs; otherwise the grid stays empty and OK does nothing.
        mPermissionHelper.requestPermissionByCode(this, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                loaderCallbacks = new CursorCallbacks();
                MultiImagePickerActivity.this.getSupportLoaderManager().initLoader(1, null, loaderCallbacks);
            }
        });
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_select_photos);
        mRootView = super.findViewById(R.id.MX_RootView);
        photoGrid = (GridView) findViewById(R.id.gridView);
        ((Button) findViewById(R.id.buttonOk)).setOnClickListener(new OkClickListener());
        Button cancel_button = (Button) findViewById(R.id.buttonCancel);
        cancel_button.setOnClickListener(new CancelClickListener());
        cancel_button.setTextColor(BrandingManager.getInstance().getNavFgColor());
        findViewById(R.id.linearlayoutTitle).setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        // Looked up before loading begins, since the item listener writes the running size into
        // its label.
        original_size_checkbox =  (CheckBox) super.findViewById(R.id.chk_original_size);
        requestPermissionAndLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is unbound before being dropped; the cursor it reads is closed separately
        // through the callbacks.
        ViewInjector.unbind(photoAdapter);
        photoAdapter = null;

        if (loaderCallbacks != null) {
            loaderCallbacks.release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    private final class CursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private Cursor cursor;

        CursorCallbacks() {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Loader id and args are ignored; every load uses the application context.
            return new ImageCursorLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // A null cursor leaves the grid as it was. Each non-null result builds a fresh
            // adapter, which also becomes the scroll listener so it can pause thumbnail paths
            // while the grid moves.
            if (cursor != null) {
                // Kept so release can close it when the activity is destroyed.
                this.cursor = cursor;
                MultiImagePickerActivity.this.photoAdapter = new SelectPhotosAdapter(MultiImagePickerActivity.this, cursor);
                MultiImagePickerActivity.this.photoGrid.setAdapter(MultiImagePickerActivity.this.photoAdapter);
                MultiImagePickerActivity.this.photoGrid.setOnItemClickListener(new MultiImagePickerActivity.ItemClickListener());
                MultiImagePickerActivity.this.photoGrid.setOnScrollListener(MultiImagePickerActivity.this.photoAdapter);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }

        public void release() {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (MultiImagePickerActivity.this.photoAdapter == null) {
                return;
            }
            // Toggles the tapped position: a second tap on the same cell removes it, otherwise the
            // path from getItem is stored under that position.
            if (MultiImagePickerActivity.this.photoAdapter.selectedItems.containsKey(position)) {
                MultiImagePickerActivity.this.photoAdapter.selectedItems.remove(position);
            } else {
                MultiImagePickerActivity.this.photoAdapter.selectedItems.put(position, MultiImagePickerActivity.this.photoAdapter.getItem(position));
            }
            if (MultiImagePickerActivity.this.photoAdapter.getSelectedPaths().size() > 0) {
                // With files selected, the label shows the localized text followed by the total
                // from FileSizeUtils and an M suffix in brackets; with none, it shows the plain
                // text.
                original_size_checkbox.setText(BinderSdkManager.getLocalizedString(R.string.ORIGINAL_SIZE) + " [ "
                        + FileSizeUtils.formatTotalSize(MultiImagePickerActivity.this.photoAdapter.getSelectedPaths()) + "M ]");
            } else {
                original_size_checkbox.setText(BinderSdkManager.getLocalizedString(R.string.ORIGINAL_SIZE));
            }
            // Rebinds visible cells so the tick and dimmed thumbnail follow the new selection.
            MultiImagePickerActivity.this.photoAdapter.notifyDataSetChanged();
        }
    }

    private final class CancelClickListener implements View.OnClickListener {
        CancelClickListener() {
        }

        @Override
        public void onClick(View v) {
            // No result is set, so the caller receives the default RESULT_CANCELED.
            MultiImagePickerActivity.this.finish();
        }
    }

    private final class OkClickListener implements View.OnClickListener {
        OkClickListener() {
        }

        @Override
        public void onClick(View v) {
            // With no selection the tap is ignored and the screen stays open.
            if (MultiImagePickerActivity.this.photoAdapter != null && MultiImagePickerActivity.this.photoAdapter.hasSelection()) {
                ImagePickerResult result = new ImagePickerResult(new Intent());
                result.setPathList(MultiImagePickerActivity.this.photoAdapter.getSelectedPaths());
                if (original_size_checkbox != null) {
                    result.setOriginalSize(original_size_checkbox.isChecked());
                }
                // -1 is RESULT_OK.
                MultiImagePickerActivity.this.setResult(-1, result.getIntent());
                MultiImagePickerActivity.this.finish();
            }
        }
    }
}
