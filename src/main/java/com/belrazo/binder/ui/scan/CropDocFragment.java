/*
 * Lets the user adjust a crop quadrangle over an image file and hands the result to the
 * activity-scoped DocScanViewModel. The file path arrives as a fragment argument in onCreate, the
 * views are bound in onViewCreated, and the bitmap is decoded into the crop view in onResume, so
 * that order of lifecycle calls is relied on. Pressing Done disables the action bar while cropPage
 * runs. Its callback re-enables the bar and, on success, navigates back up the nav graph, which
 * Cancel does at once.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ActionBarView;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * The fragment for cropping doc
 */
public class CropDocFragment extends Fragment {
    private static final String TAG = CropDocFragment.class.getSimpleName();
    /**
     * Argument key under which the caller passes the path of the image file to crop.
     */
    static final String ARG_CROP_FILE_NAME = "crop_file_name";
    private String mCropFileName;

    private DocScanViewModel mViewModel;

    private CropImageView mCropImageView;
    private ActionBarView mActionBar;
    /**
     * Completion callback for cropPage. The bar is re-enabled whether or not cropping worked, but
     * the fragment only leaves on success, so after a failed crop the user stays here and can
     * press Done again.
     */
    private final DocScanViewModel.Callback mCallback = new DocScanViewModel.Callback() {

        @Override
        public void onSuccess(boolean success) {
            mActionBar.setEnabled(true);
            if (success) {
                returnManageView();
            }
        }
    };

    private final View.OnClickListener mActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_left_text) {
                Navigation.findNavController(view).navigateUp();
            } else if (id == R.id.btn_right_text) {
                // Disabled first so a second tap cannot start another crop before the callback
                // fires.
                mActionBar.setEnabled(false);
                mViewModel.cropPage(mCropImageView.getBitmap(), mCropImageView.getCropPoints(),
                        mCropFileName, mCallback);
            }
        }
    };

    private void returnManageView() {
        Navigation.findNavController(mCropImageView).navigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCropFileName = args.getString(ARG_CROP_FILE_NAME);
        }
        // Scoped to the activity rather than this fragment, so this is the same view model
        // instance, pages and listener that DocScanActivity uses.
        mViewModel = ViewModelProviders.of(getActivity()).get(DocScanViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_doc, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no path argument the crop view is left without an image. Decoding runs on every
        // resume, so the image is reloaded from the original file each time.
        if (!TextUtils.isEmpty(mCropFileName)) {
            mCropImageView.setImageToCrop(BitmapFactory.decodeFile(mCropFileName));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar = (ActionBarView) view.findViewById(R.id.crop_doc_title_bar);
        mActionBar.setLeftButtonText(R.string.Cancel);
        mActionBar.setRightButtonText(R.string.Done);
        mActionBar.setTitle(R.string.Crop);
        mActionBar.setOnClickListener(mActionBarClickListener);
        mCropImageView = (CropImageView) view.findViewById(R.id.crop_doc_body);
    }
}
