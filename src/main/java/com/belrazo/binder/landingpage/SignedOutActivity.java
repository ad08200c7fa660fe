/*
 * Runs the signed-out landing screen. It shows intro pages in a pager with dot indicators and a
 * flipper that switches to the signup or login form; both form fragments share the activity's
 * sign-in controller. Sign-in outcomes from controller callbacks and from SSO links become
 * UserEvent posts on the bus. The activity subscribes to the same bus and answers each event by
 * opening email verification, opening the main screen or showing an error dialog. Bus registration
 * and controller setup happen in onCreate, and both are undone in onDestroy.
 */
package com.belrazo.binder.landingpage;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.AppContext;
import com.belrazo.binder.BaseActivity;
import com.belrazo.binder.BusManager;
import com.belrazo.binder.ErrorDialogs;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.animation.AnimationHelper;
import com.belrazo.binder.event.UserEvent;
import com.belrazo.binder.session.ResultInfo;
import com.belrazo.binder.session.SessionManager;
import com.belrazo.binder.session.SignInController;
import com.belrazo.binder.session.SignInView;
import com.belrazo.binder.tabs.MainActivity;
import com.belrazo.binder.util.AdapterUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.util.DeviceUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.widget.LoadingDialog;

public class SignedOutActivity extends BaseActivity implements ViewPager.f, View.OnClickListener, SignInView {

    private static final String TAG = "SignedOutActivity";

    /**
     * Taken from AppContext in onCreate and handed to both form fragments. onDestroy cleans it up
     * and sets it to null.
     */
    private SignInController signInController;

	private LoginFragment loginFragment;

	private SignupFragment signupFragment;
	
	private ViewFlipper flipper;
	
	private GuidePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Holds one entry per child of the dots layout, in layout order. It stays null when that
	 * layout is missing, and then updateDots does nothing.
	 */
	private ImageView[] dotViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        signInController = AppContext.getInstance().getSignInController();
        // The view is set before anything else so that the controller's callbacks reach this
        // activity.
        signInController.setView(this);

		setContentView(R.layout.activity_signed_out);

		rootView = super.findViewById(R.id.MX_RootView);

        // Phones are locked to portrait; other devices keep the default orientation.
        if(DeviceUtils.isPhone(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		// add button listener
		TextView tv = (TextView) super.findViewById(R.id.btn_login);
		if(tv != null) {
			tv.setOnClickListener(this);
		}
		tv = (TextView) super.findViewById(R.id.btn_signup);
		if(tv != null) {
			tv.setOnClickListener(this);
		}

		// Find dot views
		LinearLayout dotsLayout = (LinearLayout) super.findViewById(R.id.viewGroup);
		if(dotsLayout != null) {
			int childCnt = dotsLayout.getChildCount();
			dotViews = new ImageView[childCnt];

			for (int i = 0; i < childCnt; i++) {
				dotViews[i] = (ImageView) dotsLayout.getChildAt(i);
			}			
		}
		
		// Intro pages
		viewPager = (ViewPager) super.findViewById(R.id.vp_pages);
		if (viewPager != null) {
			viewPager.setOffscreenPageLimit(1);
			int pageMargin = getResources().getDimensionPixelSize(
					R.dimen.guide_page_margin);
			viewPager.setPageMargin(pageMargin);
			
			viewPager.setOnPageChangeListener(this);
			pagerAdapter = new GuidePagerAdapter(this);
			viewPager.setAdapter(pagerAdapter);
			// The pager starts at position 1. e_ moves it off position 0 and off the last
			// position, so neither end page stays on screen.
			viewPager.setCurrentItem(1);
		}
		
		// flipper
		flipper = (ViewFlipper) super.findViewById(R.id.flipper);
		// Either fragment may be absent. showLoginPage uses whether the signup fragment exists to
		// decide which flipper child holds the login form.
		signupFragment = (SignupFragment) FragmentUtils.findFragment(f(), R.id.signup_fragment);
		if(signupFragment != null) {
            signupFragment.setSignInController(signInController);
		}
		loginFragment = (LoginFragment) FragmentUtils.findFragment(f(), R.id.login_fragment);
		if(loginFragment != null) {
            loginFragment.setSignInController(signInController);
		}

		// When shouldShowStartPage() is true, StartPageFragment is pushed in a stack activity on
		// top of this screen.
		if(shouldShowStartPage()) {
			NavigationUtils.startFragment(this, MXStackActivity.class, StartPageFragment.class.getName(), null);
		}

		// Registering here lets the events posted by this class reach onUserRegisterLoginEvent.
		// onDestroy unregisters.
		BusManager.getInstance().register(this);

        // An unverified email opens the verification screen on top of this one right away.
        if(!SessionManager.getInstance().isEmailVerified()) {
            startEmailVerification();
        }

        // Handles the launch intent here; onNewIntent handles any later ones.
        checkIntent2(getIntent());
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent2(intent);
    }

    /**
     * Handles belrazo-sso-login links both at creation and when a new intent arrives. Both c_user
     * and token must be non-empty, or the loading dialog is closed and nothing else happens.
     */
    private void checkIntent2(Intent intent) {
        if(intent == null) {
            Log.e(TAG, "checkIntent(), intent is null");
            return;
        }
        Uri uri = intent.getData();
        // only the scheme is logged, the query carries the SSO token
        Log.d(TAG, "checkIntent(), uri scheme = " + (uri == null ? null : uri.getScheme()));
        if(uri == null) {
            return;
        }
        if("belrazo-sso-login".equals(uri.getScheme())) {
            LoadingDialog.show(this, getString(R.string.Logging_In));
            String eid = uri.getQueryParameter("c_user");
            String token = uri.getQueryParameter("token");
            if(TextUtils.isEmpty(token) || TextUtils.isEmpty(eid)) {
                Log.e(TAG, "sso login failed");
                LoadingDialog.dismiss();
            } else {
                Log.d(TAG, "start sso login");
                // A return of 10101 posts the login-success event right away. Any other value
                // posts nothing here.
                int ret = signInController.loginWithSso(eid, token);
                if(ret == 10101) {
                    postLoginEvent();
                }
            }
        }
    }

    /**
     * This and the next three callbacks close the loading dialog and post a UserEvent instead of
     * acting directly, so onUserRegisterLoginEvent handles every outcome in one place.
     */
    @Override
    public void onUserRegisterSuccess() {
        Log.d(TAG, "onUserRegisterSuccess");
        LoadingDialog.dismiss();
        postRegisterEvent();
    }

    @Override
    public void onUserRegisterFailed(int error, String errorMessage) {
        Log.d(TAG, "onUserRegisterFailed errorCode=" + error + " message=" + errorMessage);
        LoadingDialog.dismiss();
        // 4: register failed
        UserEvent event = new UserEvent(4);
        event.setErrorCode(error);
        event.setErrorMessage(errorMessage);
        BusManager.getInstance().post(event);
    }

    @Override
    public void onUserLoginSuccess2() {
        Log.d(TAG, "onUserLoginSuccess()");
        LoadingDialog.dismiss();
        postLoginEvent();
    }

    @Override
    public void onUserLoginFailed(int error, String errorMessage) {
        Log.d(TAG, "onUserLoginFailed errorCode=" + error + " message=" + errorMessage);
        LoadingDialog.dismiss();
        postLoginFailedEvent(error, errorMessage);
    }

    /**
     * This and the next three callbacks have empty bodies, so these results cause nothing on this
     * screen.
     */
    @Override
    public void onResult(ResultInfo result) {

    }

    @Override
    public void onMinimumBuildRequired(int minimumAndroidBuildCode, String message) {

    }

    @Override
    public void onMultiLinkReceived(String multiLinkUrl, String hostName, long freshness) {

    }

    @Override
    public void onRequestFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onAppNeedUpgrade() {
        MXAlertDialog.show(this, getString(R.string.Application_Need_Upgrade), null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_signup) {
            showSignupPage();
        } else if (id == R.id.btn_login) {
            showLoginPage();
        }
    }

    private void showLoginPage() {
		if(flipper == null) {
			return;
		}
        // The signup form is always child 1. With a signup fragment present the login form is
        // child 2; without one it is child 1.
        int childIndex = signupFragment != null? 2 : 1;
        AnimationHelper.flipTo(flipper,
                AnimationHelper.AnimationType.RIGHT_LEFT, childIndex, 200);

        View loginView = flipper.getChildAt(childIndex);
        // Focuses the email field of the login child that was just flipped in.
        final EditText editText = (EditText) loginView.findViewById(R.id.edt_email);
        editText.requestFocus();
	}

	private void showSignupPage() {
		if(flipper == null) {
			return;
		}
		int childIndex = 1;
        AnimationHelper.flipTo(flipper,
                AnimationHelper.AnimationType.RIGHT_LEFT, childIndex, 200);

        View signupView = flipper.getChildAt(childIndex);
        // Focuses the first-name field of the signup child.
        final EditText editText = (EditText) signupView.findViewById(R.id.edit_firstname);
        editText.requestFocus();
	}
	
	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing
	}

	@Override
	public void e_(int position) {
		if(viewPager == null) {
			return;
		}
		
		// Example: arriving at position 0 jumps the pager to 1. Arriving at the position one below
		// pagerAdapter.b() steps it back by one. The dots then follow getCurrentItem(), which is
		// the position after any jump.
		if(position == 0) {
			viewPager.setCurrentItem(position + 1);
		} else if(position == pagerAdapter.b() - 1) {
			viewPager.setCurrentItem(position - 1);			
		}
		
		updateDots(viewPager.getCurrentItem());
	}

	@Override
	public void f_(int state) {
		// do nothing
	}

	/**
	 * Marks dotViews[current] as selected and every other dot as plain, so current must be a valid
	 * index into the array.
	 */
	private void updateDots(int current) {
		if(dotViews == null) {
			return;
		}
		
		for (int i = 0; i < dotViews.length; i++) {
			dotViews[current].setImageResource(R.drawable.dot_selected);
			if (current != i) {
				dotViews[i].setImageResource(R.drawable.dot);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters from the bus before the activity goes away so that no later events reach it.
		BusManager.getInstance().unregister(this);
		AdapterUtils.cleanup(pagerAdapter);

        if(signInController != null) {
            signInController.cleanup();
            signInController = null;
        }
		super.onDestroy();
	}
	
	@Subscribe
	public void onUserRegisterLoginEvent(UserEvent event) {
		int eventCode = event.getType();
		switch (eventCode) {
		// login success, register success
		case 1:
		case 3:
			navigateAfterRegister();
			break;
		// register failed
		case 4:
			ErrorDialogs.showRegisterError(this, event.getError());
			break;
		// login failed
		case 2:
			ErrorDialogs.showLoginError(this, event.getError());
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the process is killed, which ends the whole app and not
		// only this activity.
		Process.killProcess(Process.myPid());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void startMainActivity() {
		Intent intent = new Intent(SignedOutActivity.this, MainActivity.class);
		// The main screen gets this flag set to true.
		intent.putExtra("show_invite_contacts_for_first_user", true);
		startActivity(intent);
		// Finishing means that going back from the main screen does not return here.
		finish();
	}
	
	private void startEmailVerification() {
		Intent intent = new Intent(SignedOutActivity.this,
				EmailVerificationActivity.class);
		super.startActivity(intent);
	}

	/**
	 * Returns false after opening email verification when the email is unverified. Otherwise it
	 * opens the main screen and returns true.
	 */
	private boolean navigateAfterRegister() {
		boolean result = true;
        if(!SessionManager.getInstance().isEmailVerified()) {
			startEmailVerification();
			result = false;
		} else {
			startMainActivity();
			result = true;
		}
		return result;
	}

    private void postLoginEvent() {
        // 1: login success
        UserEvent event = new UserEvent(1);
        BusManager.getInstance().post(event);
    }

    private void postRegisterEvent() {
        // 3: register success
        UserEvent event = new UserEvent(3);
        BusManager.getInstance().post(event);
    }

    /**
     * Copies the error code and message onto the event so onUserRegisterLoginEvent can pass
     * event.getError() to the login error dialog.
     */
    private void postLoginFailedEvent(int error, String errorMessage) {
        // 2: login failed
        UserEvent event = new UserEvent(2);
        event.setErrorCode(error);
        event.setErrorMessage(errorMessage);
        BusManager.getInstance().post(event);
    }
}
