/*
 * Base activity for screens built from a stack of fragments in the R.id.layout_stack container.
 * onCreate finishes at once when BinderSdkManager reports it is not initialized. Otherwise it sets
 * screenshot blocking, a portrait lock and the system bar colours from resource flags and
 * branding. Every push overload ends in one of two private methods that replace the container's
 * fragment and add the change to the back stack. pop and showDialog defer their work while
 * mIsPaused is set, storing it in mIsPop and mShowingDialogs, and onResume replays it.
 * attachConfiguration lets the fragment on top set up the action bar and bottom bar, with
 * isRootView telling it whether it is the only back-stack entry.
 */
package com.belrazo.binder.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.color.ColorUtils;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity
        implements BaseView, AlertDialogFragment.DialogClickListener {
    private static final String TAG = BaseActivity.class.getSimpleName();
    public static final String EXTRA_TITLE_RES_ID = "titleResId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";
    public static final String EXTRA_RAW_DATA = "data";

    /**
     * Framework dialog ids count up from 0x64 (100): alert is 100, alert action 101 and input 102.
     */
    public static final int FRAMEWORK_DLG_BASE = 0x64;
    public static final int ALERT_DLG_ID = FRAMEWORK_DLG_BASE;
    public static final int ALERT_ACTION_DLG_ID = FRAMEWORK_DLG_BASE + 1;
    public static final int INPUT_DLG_ID = FRAMEWORK_DLG_BASE + 2;

    public static final int RUNNING = 1000;

    public static final int PAUSED = 1001;

    public static final int DESTROYED = 1002;

    /**
     * Set in onPause and cleared at the start of onResume. showDialog and pop check it, and defer
     * their fragment work while it is true.
     */
    protected boolean mIsPaused;
    /**
     * Set by pop while paused and consumed once in onResume, so several pop calls made while
     * paused produce a single popBackStack on resume.
     */
    protected boolean mIsPop;

    /**
     * Dialogs queued by showDialog while paused, keyed by tag. Queuing a second dialog under the
     * same tag replaces the first.
     */
    private HashMap<String, DialogFragment> mShowingDialogs =
            new HashMap<>();

    static {
        // Runs once, when the class is loaded, before any instance's onCreate checks
        // BinderSdkManager.isInitialized.
        BinderSdkManager.getInstance().initializeFromStoredApplication();
    }

    protected ActionBarView mActionBar;
    protected View mRootView;

    protected ViewStub mViewStub;

    /**
     * Bound to this activity at construction. It receives permission results from
     * onRequestPermissionsResult and opens app settings from the rationale dialog's positive
     * button.
     */
    protected final PermissionHelper<BaseActivity> mPermissionHelper =
            PermissionHelper.forActivity(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base first and TranslatingContextWrapper goes outermost, so
        // resource and inflater lookups reach the translating wrapper before the Calligraphy one.
        Context context = CalligraphyContextWrapper.wrap(newBase);
        super.attachBaseContext(TranslatingContextWrapper.wrap(context, this));
    }

    /**
     * Looks only at the fragment currently in R.id.layout_stack. Since commit is asynchronous, a
     * just-pushed fragment shows up here only after its transaction has run.
     */
    protected void attachConfiguration() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        attachConfiguration(fragment);
        attachBottomBarConfiguration(fragment);
    }

    /**
     * The bottom bar is set up only when the fragment implements BottomBarProvider and returns a
     * non-null config. Otherwise mViewStub is left untouched, whereas the action bar is hidden in
     * the same case.
     */
    private void attachBottomBarConfiguration(Fragment fragment) {
        if (!(fragment instanceof BottomBarProvider)) {
            return;
        }

        BottomBarProvider bottomBarProvider = (BottomBarProvider) fragment;
        BottomBarConfig bottomBarConfig =
                bottomBarProvider.getBottomBarConfiguration(
                isRootView());
        if (bottomBarConfig == null) {
            return;
        }

        // mViewStub is not assigned here, so a subclass has to set it before this runs.
        bottomBarConfig.applyTo(mViewStub);
    }

    public interface BackPressHandler {
        boolean consumeBack();
    }

    public interface SystemBackStackListener {
        public void onBackStackChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops creation early when the SDK manager is not initialized. The isFinishing check
        // skips calling finish on an activity that is already finishing.
        if (!BinderSdkManager.isInitialized() && !isFinishing()) {
            finish();
            return;
        }

        // Global.Init runs only when the enable_native_pdf boolean resource is true.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Global.Init(this);
        }

        // FLAG_SECURE is set unless enable_screenshot is true; it keeps the window out of
        // screenshots and screen recordings.
        if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_screenshot)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Registered here and removed in onDestroy. The listener only forwards each change to
        // onSystemBackStackChanged.
        super.getSupportFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
        // Portrait is forced only when KeyboardUtils.shouldLockPortrait agrees and a subclass has
        // not overridden isAutoRotate to return true.
        if (KeyboardUtils.shouldLockPortrait(this) && !isAutoRotate()) {
            // Keep it portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // setStatusBarColor needs API 21 and takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. The colour is branding colour 2 darkened by a factor
        // of 0.15f.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isNeedSetStatusBarColor()) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ColorUtils.darken(BrandingManager.getInstance().getBrandingColor2(), 0.15f));
            }
        }
        // The navigation bar is turned black only on API 29 (Q) or later, and only when
        // KeyboardUtils.shouldUseBlackNavigationBar returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && KeyboardUtils.shouldUseBlackNavigationBar(this)) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
    }

    protected boolean isAutoRotate() {
        return false;
    }

    protected boolean isNeedSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Cleared before the replay below, so a showDialog call made during resume shows directly
        // instead of being queued again.
        mIsPaused = false;
        super.onResume();

        // Shows every dialog that showDialog queued while paused, then empties the map. HashMap
        // iteration order is unspecified, so several queued dialogs may appear in any order.
        for (String dialogId : mShowingDialogs.keySet()) {
            DialogFragment dialog = mShowingDialogs.get(dialogId);
            dialog.show(getSupportFragmentManager(), dialogId);
        }
        mShowingDialogs.clear();

        // Carries out a pop that was requested while paused.
        if (mIsPop) {
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        }

        // Registers this as the current activity. onDestroy clears the registration only if it
        // still points here.
        BinderSdkManager.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden through mRootView. The current-activity reference is cleared only
        // when it is still this activity, so a newer activity that registered itself in its own
        // onResume is kept.
        KeyboardUtils.hideKeyboard(mRootView);
        getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        if (BinderSdkManager.getCurrentActivity() == this) {
            BinderSdkManager.setCurrentActivity((Activity) null);
        }
        ProgressHelper.dismiss(this);
    }

    public void push(Class<? extends Fragment> fragmentClass) {
        push(fragmentClass, null);
    }

    /**
     * Fragment.instantiate creates the fragment by class name and sets data as its arguments; data
     * may be null.
     */
    public void push(Class<? extends Fragment> fragmentClass, Bundle data) {
        String className = fragmentClass.getName();
        Fragment fragment = Fragment.instantiate(this, className, data);
        push(fragment);
    }

    public void push(Fragment fragment) {
        push(fragment, null);
    }

    public void push(Fragment fragment, String backstackName) {
        push(fragment, backstackName, R.id.layout_stack);
    }

    public void push(Fragment fragment, int animIn, int animOut,
                     String backstackName) {
        push(fragment, animIn, animOut, backstackName, R.id.layout_stack);
    }

    /**
     * push fragment to layout stack that specified by id.
     *
     */
    public void push(Class<? extends Fragment> fragmentClass, int id) {
        push(fragmentClass, null, id);
    }

    /**
     * push fragment to layout stack that specified by id.
     *
     */
    public void push(Class<? extends Fragment> fragmentClass, Bundle data,
                     int id) {
        String className = fragmentClass.getName();
        Fragment fragment = Fragment.instantiate(this, className, data);
        push(fragment, id);
    }

    public void push(Fragment fragment, int id) {
        push(fragment, null, id);
    }

    /**
     * A null fragment is ignored. backstackName is used both as the fragment tag and as the
     * back-stack entry name, and both may be null.
     */
    private void push(Fragment fragment, String backstackName, int id) {
        if (null == fragment) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        ft.replace(id, fragment, backstackName);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(backstackName);

        ft.commit();
    }

    private void push(final Fragment fragment, int animIn, int animOut, String backstackName, int id) {
        if (null == fragment) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        // The arguments are enter, exit, popEnter and popExit. animIn plays when the new fragment
        // enters on push, and animOut plays when it leaves on pop. 0 means no animation for the
        // outgoing fragment on push and for the returning fragment on pop.
        ft.setCustomAnimations(animIn, 0, 0, animOut);
        ft.replace(id, fragment, backstackName);
        ft.addToBackStack(backstackName);

        ft.commit();
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Only the dialog tagged "permission_rationale_dialog" does anything here: it opens app
        // settings. Positive clicks on any other tag are ignored.
        if ("permission_rationale_dialog".equals(dialog.getTag())) {
            mPermissionHelper.openAppSettings();
        }
    }

    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mIsPaused={}", tag, mIsPaused);
        // While paused the dialog is only stored and is shown in onResume; otherwise it is shown
        // at once.
        if (mIsPaused) {
            mShowingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getSupportFragmentManager(), tag);
        }
    }

    public boolean isTopView(Class<? extends Fragment> clz) {

        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        // Returns false when the container holds no fragment.
        return fragment != null && clz.isInstance(fragment);
    }

    /**
     * @return whether current activity only has one fragment
     */
    public boolean isRootView() {
        // True for zero or one back-stack entries. For example, after the first push the count is
        // 1, so this is root; after a second push the count is 2, so it is not.
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    // Basic View methods.
    @Override
    public void showError(String error) {
        Toast.makeText(BaseActivity.this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(BaseActivity.this);
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    /**
     * Hook called on every back-stack change through mBackStackChangedListener; empty by default.
     */
    protected void onSystemBackStackChanged() {
    }

    public void pop() {
        if (!mIsPaused) {
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        } else {
            mIsPop = true;
        }
    }

    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {

                @Override
                public void onBackStackChanged() {
                    onSystemBackStackChanged();
                }
            };

    protected Fragment findFragmentById(int resId) {
        return getSupportFragmentManager().findFragmentById(resId);
    }

    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The click listener is attached whenever the fragment implements View.OnClickListener, even
     * if it provides no config. A fragment that is not an ActionBarProvider hides the bar. A
     * provider that returns null leaves the bar as it was. A non-null config is applied and the
     * bar is made visible. Every step is skipped when mActionBar is null.
     */
    private void attachConfiguration(Fragment fragment) {
        if (mActionBar != null && fragment instanceof View.OnClickListener) {
            mActionBar.setOnClickListener((View.OnClickListener) fragment);
        }

        if (!(fragment instanceof ActionBarProvider)) {
            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
            return;
        }

        ActionBarProvider bP = (ActionBarProvider) fragment;
        ActionBarConfig aC = bP.getActionBarConfig(isRootView());
        if (aC == null) {
            return;
        }

        if (mActionBar != null) {
            mActionBar.setActionBarConfiguration(aC);
            mActionBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after super, so the framework's own handling comes first.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
