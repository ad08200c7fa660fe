/*
 * Shows the signed-in user's profile: avatar, name, an organization line, email, up to three phone
 * rows and a units line. onCreate builds and initializes the presenter, and onViewCreated binds
 * every view and then attaches it. The presenter then fills the screen through showUser,
 * showOrganization and showUnits, and calls them again when the session reports a change. Phone
 * rows are hidden when their number is empty, and each offers a Copy context item whose id tells
 * onContextItemSelected which number to put on the clipboard. The action bar's Back leaves the
 * screen, going to the root on tablets, and Edit opens the profile editor.
 */
package com.belrazo.binder.ui.settings;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

public class MyProfileFragment extends BaseFragment3<MyProfilePresenter> implements MyProfileView, ActionBarProvider, View.OnClickListener {
    private static final String TAG = MyProfileFragment.class.getSimpleName();

    private MXAvatarImageView avatarView;
    private ImageView bigAvatarView;
    private TextView nameView;
    private TextView orgView;
    private TextView emailView;
    /**
     * Each phone row pairs a holder, whose visibility and context menu are set, with the text view
     * that holds its number.
     */
    private View phoneHolder;
    private TextView phoneView;
    private TextView workPhoneView;
    private TextView extPhoneView;
    private View workPhoneHolder;
    private View extPhoneHolder;
    /**
     * Shown only by a non-empty showUnits call; nothing here hides it again.
     */
    private TextView unitsView;
    private View unitsHolder;

    /**
     * Used instead of presenter for all of this fragment's presenter calls.
     */
    private MyProfilePresenter presenter;

    /**
     * Uses a fresh bundle, so none of this fragment's arguments reach the editor, and starts it in
     * the activity class ActivityLauncher gives for TYPE_STACK.
     */
    private void openEditProfile() {
        Bundle params = new Bundle();
        params.putBoolean("backStackEnabled", false);
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                ProfileEditorFragment.class, params);
    }

    /**
     * Adds a single Copy item carrying copyMenuId; that id is how onContextItemSelected knows
     * which row was pressed.
     */
    private void registerCopyMenu(View holder, final int copyMenuId) {
        holder.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(Menu.NONE, copyMenuId, 0, R.string.Copy);
            }
        });
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean inBack) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Profile);
                actionBar.setLeftButtonText(R.string.Back);
                actionBar.setRightButtonText(R.string.Edit);
            }
        };
    }

    /**
     * btn_left_text leaves the screen, calling popToRoot when KeyboardUtils.isTablet is true and a
     * single goBack otherwise; btn_right_text opens the editor.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            if (KeyboardUtils.isTablet(getContext()))
                NavigationUtils.popToRoot(getActivity());
            else
                NavigationUtils.goBack(getActivity());
        } else if (id == R.id.btn_right_text) {
            openEditProfile();
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 101, 102 and 103 are the ids registerCopyMenu gave the phone, work phone and extension
        // rows. For example, a long-press on the work phone row yields 102 and copies
        // workPhoneView's current text. Any other id goes to the base class.
        switch (item.getItemId()) {
            case 101:
                if (phoneView != null) {
                    ClipboardUtil.copyText(getContext(), phoneView.getText());
                }
                return false;
            case 102:
                if (workPhoneView != null) {
                    ClipboardUtil.copyText(getContext(), workPhoneView.getText());
                }
                return false;
            case 103:
                if (extPhoneView != null) {
                    ClipboardUtil.copyText(getContext(), extPhoneView.getText());
                }
                return false;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MyProfilePresenterImpl();
        // initialize must run before attachView in onViewCreated, which reads the session at once.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is stored in the base class's mRootView as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        return mRootView;
    }

    /**
     * Every view must be bound before attachView at the end, which calls showUser and showUnits
     * synchronously.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        bigAvatarView = (ImageView) view.findViewById(R.id.iv_big_avatar);
        // A branding-colour drawable fills the big avatar until showUser's listener receives a
        // non-empty avatar URL.
        bigAvatarView.setImageDrawable(new ColorDrawable(BrandingManager.getInstance().getBrandingColor2()));
        nameView = (TextView) view.findViewById(R.id.tv_name);
        orgView = (TextView) view.findViewById(R.id.tv_org);
        emailView = (TextView) view.findViewById(R.id.tv_email);

        phoneHolder = view.findViewById(R.id.phone_holder);
        registerCopyMenu(phoneHolder, 101);
        phoneView = (TextView) view.findViewById(R.id.tv_phone);

        workPhoneHolder = view.findViewById(R.id.work_phone_holder);
        // Work and extension rows start hidden, and showUser reveals them only for a non-empty
        // number; the main phone row keeps its layout visibility until showUser sets it.
        workPhoneHolder.setVisibility(View.GONE);
        registerCopyMenu(workPhoneHolder, 102);
        workPhoneView = (TextView) view.findViewById(R.id.tv_work_phone);

        extPhoneHolder = view.findViewById(R.id.ext_phone_holder);
        extPhoneHolder.setVisibility(View.GONE);
        unitsHolder = view.findViewById(R.id.units_holder);
        unitsView = (TextView) view.findViewById(R.id.tv_units);
        registerCopyMenu(extPhoneHolder, 103);
        extPhoneView = (TextView) view.findViewById(R.id.tv_ext_phone);

        presenter.attachView(this);
    }

    @Override
    public void showUser(OrgUser user) {
        // The names are captured now, so the initials the listener draws later come from this
        // call's names, not from later edits.
        final String firstName = user.getFirstName();
        final String lastName = user.getLastName();
        if (avatarView != null) {
            // A listener is registered only when the avatar view is bound, and a new one is added
            // on each call.
            user.addPropertyListener(new BaseEntity.PropertyListener() {
                @Override
                public void onIntChanged(String propName, int oldValue, String newValue) {
                    // Property events can arrive after the fragment is detached; without an
                    // activity the update is skipped.
                    if (getActivity() == null) {
                        return;
                    }
                    // An int change resets the small avatar to initials only, with no image URL.
                    avatarView.setAvatar(null, DisplayNames.getDisplayName(firstName, lastName));
                }

                @Override
                public void onStringChanged(String propName, String newValue) {
                    if (getActivity() == null) {
                        return;
                    }

                    // propName is not checked, so any string property change passes its value as
                    // the avatar URL.
                    avatarView.setAvatar(newValue, DisplayNames.getDisplayName(firstName, lastName));
                    // An empty value leaves the big avatar as it is; otherwise the image at that
                    // URI replaces the placeholder.
                    if (!TextUtils.isEmpty(newValue)) {
                        bigAvatarView.setBackgroundDrawable(null);
                        bigAvatarView.setImageURI(Uri.parse(newValue));
                    }
                }

                @Override
                public void onLongChanged(String propName, long oldValue, long newValue) {
                }
            });
        }
        if (nameView != null) {
            nameView.setText(user.getName());
        }
        // The org line is refreshed on every user update as well as on the presenter's org events.
        showOrganization(user);
        if (emailView != null) {
            emailView.setText(user.getEmail());
        }
        // Each phone row follows the same rule: a non-empty number shows the row with its text,
        // and a null or empty one hides it.
        if (phoneHolder != null && phoneView != null) {
            String number = user.getPhoneNumber();
            if (!TextUtils.isEmpty(number)) {
                phoneHolder.setVisibility(View.VISIBLE);
                phoneView.setText(number);
            } else {
                phoneHolder.setVisibility(View.GONE);
            }
        }
        if (workPhoneHolder != null && workPhoneView != null) {
            String number = user.getWorkPhoneNumber();
            if (!TextUtils.isEmpty(number)) {
                workPhoneHolder.setVisibility(View.VISIBLE);
                workPhoneView.setText(number);
            } else {
                workPhoneHolder.setVisibility(View.GONE);
            }
        }
        if (extPhoneHolder != null && extPhoneView != null) {
            String number = user.getExtensionPhoneNumber();
            if (!TextUtils.isEmpty(number)) {
                extPhoneHolder.setVisibility(View.VISIBLE);
                extPhoneView.setText(number);
            } else {
                extPhoneHolder.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void showOrganization(UserInfo userInfo) {
        // Skipped when the fragment is detached, since presenter events can still arrive.
        if (getActivity() == null) {
            return;
        }

        // The user name comes from the session, not from userInfo.
        String userName = AppSession.getInstance().getUserName();
        String userOrg = userInfo.getOrgName();
        if (orgView != null) {
            // Both empty hides the line. Otherwise the org comes first: org "Org A" with user name
            // "user1" gives "Org A | user1", and when only one is present it is shown alone.
            if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userOrg)) {
                orgView.setVisibility(View.GONE);
            } else {

                String text;
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userOrg)) {
                    text = String.format("%s | %s", userOrg, userName);
                } else if (!TextUtils.isEmpty(userName)) {
                    text = String.format("%s", userName);
                } else {
                    text = String.format("%s", userOrg);
                }

                orgView.setText(text);
                orgView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showUnits(String formatedUnits) {
        Log.i(TAG, "showUnits() called with: units = {}", formatedUnits);
        // An empty string changes nothing, so the holder keeps whatever visibility it had;
        // onViewCreated must have run, as unitsHolder is not null-checked.
        if (!TextUtils.isEmpty(formatedUnits)) {
            unitsHolder.setVisibility(View.VISIBLE);
            if (unitsView != null) {
                unitsView.setText(formatedUnits);
            }
        }
    }
}
