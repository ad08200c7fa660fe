/*
 * Login entry screen that combines a story carousel, a ViewFlipper of pages and an SSO login
 * presenter. The flipper shows child 0 with the carousel, 1 for login and 2 for sign-up; intent
 * extras, button clicks, the back key and saved state move between these children. On first
 * creation and on each new intent, an SSO deep link is passed to the presenter as ssoLogin, and a
 * join-meet deep link opens a dialog that asks for a name. The activity also acts as the LoginView
 * that the presenter drives for progress, errors and navigation to home.
 */
package com.belrazo.binder.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.deeplink.DeepLinkHandler;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.util.Log;

public class LoginActivity extends BaseActivity
        implements LoginView, View.OnClickListener, ViewPager.OnPageChangeListener,
        AlertDialogFragment.DialogListener, AlertDialogFragment.DialogClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private ViewPager viewPager;
    private ImageView[] dots;

    private TextView titleView;

    private TextView subtitleView;

    private String[] titles;

    private String[] subtitles;

    private StoryPagerAdapter pagerAdapter;

    private ViewFlipper flipper;
    private SsoLoginPresenter presenter;

    private LoginFragment loginFragment;
    private SignupFragment signupFragment;


    /**
     * Copies the incoming intent, including its action, data and extras, and points it at the
     * activity class that Navigator maps to 104; CLEAR_TOP reuses an existing instance, which then
     * receives onNewIntent.
     */
    public static Intent createLoginIntent(Context context, Intent fromIntent) {
        Intent i;
        if (fromIntent == null) {
            i = new Intent(context, Navigator.getActivityClass(104));
        } else {
            i = new Intent(fromIntent);
            i.setClass(context, Navigator.getActivityClass(104));
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Like createLoginIntent, but it also copies the extras explicitly and adds CLEAR_TASK, so the
     * login screen starts on a fresh task.
     */
    public static Intent createLoginIntentWithExtras(Context context, Intent fromIntent) {
        Intent i;
        if (fromIntent == null) {
            i = new Intent(context, Navigator.getActivityClass(104));
        } else {
            i = new Intent(fromIntent);
            i.setClass(context, Navigator.getActivityClass(104));
            i.putExtras(fromIntent);
        }
        i.setClass(context, Navigator.getActivityClass(104));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    public static Intent createClearTaskLoginIntent(Context context) {
        Intent i = new Intent(context, Navigator.getActivityClass(104));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    /**
     * The dots are taken from the children of the viewGroup layout in their order. The pager
     * starts at item 1 because onPageSelected treats the first and last items as edges it bounces
     * back from.
     */
    private void initViewPager() {
        LinearLayout viewGroup = (LinearLayout) super.findViewById(R.id.viewGroup);

        if (viewGroup != null) {
            int imageNum = viewGroup.getChildCount();
            dots = new ImageView[imageNum];
            for (int i = 0; i < imageNum; i++) {
                dots[i] = (ImageView) viewGroup.getChildAt(i);
            }
        }

        viewPager = (ViewPager) super.findViewById(R.id.vp_pages);

        if (viewPager != null) {
            // Keeps only the next page on either side in memory.
            viewPager.setOffscreenPageLimit(1);

            int mPageMargin = getResources().getDimensionPixelSize(R.dimen.guide_page_margin);
            viewPager.setPageMargin(mPageMargin);
            viewPager.setOnPageChangeListener(this);
            pagerAdapter = new StoryPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (KeyboardUtils.shouldLockPortrait(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        TextView btnLogin = (TextView) super.findViewById(R.id.btn_login);
        if (btnLogin != null) {
            btnLogin.setOnClickListener(this);
        }
        TextView btnSignup = (TextView) super.findViewById(R.id.btn_signup);
        if (btnSignup != null) {
            if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_sign_up)) {
                btnSignup.setVisibility(View.GONE);
            }
            btnSignup.setOnClickListener(this);
        }

        titleView = (TextView) super.findViewById(R.id.title);
        subtitleView = (TextView) super.findViewById(R.id.subtitle);
        titles = getResources().getStringArray(R.array.story_title);
        subtitles = getResources().getStringArray(R.array.story_subtitle);
        initViewPager();

        flipper = (ViewFlipper) super.findViewById(R.id.flipper);
        loginFragment = (LoginFragment) super.findFragmentById(R.id.login_fragment);
        signupFragment = (SignupFragment) super.findFragmentById(R.id.signup_fragment);

        presenter = new SsoLoginPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(this);

        // When both extras are set, the log-in check runs second and wins, leaving child 1 on
        // screen.
        if (null != getIntent() && getIntent().getBooleanExtra("key_to_sign_up", false)) {
            flipper.setDisplayedChild(2);
        }

        if (null != getIntent() && getIntent().getBooleanExtra("key_to_log_in", false)) {
            flipper.setDisplayedChild(1);
        }

        // Deep links are handled only on a fresh start; on recreation the saved flipper child is
        // restored, so a link is not processed a second time.
        if (savedInstanceState == null) {
            handleSsoIntent(getIntent());
            boolean isJoinMeetIntent = handleJoinMeetIntent(getIntent());
            if (isJoinMeetIntent) {
                // Clearing the intent also means that a later navigateToHome passes a null intent
                // to the timeline.
                setIntent(null);
            }

        } else {
            int displayedChild = savedInstanceState.getInt("view_num");
            flipper.setDisplayedChild(displayedChild);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is cleaned up and dropped before super.onDestroy, so no view callback
        // reaches it after that point.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // if the activity was already launched and started.
        super.onNewIntent(intent);
        // The new intent must be set first, because handleSsoIntent reads the sign-up and log-in
        // flags from getIntent() rather than from its argument.
        setIntent(intent);

        handleSsoIntent(intent);
        handleJoinMeetIntent(intent);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // The current activity registered with the SDK manager is cleared while this screen is
        // showing.
        BinderSdkManager.setCurrentActivity((Activity) null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back as "view_num" in onCreate, which reopens the same page after the activity is
        // recreated.
        outState.putInt("view_num", flipper.getDisplayedChild());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_signup) {
            showSignupPage();
        } else if (id == R.id.btn_login) {
            showLoginPage();
        }
    }

    private void showLoginPage() {
        flipper.setDisplayedChild(1);
    }

    private void showSignupPage() {
        flipper.setDisplayedChild(2);
        if (signupFragment != null) {
            signupFragment.refreshSignupState();
        }
    }

    @Override
    public void onBackPressed() {
        // Children 1 and 2 return to the carousel, child 3 returns to login, and Back on the
        // carousel ends the whole process instead of only finishing the activity.
        if (flipper.getDisplayedChild() == 1) {
            flipper.setDisplayedChild(0);
        } else if (flipper.getDisplayedChild() == 2) {
            flipper.setDisplayedChild(0);
        } else if (flipper.getDisplayedChild() == 3) {
            flipper.setDisplayedChild(1);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result goes only to the fragment on the page now showing, login on child 1 and
        // sign-up on child 2; on any other child it is dropped.
        if (flipper.getDisplayedChild() == 1) {
            if (loginFragment != null) {
                loginFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
        if (flipper.getDisplayedChild() == 2) {
            if (signupFragment != null) {
                signupFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The first and last adapter items act as bumpers: selecting either one pushes the pager back
     * one step. With 5 items, for example, only items 1 to 3 stay selected, and they show
     * titles[0] to titles[2].
     */
    @Override
    public void onPageSelected(int position) {
        if (viewPager != null) {
            if (position == 0) {
                viewPager.setCurrentItem(position + 1);
            } else if (position == (pagerAdapter.getCount() - 1)) {
                viewPager.setCurrentItem(position - 1);
            }

            titleView.setText(titles[viewPager.getCurrentItem() - 1]);
            subtitleView.setText(subtitles[viewPager.getCurrentItem() - 1]);
            updateDots(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The source intent travels in the dialog arguments as "srcIntent", so a dialog rebuilt later
     * can still process the link. The activity provides the custom view through getView, and the
     * "join_meet_dialog" tag is what getView and onClickPositive check for.
     */
    private void showJoinMeetDialog(Intent intent) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
        builder.setTitle(BinderSdkManager.getLocalizedString(R.string.Join_Meet));
        builder.setPositiveButton(R.string.Join, this);
        builder.setNegativeButton(R.string.Cancel, this);
        if (intent != null) {
            Bundle args = new Bundle();
            args.putParcelable("srcIntent", intent);
            builder.setArguments(args);
        }
        builder.setViewProvider(this);
        builder.build().show(this.getSupportFragmentManager(), "join_meet_dialog");
    }

    /**
     * The dot whose index equals the pager position is given the selected drawable, and every
     * other dot is given the plain one.
     */
    private void updateDots(int index) {
        if (null == dots) {
            return;
        }
        for (int i = 0; i < dots.length; i++) {
            dots[index].setImageResource(R.drawable.dot_selected);
            if (index != i) {
                dots[i].setImageResource(R.drawable.dot);
            }
        }
    }

    /**
     * Returns true for a join-meet deep link. In that case it asks the guest's name in the join
     * dialog (Join then processes the link with it) and clears the activity intent.
     */
    private boolean handleJoinMeetIntent(Intent intent) {
        boolean isJoinMeetAction = DeepLinkHandler.UriAction.JOIN_MEET == DeepLinkHandler.getUriAction(intent);
        if (isJoinMeetAction) {
            showJoinMeetDialog(intent);
            setIntent(null);
        }
        return isJoinMeetAction;
    }

    @Override
    public void onClickPositive(final AlertDialogFragment dialog) {
        // The login-failed dialog also sends its OK click here, so the tag check keeps that click
        // from being treated as a join.
        if ("join_meet_dialog".equals(dialog.getTag())) {
            View dialogView = dialog.getContentView();
            EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            String name = editText.getText().toString();
            Bundle args = dialog.getArguments();
            if (args != null) {
                Object obj = args.getParcelable("srcIntent");
                if (obj instanceof Intent) {
                    // An empty name opens the dialog again with the same intent instead of
                    // joining; a non-empty name is added as the "username" extra before the deep
                    // link is processed.
                    if (TextUtils.isEmpty(name)) {
                        showJoinMeetDialog((Intent) obj);
                    } else {
                        ((Intent) obj).putExtra("username", name);
                        DeepLinkHandler.process(this, (Intent) obj);
                    }
                }
            }
        }
    }

    @Override
    public View getView(final AlertDialogFragment dialog) {
        // Only the join dialog gets a custom view: an edit field with the user-name hint, which
        // onClickPositive reads by its id. Any other tag returns null.
        if ("join_meet_dialog".equals(dialog.getTag())) {
            // custom dialog view
            LayoutInflater inflater = super.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            editText.setHint(R.string.user_name);
            return dialogView;
        }
        return null;
    }

    @Override
    public void showVerificationRequired() {

    }

    @Override
    public void navigateToHome() {
        // The current intent goes along to the timeline so the navigator can use it, and the login
        // screen is then finished.
        Navigator.navigateToTimeline(this, getIntent());
        super.finish();
    }

    @Override
    public void showError6(int result) {
        Log.d(TAG, "showLoginError(), errorCode={}", result);
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
        builder.setTitle(getResources().getString(R.string.Login_failed));
        // Result 2010 shows the organization-expired message, and every other code shows the
        // generic wrong-email-or-password text.
        if (result == 2010) {
            builder.setMessage(getResources().getString(R.string.Msg_org_expired));
        } else {
            builder.setMessage(getResources().getString(R.string.Incorrect_email_or_password_Please_verify_and_try_again));
        }
        builder.setPositiveButton(R.string.OK, this);
        AlertDialogFragment dialog = builder.build();
        super.showDialog(dialog, "login_failed_dialog");
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(this, getString(R.string.Logging_In));
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    /**
     * Reapplies the sign-up and log-in flags, then looks for a URI with the SSO login scheme. Both
     * the c_user and token query parameters are required; for example c_user=u1 and token=t1 lead
     * to ssoLogin("u1", "t1"), and if either one is empty it only logs.
     */
    private void handleSsoIntent(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "checkIntent(), intent is null");
            return;
        }
        if (null != getIntent() && getIntent().getBooleanExtra("key_to_sign_up", false)) {
            flipper.setDisplayedChild(2);
        }

        if (null != getIntent() && getIntent().getBooleanExtra("key_to_log_in", false)) {
            flipper.setDisplayedChild(1);
        }

        Uri uri = intent.getData();
        Log.d(TAG, "checkIntent(), uri scheme = " + (uri != null ? uri.getScheme() : null));
        if (uri != null && "belrazo-sso-login".equals(uri.getScheme())) {
            //get c_user and token
            String username = uri.getQueryParameter("c_user");
            String token = uri.getQueryParameter("token");
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(username)) {
                Log.e(TAG, "sso login failed");
                return;
            }
            Log.d(TAG, "start sso login");
            if (presenter != null) {
                presenter.ssoLogin(username, token);
            }
        }
    }
}
