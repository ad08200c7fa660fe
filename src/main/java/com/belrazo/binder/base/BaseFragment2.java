/*
 * Base fragment whose subclasses build their view by overriding onCreateView(Bundle) and calling
 * setContentView; the framework onCreateView then returns the stored view. onResume and onPause
 * track mPaused, replay dialogs queued by showDialog, and call the onFragmentResume and
 * onFragmentPause hooks. setUserVisibleHint also calls those hooks when the visibility of a
 * resumed fragment flips. For retained fragments it keeps the child fragment manager and, on
 * reattach, writes it back into Fragment's private field through reflection. Permission results
 * and the rationale dialog's positive click go to a PermissionHelper.
 */
package com.belrazo.binder.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class BaseFragment2 extends Fragment implements BaseView,
        AlertDialogFragment.DialogClickListener, AlertDialogFragment.DialogListener {
    private static final String TAG = BaseFragment2.class.getSimpleName();
    protected LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mContentView;
    protected View mRootView;

    private HashMap<String, DialogFragment> mShowingDialogs =
            new HashMap<>();
    private boolean mPaused;
    /**
     * Child manager kept across attaches of a retained-instance fragment. It is cleared in
     * onDestroyView.
     */
    private FragmentManager mRetainedChildFragmentManager;

    protected final PermissionHelper<BaseFragment2> mPermissionHelper =
            PermissionHelper.forFragment(this);


    // Override methods in Activity.
    public View findViewById(int id) {
        // Searches only the view passed to setContentView. It returns null before that call and
        // after onDestroyView.
        return mContentView != null ? mContentView.findViewById(id) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored so that setContentView(int) can inflate during the onCreateView(Bundle) hook
        // called next. Both are cleared in onDestroyView.
        mInflater = inflater;
        mContainer = container;
        onCreateView(savedInstanceState);

        // When the hook sets no content view, the base Fragment's default onCreateView result is
        // returned.
        if (mContentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return mContentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only retained-instance fragments keep a child manager. The first attach records it, and
        // later attaches put it back.
        if (getRetainInstance()) {
            if (mRetainedChildFragmentManager != null) {
                // We're maintaining a separate child fragment manager for
                // retained instance fragments, that we want to reuse + attach again.
                try {
                    // Writes the kept manager into the support Fragment's private
                    // mChildFragmentManager field. If the field is missing or inaccessible, the
                    // stack trace is printed and the fragment keeps its current manager.
                    Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
                    f.setAccessible(true);
                    f.set(this, mRetainedChildFragmentManager);
                } catch (NoSuchFieldException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            } else {
                mRetainedChildFragmentManager = getChildFragmentManager();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Finishes the host when the SDK is not initialized. Unlike BaseActivity.onCreate,
        // creation carries on afterwards.
        if (!BinderSdkManager.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyboardUtils.hideKeyboard(mRootView);
        mInflater = null;
        mContainer = null;
        mContentView = null;

        // Cleared here, so the next onAttach records whatever child manager the fragment has then.
        mRetainedChildFragmentManager = null;
        ProgressHelper.dismiss(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after super.onResume. Queued dialogs are then shown through the fragment's own
        // FragmentManager, not through the child manager that showDialog uses when not paused.
        mPaused = false;
        for (String dialogId : mShowingDialogs.keySet()) {
            DialogFragment dialog = mShowingDialogs.get(dialogId);
            System.out.println("!!!!!!! unpause dialog: " + dialogId + " ; " + dialog);
            dialog.show(super.getFragmentManager(), dialogId);
        }
        mShowingDialogs.clear();
        onFragmentResume();
    }

    @Override
    public void onPause() {
        // The hook runs before super.onPause, and mPaused is set only after it.
        onFragmentPause();
        super.onPause();
        mPaused = true;
    }

    /**
     * A tab's fragment (lazily loaded) goes out of sight and comes back as its tab is left and
     * chosen, while it stays resumed: the hooks hear that too.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Counts as a change only while resumed and when the hint actually flips. The pause hook
        // runs before the hint is updated, the resume hook after. For example, if the fragment is
        // resumed with hint true, setting false calls onFragmentPause once; setting false again
        // does nothing.
        boolean changed = isResumed() && isVisibleToUser != getUserVisibleHint();
        if (changed && !isVisibleToUser) {
            onFragmentPause();
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && isVisibleToUser) {
            onFragmentResume();
        }
    }

    protected void onCreateView(Bundle savedInstanceState) {
    }

    /**
     * Called at the end of onResume: the fragment is in front again.
     */
    protected void onFragmentResume() {
    }

    /**
     * Called at the start of onPause: the fragment goes out of sight.
     */
    protected void onFragmentPause() {
    }

    protected void setContentView(int resId) {
        // Inflates against the stored container with attachToRoot false. It needs mInflater, so it
        // works only from onCreateView until onDestroyView.
        setContentView(mInflater.inflate(resId, mContainer, false));
    }

    protected void setContentView(View view) {
        mContentView = view;
    }

    protected View getContentView() {
        return mContentView;
    }

    protected FragmentManager getRetainedChildFragmentManager() {
        // Recorded lazily when onAttach has not stored a manager yet.
        if (mRetainedChildFragmentManager == null) {
            mRetainedChildFragmentManager = getChildFragmentManager();
        }
        return mRetainedChildFragmentManager;
    }

    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, mPaused);
        // While paused the dialog is stored by tag, replacing any earlier dialog with that tag;
        // otherwise it is shown through the child fragment manager.
        if (mPaused) {
            System.out.println("!!!!!!! storing dialog: " + tag + " ; " + dialog);
            mShowingDialogs.put(tag, dialog);
        } else {
            System.out.println("!!!!!!! showing dialog: " + tag + " ; " + dialog);
            dialog.show(super.getChildFragmentManager(), tag);
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Only the dialog tagged "permission_rationale_dialog" reacts: it opens app settings.
        if ("permission_rationale_dialog".equals(dialog.getTag())) {
            mPermissionHelper.openAppSettings();
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Returns no custom view for any dialog.
        return null;
    }

    // Basic View methods.
    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
