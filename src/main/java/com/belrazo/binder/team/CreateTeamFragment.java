/*
 * Collects a team name and moves on to the next step of team creation. The action bar is captured
 * when it is configured. Its right Next button shows only while the input holds non-blank text,
 * which a text watcher and onResume keep up to date. Next trims the name and starts the next
 * screen with it, while the left button hides the keyboard and leaves. The fragment is on the
 * event bus from onCreate to onDestroy and goes back when event code 143 arrives.
 */
package com.belrazo.binder.team;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import com.squareup.otto.Subscribe;

/**
 * This class is the fragment to create a team.
 */
public class CreateTeamFragment extends BaseFragment2 implements ActionBarProvider,
        View.OnClickListener {

    /**
     * Set only inside the action bar configuration callback, so it is null until the host
     * configures the bar; every use checks for null first.
     */
    private ActionBarView actionBar;
    private EditText topicInput;

    @Override
    public ActionBarConfig getActionBarConfig(final boolean showCancel) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                CreateTeamFragment.this.actionBar = actionBar;
                actionBar.setTitle(R.string.Create_Team);
                // The left button reads Cancel or Back depending on the host's flag; either label
                // leads to hideKeyboardAndGoBack through onClick.
                if (showCancel) {
                    actionBar.setLeftButtonText(R.string.Cancel);
                } else {
                    actionBar.setLeftButtonText(R.string.Back);
                }
                // The bar starts without Next; the text watcher and onResume show it once the name
                // is non-blank.
                actionBar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_text:
                hideKeyboardAndGoBack();
                break;

            case R.id.btn_right_text:
                submitTeamName();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister(this) in onDestroy, so processEvent only receives events while the
        // fragment exists.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_team, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        // Shows Next again for a name already typed, because the text watcher fires only on edits
        // and configure always hides the button.
        if (actionBar != null && !TextUtils.isEmpty(topicInput.getText().toString().trim())) {
            actionBar.setRightButtonText(R.string.Next);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicInput = (EditText) view.findViewById(R.id.et_topic);
        // Opens the keyboard on the name field 500 ms after the view is created; the posted task
        // checks the field again before using it.
        topicInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (topicInput != null) {
                    KeyboardUtils.showKeyboard(getActivity(), topicInput);
                }
            }
        }, 500);
        topicInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actionBar != null) {
                    // Whitespace-only text counts as empty: typing "  " hides Next, while " a"
                    // shows it.
                    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim())) {
                        actionBar.setRightButtonText(R.string.Next);
                    } else {
                        actionBar.hideRightButton();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Subscribe
    public void processEvent(final BusEvent event) {
        // Only code 143 is handled, and it sends this screen back; every other code is ignored.
        switch (event.getCode()) {
            case 143:
                NavigationUtils.goBack(getActivity());
                break;
        }
    }


    public static void startCreateTeam(Context context) {
        // Opens this fragment by class name in a stack-type activity, with no arguments.
        NavigationUtils.startFragment(context, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                CreateTeamFragment.class.getName(), null);
    }

    private void hideKeyboardAndGoBack() {
        FragmentActivity activity = getActivity();
        // Does nothing unless the host is a BaseActivity, which decides between going back and
        // finishing.
        if (activity instanceof BaseActivity) {
            Context context = BinderSdkManager.getAppContext();
            KeyboardUtils.hideKeyboard(context, topicInput);
            // A root view goes back through NavigationUtils; otherwise the whole host activity is
            // finished.
            if (((BaseActivity) activity).isRootView()) {
                NavigationUtils.goBack(getActivity());
            } else {
                NavigationUtils.finishActivity(activity);
            }
        }
    }

    private void submitTeamName() {
        if (topicInput == null) {
            return;
        }
        String teamName = topicInput.getText().toString();
        // Blank input, including input of spaces only, just puts the focus back on the field and
        // never moves on.
        if (TextUtils.isEmpty(teamName) || teamName.trim().length() == 0) {
            topicInput.requestFocus();
        } else {
            //hide the keyboard and then go next
            Context context = BinderSdkManager.getAppContext();
            KeyboardUtils.hideKeyboard(context, topicInput);

            // Continue to the next step with the team name
            Bundle bundle = new Bundle();
            // The next screen receives invite type 13 and the trimmed name, so "  Sales " arrives
            // as "Sales"; activity class 106 hosts it, with no fragment name given.
            bundle.putInt("invite_type", 13);
            bundle.putString("team_name", teamName.trim());
            NavigationUtils.startFragment(getActivity(),
                    Navigator.getActivityClass(106), null, bundle, true);
        }
    }
}
