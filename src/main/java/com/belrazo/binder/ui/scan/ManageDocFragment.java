/*
 * Shows the pages of a scanned document one per screen in a ViewPager and lets the user crop,
 * delete or add pages, rename the document and send it. Page data lives in a DocScanViewModel
 * taken from the activity, so it is shared with the scan screen. The view model reports added,
 * deleted and cropped pages through an event listener, and each report runs onPagesUpdated to
 * reload the adapter, fix the current index and refresh the "n / total" label. onCreate must
 * obtain the activity before onViewCreated runs, since the action bar title is read from the view
 * model there. onResume reloads the pages and attaches the page-change listener, which onPause
 * detaches.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Objects;

public class ManageDocFragment extends BaseFragment2 implements AlertDialogFragment.DialogListener {

    /**
     * DLG_RENAME is given as the rename dialog's tag and matched in getView and onClickPositive to
     * tell that dialog's callbacks apart.
     */
    private static final String DLG_RENAME = "dlg_rename";
    private static final String DLG_CLOSE = "dlg_close";

    private static final String TAG = ManageDocFragment.class.getSimpleName();

    private ActionBarView mActionBar;

    private ImageButton mCropButton;
    private ImageButton mScanButton;
    private ImageButton mDeleteButton;
    private TextView mPageInfoTextView;

    private ViewPager mViewPager;

    private DocPagerAdapter mAdapter;
    private DocScanViewModel mViewModel;

    /**
     * Index of the page shown in the pager. It stays -1 until onPagesUpdated first runs and moves
     * it to 0, and the page-change listener keeps it in step with swipes.
     */
    private int mCurrentPosition = -1;

    /**
     * Passes the file name of the visible page to the crop screen, so it relies on onPagesUpdated
     * having set a valid index first.
     */
    private Bundle getCropBundle() {
        Bundle args = new Bundle();
        args.putString("crop_file_name", mAdapter.getPage(mCurrentPosition));
        return args;
    }

    /**
     * Re-reads every page from the view model. When no pages remain, it navigates back to the scan
     * screen and leaves the adapter and index untouched. Otherwise it keeps the current index
     * unless scrollToLast is set, the list got shorter or no index is set yet, in which case it
     * starts at 0. Example: deleting the third of 3 pages
     * at index 2 leaves 2 pages, so the index becomes 1.
     */
    private void onPagesUpdated(boolean scrollToLast) {
        List<String> pages = mViewModel.getPages();
        int pagesCount = pages.size();
        if (pagesCount == 0) {
            Navigation.findNavController(mViewPager).navigate(R.id.action_manageDocFragment_to_scanDocFragment);
            return;
        }
        Log.d(TAG, "onPagesUpdated, pages count = " + pagesCount);
        // The adapter gets the fresh list and is told to redraw before the index moves, so
        // setCurrentItem works against the new page count.
        mAdapter.setPages(pages);
        mAdapter.notifyDataSetChanged();

        // A request for the newest page and an index past the end both land on the last page. For
        // example, 4 pages with scrollToLast give index 3, and index 5 with 3 pages gives 2. An
        // unset index of -1 becomes 0.
        if (scrollToLast || mCurrentPosition >= pagesCount) {
            mCurrentPosition = pagesCount - 1;
        } else if (mCurrentPosition < 0) {
            mCurrentPosition = 0;
        }
        mViewPager.setCurrentItem(mCurrentPosition, false);
        Log.d(TAG, "onPagesUpdated, scroll to page " + mCurrentPosition);
        // The label is refreshed here directly because in onResume this runs before the
        // page-change listener is attached.
        updateInfoView();
    }

    /**
     * Builds a dialog whose body comes from getView in this fragment and whose Rename button calls
     * onClickPositive. It returns quietly when the fragment has no activity.
     */
    private void showRenameDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(activity);
        builder.setTitle(R.string.Rename);
        builder.setViewProvider(this);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.build(), DLG_RENAME);
    }

    private void updateInfoView() {
        int total = mAdapter.getCount();
        // Shown numbers are 1-based, so index 0 of 3 pages reads "1 / 3", and an empty adapter
        // reads "0 / 0".
        int i = mCurrentPosition + 1;
        if (total == 0) {
            i = 0;
        }
        mPageInfoTextView.setText(String.valueOf(i) + " / " + total);
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Supplies the rename field, prefilled with the current document name and fully selected
        // so typing replaces it. Other dialogs fall back to the base class.
        if (DLG_RENAME.equals(dialog.getTag())) {
            View view = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setSingleLine(true);
            editText.setText(mViewModel.getFileName());
            editText.selectAll();
            return view;
        }
        return super.getView(dialog);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        if (DLG_RENAME.equals(dialog.getTag())) {
            View view = dialog.getContentView();
            EditText editText = (EditText) view.findViewById(R.id.editText);
            String name = editText.getText().toString();
            // An empty entry keeps the old name and title, and the keyboard is hidden whether or
            // not the name changed.
            if (!TextUtils.isEmpty(name)) {
                mViewModel.updateFileName(name);
                mActionBar.setTitle(name);
            }

            KeyboardUtils.hideKeyboard(getActivity(), editText);
        }
    }

    /**
     * Serves both the action bar and its title view, and the clicked view's id picks the action.
     * The left button cancels the scan, the right one shows progress and builds the PDF, and the
     * title opens the rename dialog.
     */
    private final View.OnClickListener mActionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_left_text) {
                mViewModel.cancel();
            } else if (id == R.id.btn_right_text) {
                showProgress();
                mViewModel.createPdf();
            } else if (id == R.id.tv_title) {
                showRenameDialog();
            }
        }
    };

    /**
     * Removes the page under the current index. The view model then reports it through
     * onPageDeleted, which reloads and clamps the index, or leaves for the scan screen when no
     * pages remain.
     */
    private final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewModel.removePage(mAdapter.getPage(mCurrentPosition));
        }
    };

    /**
     * Maps view model events to page reloads. A new page jumps to the last page, while deletes and
     * crops keep the current index where it still fits.
     */
    private final DocScanViewModel.EventListener mEventListener = new DocScanViewModel.EventListener() {
        @Override
        public void onPageAdded(String fileName) {
            onPagesUpdated(true);
        }

        @Override
        public void onPageDeleted(String fileName) {
            onPagesUpdated(false);
        }

        @Override
        public void onPageCropped(String fileName) {
            onPagesUpdated(false);
        }
    };

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            // Tracks swipes so delete, crop and the label act on the visible page.
            mCurrentPosition = pos;
            Log.d(TAG, "onPageSelected: " + pos);
            updateInfoView();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Without an activity, the view model and adapter stay null.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mViewModel = ViewModelProviders.of(activity).get(DocScanViewModel.class);
            // The listener is set on the activity-scoped view model, which ScanDocFragment also
            // uses to add pages.
            mViewModel.setEventListener(mEventListener);

            mAdapter = new DocPagerAdapter(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_manage_doc, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Detached here and reattached in onResume, so swipes are only tracked while the fragment
        // is resumed.
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Reloads the pages first, since the list may have changed while another screen was shown,
        // and only then attaches the listener.
        onPagesUpdated(false);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mActionBar = view.findViewById(R.id.manage_doc_title_bar);
        mActionBar.setOnClickListener(mActionBarClickListener);
        // The title view gets its own click listener so a tap on it reaches
        // mActionBarClickListener with the tv_title id.
        mActionBar.findViewById(R.id.tv_title).setOnClickListener(mActionBarClickListener);
        mActionBar.setTitle(mViewModel.getFileName());
        mActionBar.setLeftButtonText(R.string.Cancel);
        mActionBar.setRightButtonText(R.string.Send);

        mCropButton = view.findViewById(R.id.manage_doc_crop);
        // The crop bundle is built at click time, so it names the page visible at that moment.
        mCropButton.setOnClickListener(button -> Navigation.findNavController(mCropButton).navigate(R.id.action_manageDocFragment_to_cropDocFragment, getCropBundle()));

        mScanButton = view.findViewById(R.id.manage_doc_scan);
        mScanButton.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_manageDocFragment_to_scanDocFragment));

        mDeleteButton = view.findViewById(R.id.manage_doc_delete);
        mDeleteButton.setOnClickListener(mDeleteClickListener);

        mPageInfoTextView = (TextView) view.findViewById(R.id.manage_doc_info);

        mViewPager = view.findViewById(R.id.manage_doc_page);
        mViewPager.setAdapter(mAdapter);
    }
}
