package com.belrazo.binder.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.botlist.CheckableItem;
import com.belrazo.binder.botlist.FilterableCellListAdapter;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.n.contract.IntentProvider;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.bookmarks.MentionMeFragment;
import com.belrazo.binder.bookmark.BookmarkFragment;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.AppHolder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.DraftStore;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.HomeTabs;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.settings.notifications.NotificationSettingsFragment;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ContactVo;
import com.belrazo.binder.ui.vo.EntityVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import icepick.Icepick;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the presenter's view, click listener for header views, item listener for the list, and
 * view provider plus button listener for its own AlertDialogFragments; dialogs are told apart by
 * the tags "email_empty_dialog", "logout_confirm" and "create_personal_url_dlg".
 */
public class SettingsFragment extends BaseFragment2 implements UserSettingsView, View.OnClickListener, ActionBarProvider, AdapterView.OnItemClickListener, AlertDialogFragment.DialogListener, AlertDialogFragment.DialogClickListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    private MXAvatarImageView avatarView;
    private TextView nameView;
    private TextView orgView;
    private View profileView;
    private View copyrightView;

    /**
     * Stays null unless the current user has an email that is not verified, which hideResendBanner
     * relies on.
     */
    private View resendView;
    /**
     * Holds the list header, which is not selectable: the resend banner when present, then the
     * profile row, then the meet room card, in that order.
     */
    private LinearLayout headerLayout;
    /**
     * Created in onCreate as a UserSettingsPresenter and set to null in onDestroy, which is why
     * most callers check it for null first.
     */
    private ProfileEditView presenter;
    private FilterableCellListAdapter adapter;
    /**
     * Only set when addSettingsSection decides to show the plan row; showMeetId updates its
     * subtitle and skips it while it is null.
     */
    private CheckableItem planCell;
    private CheckableItem notificationsCell;
    private CheckableItem vibrateCell;
    /**
     * Only tested for null in openReviewOnMarket; reviewOnMarket fetches its own provider from
     * AppHolder.
     */
    private IntentProvider reviewManager;
    private ListView listView;

    private TextView meetUrlView;
    private ImageView copyButton;
    private TextView generateUrlView;

    private LinearLayout meetRoomLayout;
    private LinearLayout meetRoomCard;
    /**
     * Maps row keys from 11 upward to the overflow tabs they open; refilled by populateMenuItems
     * and read by onItemClick for keys that no fixed branch handles.
     */
    private HashMap<Integer, HomeTabs.TabItem> menuItems = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores Icepick-managed state before the presenter is created.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // The presenter is built here but not attached until initViews has filled the list, so it
        // has no view to call back yet.
        presenter = new UserSettingsPresenter();
        presenter.initialize(null);

        reviewManager = AppHolder.getInstance().getManager();
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.fragment_settings);

        headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding));
        copyrightView = LayoutInflater.from(getContext()).inflate(R.layout.row_copyright, null);
        OrgUser user = AppSession.getInstance().getCurrentUser();
        // A null user or an empty email counts as no email, so the resend banner needs both an
        // email and an unverified flag.
        boolean hasEmail = user != null && !TextUtils.isEmpty(user.getEmail());

        if (hasEmail && !user.isEmailVerified()) {
            // Inflated against headerLayout without attaching, then added explicitly so it sits
            // first, above the profile row.
            resendView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_resend_confirmation, headerLayout, false);
            headerLayout.addView(resendView);
            resendView.findViewById(R.id.btn_resend_confirmation).setOnClickListener(this);
        }
        profileView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_me, headerLayout, false);
        headerLayout.addView(profileView);
        profileView.setOnClickListener(this);

        meetRoomCard = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_settings_meet_room, headerLayout, false);
        meetRoomLayout = meetRoomCard.findViewById(R.id.meet_room_layout);
        // With the enable_pmr flag off, only the inner room layout is hidden; the card itself is
        // still added to the header.
        if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_pmr)) {
            meetRoomLayout.setVisibility(View.GONE);
        }
        meetRoomLayout.setOnClickListener(this);
        meetUrlView = meetRoomCard.findViewById(R.id.tx_meet_url);
        copyButton = meetRoomCard.findViewById(R.id.tx_copy);
        copyButton.setOnClickListener(this);
        generateUrlView = meetRoomCard.findViewById(R.id.tv_generate_url);

        // Initial state comes from whether a personal room exists: a room shows the URL and copy
        // button, and no room shows the generate prompt instead. showAlias resets the same three
        // views from the personal URL on every resume.
        UserBoard userBoard = AppSession.getInstance().getPersonalRoom();
        meetUrlView.setVisibility(userBoard != null ? View.VISIBLE : View.GONE);
        copyButton.setVisibility(userBoard != null ? View.VISIBLE : View.GONE);
        generateUrlView.setVisibility(userBoard != null ? View.GONE : View.VISIBLE);
        headerLayout.addView(meetRoomCard);

        initViews();
    }

    @Override
    public void showUnits(String units) {
        Log.i(TAG, "showUnits() called with: units = {}", units);
    }

    private void openChangePassword() {
        // A running meeting blocks the change; the user gets a toast and nothing opens.
        if (MeetManager.isMeetInProgress()) {
            NavigationUtils.showToast(getContext(), R.string.There_is_a_Meet_in_progress);
            return;
        }
        Bundle args = new Bundle();
        // The same flag openProfile passes to the fragment it opens.
        args.putBoolean("backStackEnabled", true);
        // Tablets show the fragment inside the current activity; other devices start it in a stack
        // activity.
        if (KeyboardUtils.isTablet(getContext())) {
            ChangePasswordFragment fragment = new ChangePasswordFragment();
            NavigationUtils.showFragment(getActivity(), fragment, args, true);
        } else {
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ChangePasswordFragment.class, args);
        }
    }

    private void openNotificationSettings() {
        NavigationUtils.startFragment(getContext(), MXStackActivity.class, NotificationSettingsFragment.class, null);
    }

    private void openPlan() {
        Navigator.navigateToBilling2(getContext());
    }

    private void openSupportUrl() {
        // Parsing through URL validates the localized support address; a malformed one is printed
        // and nothing opens.
        URL url = null;
        try {
            url = new URL(BinderSdkManager.getLocalizedString(R.string.support_url));
        }  catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url != null) {
            NavigationUtils.openUrl(BinderSdkManager.getInstance().getApplication(), url.toString());
        }
    }

    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Help_Support);
        // Keys 1, 2 and 3 stand for help center, contact support and feedback; only contact
        // support is added unconditionally, so the dialog has one to three rows.
        final SparseIntArray items = new SparseIntArray();
        if(BooleanResourceCache.getInstance().isEnabled(R.bool.enable_help_center)) {
            items.put(1, R.string.Help_Center);
        }
        items.put(2, R.string.Contact_Support);
        if (FeatureFlags.getInstance().shouldShowSendFeedback()) {
            items.put(3, R.string.Submit_Feedback);
        }
        final ArrayAdapter adapter = KeyboardUtils.createAdapter(getActivity(), items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // The branch is picked by matching the adapter's item id against the same keys put
                // into items above, not by the row position.
                int titleId = (int) adapter.getItemId(pos);
                switch (titleId) {
                    case 1:
                        openSupportUrl();
                        break;
                    case 2:
                        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ContactSupportFragment.class, null);
                        break;
                    case 3:
                        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), FeedbackFragment.class, null);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * The positive button reports to onClickPositive under the tag "logout_confirm", which calls
     * logout; Cancel only closes the dialog.
     */
    public void confirmLogoutDialog() {
        AlertDialogFragment.DialogBuilder mAlertDialogBuilder = new AlertDialogFragment.DialogBuilder(getActivity());
        mAlertDialogBuilder.setMessage(BinderSdkManager.getLocalizedString(R.string.Are_you_sure_you_want_to_Logout));
        mAlertDialogBuilder.setPositiveButton(R.string.Logout, this);
        mAlertDialogBuilder.setNegativeButton(R.string.Cancel);
        mAlertDialogBuilder.build().show(getFragmentManager(), "logout_confirm");
    }

    private void logout() {
        // Checked when OK is tapped, so a meeting running at that moment blocks logout with a
        // toast.
        if (MeetManager.isMeetInProgress()) {
            NavigationUtils.showToast(getContext(), R.string.There_is_a_Meet_in_progress);
            return;
        }
        if (presenter != null) {
            presenter.logout();
        }
    }

    @Override
    public void showMeetInProgress() {
        MXAlertDialog.show(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Meet_In_Progress), null);
    }

    @Override
    public void hideResendBanner() {
        // Only removes the banner if onCreateView created it.
        if (resendView != null) {
            headerLayout.removeView(resendView);
        }
    }

    private void resendConfirmation() {
        if (presenter != null) {
            presenter.resendEmailConfirmation();
        }
    }

    @Override
    public void onConfirmationEmailSent() {
        NavigationUtils.showToast(getContext(), R.string.Send_successfully);
    }

    @Override
    public void showUserInfo(UserInfo user) {
        // Skips the update when the fragment has no activity.
        if (getActivity() == null) {
            return;
        }

        String org = AppSession.getInstance().getOrgName();
        String jobTitle = user.getJobTitle();
        if (orgView != null) {
            // Worked cases: job title "Manager" with org "Sales" gives "Manager | Sales"; when
            // only one of them is set, that one is shown alone; when neither is set, the line is
            // hidden.
            if (TextUtils.isEmpty(org) && TextUtils.isEmpty(jobTitle)) {
                orgView.setVisibility(View.GONE);
            } else {
                String value;
                if (!TextUtils.isEmpty(org) && !TextUtils.isEmpty(jobTitle)) {
                    value = String.format("%s | %s", jobTitle, org);
                } else if (!TextUtils.isEmpty(org)) {
                    value = String.format("%s", org);
                } else {
                    value = String.format("%s", jobTitle);
                }
                orgView.setText(value);
                orgView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showUserAvatar(UserInfo user) {
        // Captured once here, so the listener below always builds the display name from the names
        // as they were when this method ran.
        final String firstName = user.getFirstName();
        final String lastName = user.getLastName();
        if (avatarView != null) {
            // The avatar is set only from property change events, not immediately. An int change
            // redraws with no image source, and a string change uses the new string as the source;
            // both use the captured display name.
            user.addPropertyListener(new BaseEntity.PropertyListener() {
                @Override
                public void onIntChanged(String key, int value, String srcObjId) {
                    avatarView.setAvatar(null, DisplayNames.getDisplayName(firstName, lastName));
                }

                @Override
                public void onLongChanged(String key, long value, long srcObjId) {

                }

                @Override
                public void onStringChanged(String key, String newValue) {
                    avatarView.setAvatar(newValue, DisplayNames.getDisplayName(firstName, lastName));
                }
            });
        }

        if (nameView != null) {
            nameView.setText(user.getName());
        }

        // Also refreshes the org and job title line.
        showUserInfo(user);
    }

    @Override
    public View getView(AlertDialogFragment fragment) {
        String tag = fragment.getTag();
        // The email dialog gets a plain edit layout; onClickPositive reads its R.id.editText.
        if ("email_empty_dialog".equals(tag)) {
            return getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null/*root*/);
        } else if ("create_personal_url_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_edit_personal_url, null/*root*/);
            TextView domainText = view.findViewById(R.id.personal_url_domain);
            EditText alias = view.findViewById(R.id.editText);
            // Limits typed or pasted alias text to hyphen, dot, digits, ASCII letters and
            // underscore.
            alias.setFilters(new InputFilter[] { new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    String target = "-.0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
                    // contains tests for a substring, so any single allowed character passes, and
                    // so does an empty source such as a deletion. A multi-character source passes
                    // whole when it is a run of the target string, such as "abc".
                    if (target.contains(source)) {
                        return source;
                    }
                    // Otherwise a longer source is split into single characters and only the
                    // allowed ones are kept: pasting "a b!" yields "ab". An empty piece from the
                    // split adds nothing.
                    if (source.length() > 1){
                        String[] strArray =  source.toString().split("");
                        StringBuffer sb = new StringBuffer();
                        if (strArray != null) {
                            for (int index = 0; index <strArray.length; index ++) {
                                if(target.contains(strArray[index])) {
                                    sb.append(strArray[index]);
                                }
                            }
                        }
                        return sb.toString();
                    }

                    // A single disallowed character is dropped by returning an empty string.
                    return "";
                }
            }});
            try {
                // The domain line reads "<meet room domain>/room/<decoded org alias>/", the same
                // prefix showAlias greys out before the user alias.
                domainText.setText(String.format("%s/room/%s/", presenter.getMeetRoomDomain(), URLDecoder.decode(presenter.getOrgAlias(), "UTF-8")));
                if (!TextUtils.isEmpty(presenter.getOrgUserAlias())) {
                    // The stored alias is URL-encoded (see onClickPositive), so it is decoded for
                    // editing and the cursor is put at its end.
                    alias.setText(URLDecoder.decode(presenter.getOrgUserAlias(), "UTF-8"));
                    alias.setSelection(alias.getText().length());
                }
            } catch (Exception e) {
                // Any failure above, decoding included, is printed and the view is still returned
                // with whatever was filled in.
                e.printStackTrace();
            }
            return view;
        }
        // Other tags fall back to the base fragment's view.
        return super.getView(fragment);
    }

    @Override
    public void showEmailRequired() {
        AlertDialogFragment.DialogBuilder mAlertDialogBuilder = new AlertDialogFragment.DialogBuilder(getActivity());
        // The dialog's content comes from getView under the tag "email_empty_dialog", and OK is
        // handled in onClickPositive.
        mAlertDialogBuilder.setViewProvider(this);
        mAlertDialogBuilder.setTitle(R.string.Enter_Email);
        mAlertDialogBuilder.setPositiveButton(R.string.OK, this);
        mAlertDialogBuilder.setNegativeButton(R.string.Cancel);
        showDialog(mAlertDialogBuilder.build(), "email_empty_dialog");
    }

    private void openReviewOnMarket() {
        // The review opens only when AppHolder provided a manager in onCreate; reviewOnMarket then
        // fetches it again to get the intent.
        if (reviewManager != null) {
            reviewOnMarket(getContext());
        }
    }

    private void openProfile() {
        Bundle args = new Bundle();
        args.putBoolean("backStackEnabled", true);
        if (KeyboardUtils.isTablet(getContext())) {
            MyProfileFragment fragment = new MyProfileFragment();
            NavigationUtils.showFragment(getActivity(), fragment, args, true);
        } else {
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), MyProfileFragment.class, args);
        }
    }

    @Override
    public void showMeetId(String businessType) {
        Log.i(TAG, "setAccountType(), businessType={}", businessType);
        if (planCell != null) {
            // Two known business types get their own subtitle; every other value is shown as the
            // pro plan.
            switch(businessType) {
                case "belrazo-business-single":
                    planCell.withSubtitle(getString(R.string.individual_free));
                    break;
                case "belrazo-business-free":
                    planCell.withSubtitle(getString(R.string.business_free));
                    break;
                default:
                    planCell.withSubtitle(getString(R.string.business_pro));
                    break;
            }
        }
        // The subtitle is changed on the item itself, so the list must be told to rebind before it
        // appears.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setJoinAudioAuto(boolean auto) {
    }

    private void populateMenuItems() {
        menuItems.clear();
        // Overflow tabs are listed here only on screens that are not small.
        if (!KeyboardUtils.isSmallScreen(getContext())) {
            List<HomeTabs.TabItem> tabs = HomeTabs.getInstance().getOverflowTabs();
            // Tabs are sorted by their natural order before keys are assigned, so keys follow that
            // order.
            Collections.sort(tabs);
            int index = 0;
            for (HomeTabs.TabItem tab : tabs) {
                // Overflow tabs get item keys starting at 11
                int id = 11 + index;
                // With three tabs the keys are 11, 12 and 13; the first gets first=true and the
                // last gets last=true. A single tab gets first=false and last=true, so addMenuItem
                // gives it position type 1.
                boolean first = (tabs.size() != 1 && index == 0);
                boolean last = (index == (tabs.size() - 1));
                addMenuItem(tab, id, first, last);
                menuItems.put(id, tab);
                index++;
            }
        }
    }

    private void addMenuItem(HomeTabs.TabItem tab, int id, boolean first, boolean last) {
        int pos;
        // Position types use the same numbers as addCells: 0 first, 1 last, 2 middle; 4 is used
        // when a row is both first and last, as for the logout row.
        if (first) {
            pos = 0;
            if (last) {
                pos = 4;
            }
        } else if (last) {
            pos = 1;
        } else {
            pos = 2;
        }

        CheckableItem item = new CheckableItem(null, null, tab.getTitle().toString(), null, pos);
        item.setIconResource(tab.getIconRes());
        item.setKey(id);
        item.setPaddingRes(R.dimen.profile_cell_padding);
        item.setSelectable(true);
        // Tab rows are added straight to the adapter ahead of every section, because initViews
        // calls populateMenuItems first.
        adapter.add(item);
    }

    private void addLogoutCell() {
        // Position type 4 and key 5; onItemClick maps key 5 to the logout confirmation.
        CheckableItem item = new CheckableItem(null, null, getString(R.string.Log_Out), null, 4);
        item.setTextColor(Color.RED);
        item.setKey(5);
        item.setGravity(Gravity.CENTER);
        item.setSelectable(false);
        item.setPaddingRes(R.dimen.profile_cell_padding);
        adapter.add(item);
    }

    private void addOtherSection() {
        List<CheckableItem> cells = new ArrayList();
        // The single-argument constructor makes the section title row, added before its cells.
        CheckableItem header = new CheckableItem(BinderSdkManager.getLocalizedString(R.string.Other));
        adapter.add(header);

        boolean enableHelpSupport = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_help_support);
        boolean showRequest = FeatureFlags.getInstance().shouldShowAppReview() && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_review_option);

        // The review row needs both the remote app review flag and the resource option.
        if (showRequest) {
            CheckableItem item = new CheckableItem(null, null, getString(R.string.Review_Belrazo_on_App_Store), null, -1);
            item.setKey(4);
            item.setPaddingRes(R.dimen.profile_cell_padding);
            cells.add(item);
        }

        if (enableHelpSupport) {
            CheckableItem item = new CheckableItem(null, null, getString(R.string.Help_Support), null, -1);
            item.setKey(3);
            item.setPaddingRes(R.dimen.profile_cell_padding);
            cells.add(item);
        }
        // If neither flag is on, the section holds only its title.
        addCells(cells);
    }

    private void addSettingsSection() {
        List<CheckableItem> cells = new ArrayList();
        // The plan row shows only when document sharing is off and the plan resource flag is on.
        boolean showPlan = (!MeetState.isDocumentShareEnabled() && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_plan_information));
        CheckableItem header = new CheckableItem(BinderSdkManager.getLocalizedString(R.string.Settings));
        adapter.add(header);

        notificationsCell = new CheckableItem(null, null, getString(R.string.Notifications), null, -1);
        notificationsCell.setIconResource(R.drawable.setting_notification);
        notificationsCell.setKey(6);
        notificationsCell.setPaddingRes(R.dimen.profile_cell_padding);
        notificationsCell.setSelectable(true);
        cells.add(notificationsCell);

        vibrateCell = new CheckableItem(null, null, getString(R.string.FR_Vibrate), null, -1);
        vibrateCell.setIconResource(R.drawable.setting_vibrate);
        vibrateCell.setPaddingRes(R.dimen.profile_cell_padding);
        vibrateCell.setSelectable(false);
        vibrateCell.setControlType(CheckableItem.ControlType.Switch);
        // Defaults to on when no value has been stored under "KEY_VIBRATE".
        vibrateCell.setChecked(DraftStore.getBoolean("KEY_VIBRATE", true));
        vibrateCell.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // the cell keeps the state too: a rebound row shows the cell's state
                vibrateCell.setChecked(b);
                DraftStore.putBoolean("KEY_VIBRATE", b);
            }
        });
        cells.add(vibrateCell);

        // The password row is added directly to the adapter rather than to cells, so it lands
        // right after the section title and ahead of the notifications and vibrate rows.
        if (presenter != null && presenter.canChangePassword()) {
            CheckableItem item = new CheckableItem(null, null, getString(R.string.Change_Password), null, -1);
            item.setKey(7);
            item.setPaddingRes(R.dimen.profile_cell_padding);
            item.setIconResource(R.drawable.setting_key);
            item.setSelectable(true);
            adapter.add(item);
        }

        if (showPlan) {
            String name = getString(R.string.Plan);
            planCell = new CheckableItem(null, null, name, null, -1);
            planCell.setIconResource(R.drawable.setting_plan);
            // Key 1 routes to billing in onItemClick; this is the cell whose subtitle showMeetId
            // sets.
            planCell.setKey(1);
            planCell.setPaddingRes(R.dimen.profile_cell_padding);
            planCell.setSelectable(true);
            cells.add(planCell);
        }
        addCells(cells);
    }

    private void addCells(List<CheckableItem> cells) {
        // Assigns position types by place in the section: a single cell gets 1, and three cells
        // get 0, 2 and 1. An empty list adds nothing.
        if (cells.size() > 0) {
            if (cells.size() == 1) {
                cells.get(0).setViewType(1);
                adapter.add(cells.get(0));
            } else {
                for (int i = 0; i < cells.size(); i++) {
                    CheckableItem cell = cells.get(i);
                    if (i == 0) {
                        cell.setViewType(0);
                    } else if (i == (cells.size() - 1)) {
                        cell.setViewType(1);
                    } else {
                        cell.setViewType(2);
                    }
                    adapter.add(cell);
                }
            }
        }
    }


    private void initViews() {
        avatarView = (MXAvatarImageView) profileView.findViewById(R.id.iv_avatar);
        nameView = (TextView) profileView.findViewById(R.id.tv_name);
        orgView = (TextView) profileView.findViewById(R.id.tv_org);

        TextView tvVersion = (TextView) copyrightView.findViewById(R.id.tv_version);
        tvVersion.setText(buildVersionText());
        tvVersion.setVisibility(MeetState.isVideoEnabled() ? View.GONE : View.VISIBLE);
        TextView tvCopyright = (TextView) copyrightView.findViewById(R.id.tv_copyright);
        tvCopyright.setText(buildCopyrightText());
        tvCopyright.setVisibility(MeetState.isScreenShareEnabled() ? View.GONE : View.VISIBLE);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // Rows are added in display order: overflow tabs, settings section, other section, logout.
        adapter = new PlanUsageAdapter(getActivity());
        populateMenuItems();
        addSettingsSection();
        addOtherSection();
        addLogoutCell();

        // Header and footer are added before setAdapter, which older Android versions require for
        // ListView.
        addHeader();
        addFooter();
        listView.setAdapter(adapter);

        // Attaching last lets the presenter's first callbacks find the cells, adapter and header
        // views already built.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    private String buildCopyrightText() {
        StringBuffer sb = new StringBuffer();
        sb.append(BinderSdkManager.getLocalizedString(R.string.Copyright))
                .append("©2020")
                .append(" ")
                .append(BinderSdkManager.getLocalizedString(R.string.company_name))
                .append(" ")
                .append(BinderSdkManager.getLocalizedString(R.string.All_rights_reserved));
        return sb.toString();
    }

    private String buildVersionText() {
        StringBuffer sb = new StringBuffer();
        // Gives "<product name> <Version> <label> (<code>)", with the label and numeric code taken
        // from the app config's version provider.
        sb.append(BinderSdkManager.getLocalizedString(R.string.production_name))
                .append(" ")
                .append(BinderSdkManager.getLocalizedString(R.string.Version))
                .append(" ")
                .append(BinderSdkManager.getInstance().getAppConfig().getVersionProvider().getLabel())
                .append(String.format(" (%d)", BinderSdkManager.getInstance().getAppConfig().getVersionProvider().getCode()));
        return sb.toString();
    }

    private void addFooter() {
        // addFooterView with no data makes a footer tap arrive in onItemClick as a null item,
        // which onItemClick ignores.
        listView.addFooterView(copyrightView);
    }

    private void addHeader() {
        // Passed as not selectable, so the header produces no item clicks and its "LIST_HEADER"
        // data does not reach the cast in onItemClick.
        listView.addHeaderView(headerLayout, "LIST_HEADER", false);
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the views this fragment registered: the resend button, profile row, copy
        // button and meet room layout, plus R.id.btn_right_text, which goes back.
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            NavigationUtils.goBack(getActivity());
        } else
        if (id == R.id.btn_resend_confirmation) {
            resendConfirmation();
        } else if (id == R.id.rl_profile_me) {
            openProfile();
        } else if (id == R.id.tx_copy) {
            // Copies presenter.getMeetRoomUrl() as it stands.
            KeyboardUtils.copyToClipboard(getActivity(), presenter.getMeetRoomUrl());
        } else if (id == R.id.meet_room_layout) {
            UserBoard userBoard = AppSession.getInstance().getPersonalRoom();
            // The URL dialog opens only when a personal room exists and both the org alias and
            // presenter.getPersonalUrl() are set. With no room, the presenter is given a default
            // name built from the current user's name. A room without those values does nothing.
            if (userBoard != null && !TextUtils.isEmpty(AppSession.getInstance().getOrgAlias()) && !TextUtils.isEmpty(presenter.getPersonalUrl())) {
                showPersonalUrlDialog();
            } else if (userBoard == null) {
                presenter.createPersonalRoom(BinderSdkManager.getFormattedString(R.string.x_personal_meet_room, AppSession.getInstance().getCurrentUser().getName()));
            }
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean config) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Titles the screen and shows an enabled Close text button on the right.
                actionBar.setTitle(R.string._More);
                actionBar.reset();
                actionBar.setRightButtonText(R.string.Close);
                actionBar.setRightButtonTextEnable(true);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header, and getItemAtPosition accounts for it when returning the
        // row's CheckableItem.
        CheckableItem item = (CheckableItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // Keys in use: 1 plan, 3 help, 4 review, 5 logout, 6 notifications, 7 change password, and
        // 11 upward for overflow tabs; keys 2, 8 and 9 are also routed here.
        int key = item.getKey();
        if (key == 3) {
            showHelpDialog();
        } else if (key == 4) {
            openReviewOnMarket();
        } else if (key == 2) {
            openSupportUrl();
        } else if (key == 5) {
            confirmLogoutDialog();
        } else if (key == 1) {
            openPlan();
        } else if (key == 8) {
            openMeetRoomDetail();
        } else if (key == 9) {
            openMeetRoomSettings();
        } else if (key == 6) {
            openNotificationSettings();
        } else if (key == 7) {
            openChangePassword();
        } else {
            // Tab keys run their tab's action with the context and no extra argument.
            if (menuItems.containsKey(key)) {
                menuItems.get(key).getAction().execute(getContext(), null);
            }
        }
    }

    protected void openMeetRoomDetail() {
        // Both meet room screens receive the current user as a ContactVo, with the id as secondary
        // and the object id as primary, wrapped with Parceler under "entity".
        BaseEntity currentUser = AppSession.getInstance().getCurrentUser();

        Bundle args = new Bundle();
        EntityVo vo = new ContactVo();
        vo.setSecondary(currentUser.getId());
        vo.setPrimary(currentUser.getObjectId());
        args.putParcelable("entity", Parcels.wrap(vo));
        NavigationUtils.startFragment(getContext(), MXStackActivity.class, MentionMeFragment.class, args);
    }

    protected void openMeetRoomSettings() {
        BaseEntity currentUser = AppSession.getInstance().getCurrentUser();

        Bundle args = new Bundle();
        EntityVo vo = new ContactVo();
        vo.setSecondary(currentUser.getId());
        vo.setPrimary(currentUser.getObjectId());
        args.putParcelable("entity", Parcels.wrap(vo));
        // Same argument as openMeetRoomDetail, but it opens BookmarkFragment.
        NavigationUtils.startFragment(getContext(), MXStackActivity.class, BookmarkFragment.class, args);
    }

    private void showPersonalUrlDialog() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        // The tag "create_personal_url_dlg" ties this dialog to getView for its edit layout, to
        // onClickPositive for the new alias and to onDismiss for hiding the keyboard.
        builder.setTitle(R.string.Title_create_personal_url);
        builder.setMessage(R.string.Msg_enter_personal_url);
        builder.setPositiveButton(R.string.OK, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setViewProvider(this);
        builder.setViewProvider(this);
        showDialog(builder.build(), "create_personal_url_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        String tag = fragment.getTag();
        if ("email_empty_dialog".equals(tag)) {
            // Reads the edit field from the view getView built for this tag.
            EditText email = fragment.getContentView().findViewById(R.id.editText);
            String value = email.getText().toString();
            Log.i(TAG, "onClickPositive(), email={}", value);
            // An empty entry is ignored; the value goes to the presenter through updateUserEmail.
            if (!TextUtils.isEmpty(value) && presenter != null) {
                presenter.updateUserEmail(value);
            }
        } else if ("logout_confirm".equals(tag)) {
            logout();
        } else if ("create_personal_url_dlg".equals(tag)) {
            EditText email = fragment.getContentView().findViewById(R.id.editText);
            String newAlias = email.getText().toString();
            Log.i(TAG, "onClickPositive(), newAlias={}", newAlias);
            if (!TextUtils.isEmpty(newAlias)) {
                try {
                    // The trimmed alias is URL-encoded as UTF-8, then "+" from spaces becomes
                    // "%20" and "%7E" goes back to "~": " my room " becomes "my%20room". If
                    // encoding throws, the untrimmed entry is kept.
                    newAlias = URLEncoder.encode(newAlias.trim(), "UTF-8");
                    newAlias = newAlias.replaceAll("[+]", "%20");
                    newAlias = newAlias.replaceAll("%7E", "~");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Reached for an empty entry too, which is passed to the presenter as typed.
            if (presenter != null) {
                presenter.updateUserAlias(newAlias);
            }
        }
    }

    @Override
    public void onDismiss(AlertDialogFragment fragment) {
        if ("create_personal_url_dlg".equals(fragment.getTag())) {
            // Hides the soft keyboard left open by the alias field.
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        if (presenter != null) {
            // Refreshes the room URL line on every resume from the presenter's current personal
            // URL.
            showAlias(presenter.getPersonalUrl());
        }
    }

    @Override
    public void showAlias(String alias) {
        // An empty or null alias hides the URL and copy button and shows the generate prompt.
        boolean enable = !TextUtils.isEmpty(alias);
        if (meetUrlView != null) {
            if (enable) {
                // The full alias is kept on the view as its tag.
                meetUrlView.setTag(alias);
                try {
                    String preText;
                    // The prefix color depends on dark mode, which is checked only on Android Q
                    // and later and only with a context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null && KeyboardUtils.isDarkModeEnabled(getContext())) {
                        preText = "<font color='#808084'>";
                    } else {
                        preText = "<font color='#C7C7CD'>";
                    }
                    String html;
                    // Without a user alias, the URL is split at its last path segment:
                    // "x/room/y/z" shows "x/room/y/" in the grey prefix color and "z" in plain
                    // text.
                    if (TextUtils.isEmpty(presenter.getOrgUserAlias())) {
                        Uri uri = Uri.parse(alias);
                        html = preText + alias.substring(0, alias.indexOf(uri.getLastPathSegment())) + "</font>" + uri.getLastPathSegment();
                    } else {
                        // With a user alias, the grey prefix is the domain plus "/room/" and the
                        // decoded org alias, followed by the decoded user alias.
                        html = preText + String.format("%s/room/%s/", presenter.getMeetRoomDomain(), URLDecoder.decode(presenter.getOrgAlias(), "UTF-8")) + "</font>" + URLDecoder.decode(presenter.getOrgUserAlias(), "UTF-8");
                    }
                    meetUrlView.setText(Html.fromHtml(html));
                } catch (Exception e) {
                    // A failure leaves the previous text in place, but the visibility below is
                    // still updated.
                    e.printStackTrace();
                }
            }
            meetUrlView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        if (copyButton != null) {
            copyButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        if (generateUrlView != null) {
            generateUrlView.setVisibility(enable ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching before the view is destroyed stops presenter callbacks from reaching
            // destroyed views.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Nulling the presenter here makes the null checks in the click and dialog handlers skip
        // their work after destruction.
        adapter = null;
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }


    /**
     * Static, so it can be called without this fragment; it starts the review intent only when
     * both the context and the intent from AppHolder's provider are present.
     */
    public static void reviewOnMarket(Context context) {
        Log.i(TAG, "reviewOnMarket: context={}" , context);

        IntentProvider intentProvider = AppHolder.getInstance().getManager();
        Intent reviewIntent = null;
        if (intentProvider != null) {
            reviewIntent = intentProvider.getIntent();
        }

        Log.i(TAG, "reviewOnMarket: intent={}" , reviewIntent);

        if (context != null && reviewIntent != null) {
            try {
                context.startActivity(reviewIntent);
            } catch (ActivityNotFoundException e) {
                // A device with no activity for the intent prints the error instead of crashing.
                e.printStackTrace();
            }
        }
    }
};
