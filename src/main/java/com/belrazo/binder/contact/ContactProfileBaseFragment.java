/*
 * Shows one contact's profile (avatar, name, status, email, phone numbers, units and shared binder
 * count) and starts chats, meetings, in-app calls or system dialing from it. onCreate reads a
 * StringPair from the "vo" argument, turns it into a UserInfo and hands it to a new presenter.
 * onViewCreated finds every view and only then attaches the presenter, which pushes data back
 * through bindContact, showUnits and setSharedBinders. The presenter is detached in onDestroyView,
 * then cleaned up and dropped in onDestroy. Subclasses change the action bar and what closing does
 * by overriding getActionBarConfig and onClose.
 */
package com.belrazo.binder.contact;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TintUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public abstract class ContactProfileBaseFragment extends BaseFragment2 implements ContactProfileView, View.OnClickListener, ActionBarProvider {

    // Bundle args
    private static final String ARG_VO = "vo";
    private AppCompatButton messageButton;
    private AppCompatButton callButton;
    private View chatContainer;
    private View callContainer;
    private View contactActionLayout;

    private View phoneHolder;
    private View workPhoneHolder;
    private View extPhoneHolder;
    private View emailHolder;
    private TextView phoneView;
    private TextView workPhoneView;
    private TextView extPhoneView;
    private TextView emailView;
    private TextView unitsView;
    private View unitsHolder;
    /**
     * Created in onCreate, so it exists before any view does, and protected so subclasses can send
     * it actions such as removing the contact. It is set to null in onDestroy, which is why every
     * callback checks it before use.
     */
    protected ContactProfilePresenter presenter;
    private ImageView bigAvatarView;
    private MXAvatarImageView avatarView;

    private ImageView externalIndicator;
    private TextView nameView;
    private TextView statusView;
    private View sharedBindersRow;
    private TextView sharedBinderCountView;
    private TextView removeFromContactsView;

    private void setPlaceholderState(boolean show) {
    }

    private void setRightVisibilityNone(int visibilityNone) {
    }

    /**
     * Meet button handler. It gives up silently when no contact was passed, when MeetManager
     * reports a blocking precondition (a non-null result), or when the fragment is detached.
     * Otherwise it asks for permission and lets the presenter place the call once that is granted.
     */
    private void onCallClicked(View view) {
        if (mUserObject == null) {
            Log.w(TAG, "clickOnCall: mUserObject is null!");
            return;
        }

        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.AlertDialogListener) null) != null) {
            return;
        }

        FragmentActivity a = getActivity();
        if (a == null) return;

        mPermissionHelper.requestPermissionByCode(a, 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                // The grant can arrive after onDestroy has cleared the presenter, so it is checked
                // again here.
                if (presenter != null) {
                    presenter.placeCall(true);
                }
            }
        });
    }

    /**
     * Opens the shared-binders list on the stack activity. It passes the contact's object id as
     * primary and its id as secondary in a StringPair, under the same "vo" key that this fragment
     * reads in onCreate.
     */
    private void openSharedBinders() {

        if (mUserObject == null) {
            return;
        }

        Bundle bundle = new Bundle();
        StringPair vo = new StringPair();

        vo.setPrimary(mUserObject.getObjectId());
        vo.setSecondary(mUserObject.getId());

        bundle.putParcelable(ARG_VO, Parcels.wrap(vo));
        NavigationUtils.startFragment(getActivity(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                SharedBindersFragment.class.getName(), bundle, "shared_binders_fragment");
    }

    /**
     * Phone-row tap: with SIP enabled, the number goes through makeCall as an in-app call with no
     * peer; without it, the system dialer is used. The onClick caller checks mUserObject before
     * getting here.
     */
    private void startPhoneCall() {

        if (AppSession.getInstance().isSipEnabled()) {
            makeCall(null, mUserObject.getPhoneNumber());
        } else {
            Log.w(TAG, "onMakeAPhoneCall: SIP disabled!");
            dialPhoneNumber(mUserObject.getPhoneNumber());
        }
    }

    /**
     * Shows or hides the call and chat containers together, and true hides both. bindContact calls
     * this twice, and the second call, driven by shouldHideCallAndChat, sets the final state.
     */
    private void setCallChatVisibility(boolean hideChat) {
        if (hideChat) {
            callContainer.setVisibility(View.GONE);
        } else {
            callContainer.setVisibility(View.VISIBLE);
        }

        if (!hideChat) {
            chatContainer.setVisibility(View.VISIBLE);
        } else {
            chatContainer.setVisibility(View.GONE);
        }
    }

    private static final String TAG = "member_profile_fragment";

    /**
     * Builds the contact from the argument pair, primary then secondary. A null pair gives a null
     * contact, which the click handlers treat as nothing to act on. Subclasses may override it.
     */
    protected UserInfo toContactUser(StringPair vo) {
        if (vo != null) {
            return new UserInfo(vo.getPrimary(), vo.getSecondary());
        }
        return null;
    }

    /**
     * The contact shown. It is set once in onCreate and is null when the fragment has no "vo"
     * argument.
     */
    private UserInfo mUserObject;

    private void setAvatarHighlight(final boolean highlight) {
        if (avatarView != null) {
            avatarView.setHighlighted(highlight);
        }
    }

    /**
     * Starts a system call with a tel: URI built from the trimmed number, but only after the
     * permission request is granted. A detached fragment does nothing.
     */
    private void dialPhoneNumber(final String number) {
        FragmentActivity a = getActivity();
        if (a == null) return;
        mPermissionHelper.requestPermissionByCode(a, 20230, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim()));
                startActivity(intent);
            }
        });

    }

    @Override
    public void showStartingProgress() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Starting));
    }

    /**
     * Hides the whole row for a null or empty value and otherwise shows the row with the text. It
     * does nothing before onViewCreated has found the row. The email, phone and work phone setters
     * below follow the same rule.
     */
    private void setExtPhoneText(String text) {
        if (extPhoneHolder == null)
            return;
        if (TextUtils.isEmpty(text))
            extPhoneHolder.setVisibility(View.GONE);
        else {
            extPhoneHolder.setVisibility(View.VISIBLE);
            extPhoneView.setText(text);
        }
    }

    @Override
    public void startPrivateChat(InviteesVO vo, UserInfo userInfo) {
        Navigator.navigateToNewPrivateChat(getActivity(), vo);
    }

    @Override
    public void showConnectingProgress() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Connecting));

    }

    /**
     * Opens the call screen for a known peer. The null is cast to Meet to select that overload of
     * openCall, while startCallWithNumber casts to Call.
     */
    @Override
    public void startCall(UserInfo peer) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("call_peer_user", new UserImpl(peer));
        ActivityLauncher.openCall(getContext(), (Meet) null, bundle);
    }

    /**
     * Each extra is optional: the peer is added only when non-null and the number only when
     * non-empty, so a call to a peer with no number carries just "call_peer_user".
     */
    @Override
    public void startCallWithNumber(UserInfo peer, String number) {

        Bundle bundle = new Bundle();
        if (peer != null) {
            bundle.putParcelable("call_peer_user", new UserImpl(peer));
        }
        if (!TextUtils.isEmpty(number)) {
            bundle.putString("call_peer_number", number);

        }
        ActivityLauncher.openCall(getContext(), (Call) null, bundle);
    }

    @Override
    public void openContacts() {
        NavigationUtils.showContacts(getContext());
    }

    @Override
    public void openMeet() {
        ActivityLauncher.openMeeting(getContext(), null);
    }

    /**
     * In-app call path for the phone rows. It stops when MeetManager reports a blocking
     * precondition or the fragment is detached, then forwards peer and number to the presenter
     * once permission is granted. Either argument may be null; startPhoneCall passes no peer.
     */
    private void makeCall(final UserInfo peer, final String number) {
        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.AlertDialogListener) null) != null) {
            return;
        }

        FragmentActivity a = getActivity();
        if (a == null) return;
        mPermissionHelper.requestPermissionByCode(a, 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                Log.i(TAG, "makeCall(), peer={}, number={}", peer, number);
                if (presenter != null) {
                    presenter.makeCall(peer, number);
                }
            }
        });

    }

    @Override
    public void showPlaceholder(int reason) {
        setPlaceholderState(true);
    }

    @Override
    public void updatePlaceholder(boolean show) {
        setPlaceholderState(show);
    }

    @Override
    public void close() {
        onClose();
    }

    /**
     * A disabled contact is shown greyed, with the name wrapped in the "disabled" format string.
     */
    private void setNameText(String displayName, boolean isDisabled) {
        if (nameView != null) {
            if (isDisabled) {
                nameView.setTextColor(BinderSdkManager.getColor(R.color.mxGrey20));
                nameView.setText(getResources().getString(R.string.disabled, displayName));
            } else {
                nameView.setText(displayName);
            }
        }
    }

    protected void setEmailText(String email) {
        if (emailHolder == null)
            return;
        if (TextUtils.isEmpty(email))
            emailHolder.setVisibility(View.GONE);
        else {
            emailHolder.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }
    }

    private void setWorkPhoneText(String workPhone) {
        if (workPhoneHolder == null)
            return;
        if (TextUtils.isEmpty(workPhone))
            workPhoneHolder.setVisibility(View.GONE);
        else {
            workPhoneHolder.setVisibility(View.VISIBLE);
            workPhoneView.setText(workPhone);
        }
    }

    private void setPhoneText(String phone) {
        if (phoneHolder == null)
            return;
        if (TextUtils.isEmpty(phone))
            phoneHolder.setVisibility(View.GONE);
        else {
            phoneHolder.setVisibility(View.VISIBLE);
            phoneView.setText(phone);
        }
    }

    /**
     * Joins status and subtitle with status first: status "Away" and subtitle "Manager" give "Away
     * | Manager". A lone value is shown as it is, and when both are empty the view is hidden.
     */
    private void setStatusText(String subtitle, String status) {
        if (statusView == null) {
            return;
        }

        if (TextUtils.isEmpty(subtitle) && TextUtils.isEmpty(status)) {
            statusView.setVisibility(View.GONE);
            return;
        }

        String displayString;
        if (!TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(status)) {
            displayString = String.format("%s | %s", status, subtitle);
        } else if (!TextUtils.isEmpty(subtitle)) {
            displayString = String.format("%s", subtitle);
        } else {
            displayString = String.format("%s", status);
        }
        statusView.setText(displayString);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Recolours a view's background in place for shape, gradient and plain colour drawables,
     * reaching shape drawables through their Paint. Any other background type, or no background,
     * is left unchanged.
     */
    private void setBackgroundColor(View view, int color) {
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable instanceof ShapeDrawable) {
            Paint paint = ((ShapeDrawable) view.getBackground()).getPaint();
            paint.setColor(color);
        } else if (backgroundDrawable instanceof GradientDrawable) {
            ((GradientDrawable) view.getBackground()).setColor(color);
        } else if (backgroundDrawable instanceof ColorDrawable) {
            ((ColorDrawable) view.getBackground()).setColor(color);
        }
    }

    /**
     * A null contact clears the small avatar, and a contact without an avatar path gets only its
     * display name. Only when a path exists is the big avatar's background dropped and its image
     * loaded from that path as a URI.
     */
    private void updateAvatar(UserInfo userInfo) {
        if (avatarView == null) {
            return;
        }

        if (userInfo == null) {
            avatarView.setAvatar(null, null);
            return;
        }

        String avatarPath = userInfo.getAvatarPath();
        if (TextUtils.isEmpty(avatarPath)) {
            avatarView.setAvatar(null, DisplayNames.getDisplayName(userInfo));
        } else {
            avatarView.setAvatar(avatarPath, DisplayNames.getDisplayName(userInfo));
            bigAvatarView.setBackgroundDrawable(null);
            bigAvatarView.setImageURI(Uri.parse(avatarPath));
        }
    }

    /**
     * The indicator is made visible only when the presenter calls the contact external and the
     * enable_external_indicator resource is on. A null contact hides it.
     */
    private void updateExternalIndicator(UserInfo userInfo) {
        if (externalIndicator == null) {
            return;
        }

        if (userInfo == null) {
            externalIndicator.setVisibility(View.GONE);
            return;
        }

        if (presenter.isExternalContact(userInfo) &&
                BooleanResourceCache.getInstance().isEnabled(R.bool.enable_external_indicator)) {
            externalIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Long-pressing the view opens a menu with a single Copy item carrying menuId, which
     * onContextItemSelected maps back to the matching phone text.
     */
    private void registerContextMenu(View view, final int menuId) {
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, menuId, 0, R.string.Copy);
            }
        });
    }

    /**
     * Cleans up and drops the presenter, so any permission callback still pending finds null and
     * does nothing.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    /**
     * Detaches before the views go away, because the presenter outlives them and onViewCreated
     * attaches it again if the view is rebuilt.
     */
    @Override
    public void onDestroyView() {

        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run before onViewCreated, which reads mUserObject and attaches the presenter created
     * here. Missing arguments give a null StringPair and so a null contact handed to the
     * presenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringPair vo = null;
        if (getArguments() != null) {
            vo = Parcels.unwrap(getArguments().getParcelable(ARG_VO));
        }

        mUserObject = toContactUser(vo);
        presenter = new ContactProfilePresenterImpl();
        presenter.setContact(mUserObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_profile, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callContainer = mRootView.findViewById(R.id.call_container);
        // The containers take branding colours here, and bindContact may later turn the call
        // container grey.
        setBackgroundColor(callContainer, BrandingManager.getInstance().getMeetColor());

        chatContainer = mRootView.findViewById(R.id.chat_container);
        setBackgroundColor(chatContainer, BrandingManager.getInstance().getBrandingColor2());

        avatarView = (MXAvatarImageView) mRootView.findViewById(R.id.iv_avatar);

        bigAvatarView = (ImageView) view.findViewById(R.id.iv_big_avatar);
        nameView = (TextView) mRootView.findViewById(R.id.tv_name);
        externalIndicator = (ImageView) mRootView.findViewById(R.id.external_indicator);
        statusView = (TextView) mRootView.findViewById(R.id.tv_status);
        emailView = (TextView) mRootView.findViewById(R.id.tv_email);
        // Tests whether any app handles a mailto view intent. Only when one resolves do email
        // addresses in the text become tappable links in branding colour 2; otherwise the text
        // stays plain.
        Intent mailIntent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:xxxxxxxxxx@xxxxxxx.xxx");
        mailIntent.setData(data);
        if (KeyboardUtils.canResolve(getActivity(), mailIntent)) {
            emailView.setLinksClickable(true);
            emailView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            emailView.setMovementMethod(LinkMovementMethod.getInstance());
            emailView.setLinkTextColor(BrandingManager.getInstance().getBrandingColor2());
        } else {
            emailView.setLinksClickable(false);
        }
        emailHolder = mRootView.findViewById(R.id.email_holder);
        phoneHolder = mRootView.findViewById(R.id.phone_holder);
        phoneHolder.setOnClickListener(this);
        // Each phone row starts a call on tap through onClick and offers Copy on long press. The
        // ids 101, 102 and 103 are the menu ids matched in onContextItemSelected.
        registerContextMenu(phoneHolder, 101);
        workPhoneHolder = mRootView.findViewById(R.id.work_phone_holder);
        workPhoneHolder.setOnClickListener(this);
        registerContextMenu(workPhoneHolder, 102);
        extPhoneHolder = mRootView.findViewById(R.id.ext_phone_holder);
        extPhoneHolder.setOnClickListener(this);
        registerContextMenu(extPhoneHolder, 103);
        unitsHolder = mRootView.findViewById(R.id.units_holder);
        unitsView = (TextView) mRootView.findViewById(R.id.tv_units);
        phoneView = (TextView) mRootView.findViewById(R.id.tv_phone);
        workPhoneView = (TextView) mRootView.findViewById(R.id.tv_work_phone);
        extPhoneView = (TextView) mRootView.findViewById(R.id.tv_ext_phone);
        removeFromContactsView = (TextView) mRootView.findViewById(R.id.tv_remove_from_contacts);
        // Hidden by default; ContactProfileFragment shows it when its arguments ask for it.
        removeFromContactsView.setVisibility(View.GONE);
        sharedBinderCountView = (TextView) mRootView.findViewById(R.id.tv_shared_binder_count);

        callButton = (AppCompatButton) mRootView.findViewById(R.id.btn_call);
        // Change the button text to "Meet"
        callButton.setText(BinderSdkManager.getLocalizedString(R.string.Meet));
        // The text uses the meet foreground colour when enabled and mxGrey20 otherwise, matching
        // the icon tint that tintButton applies.
        callButton.setTextColor(TintUtils.createColorStateList(BrandingManager.getInstance().getMeetForegroundColor(),
                ContextCompat.getColor(getContext(), R.color.mxGrey20)));
        tintButton(callButton, BrandingManager.getInstance().getMeetForegroundColor());
        callButton.setOnClickListener(this);

        messageButton = (AppCompatButton) mRootView.findViewById(R.id.btn_message);
        messageButton.setTextColor(TintUtils.createColorStateList(BrandingManager.getInstance().getBrandingForegroundColor(),
                ContextCompat.getColor(getContext(), R.color.mxGrey20)));
        tintButton(messageButton, BrandingManager.getInstance().getBrandingForegroundColor());

        messageButton.setOnClickListener(this);
        contactActionLayout = mRootView.findViewById(R.id.contact_profile_action_layout);

        // Gone for my profile
        if (mUserObject != null && mUserObject.isMyself()) {
            contactActionLayout.setVisibility(View.GONE);
        }

        sharedBindersRow = mRootView.findViewById(R.id.rl_shared_binders);
        sharedBindersRow.setOnClickListener(this);

        if (presenter != null) {
            // Attached last, after every view field is assigned, because presenter callbacks such
            // as bindContact write straight into these fields.
            presenter.attachView(this);
        }
    }

    @Override
    public void bindContact(UserInfo userInfo) {
        updateAvatar(userInfo);
        updateExternalIndicator(userInfo);
        setNameText(DisplayNames.getDisplayName(userInfo), userInfo.isDisabled());
        setStatusText(userInfo.getSubtitle(), userInfo.getStatusText());

        setCallChatVisibility(userInfo.isMyself());

        if (userInfo.isDisabled()) {
            messageButton.setEnabled(false);
            callButton.setEnabled(false);
            setBackgroundColor(callContainer, BinderSdkManager.getColor(R.color.mxGrey08));
        } else {
            boolean hasPhone = !TextUtils.isEmpty(userInfo.getCallablePhone());
            if (!hasPhone) {
                setBackgroundColor(callContainer, BinderSdkManager.getColor(R.color.mxGrey08));
            }
            if (callButton != null) {
                callButton.setEnabled(hasPhone);
            }
        }

        // show email
        setEmailText(userInfo.getEmail());

        // show contact phone
        String phone = userInfo.getPhoneNumber();
        setPhoneText(phone);
        // show work phone
        String workPhone = userInfo.getWorkPhone();
        setWorkPhoneText(workPhone);
        // show contact ext phone
        if (!TextUtils.isEmpty(userInfo.getOrgId()) &&
                TextUtils.equals(userInfo.getOrgId(), AppSession.getInstance().getOrgId()) &&
                AppSession.getInstance().isSipEnabled()) {
            setExtPhoneText(userInfo.getExtPhone());
        } else {
            if (extPhoneHolder != null) {
                extPhoneHolder.setVisibility(View.GONE);
            }
        }

        // The highlight is true only when the contact is online and the avatar highlight flag is
        // on; if either is false, it is false.
        setAvatarHighlight(!userInfo.isOnline() || !FeatureFlags.isAvatarHighlightEnabled() ? false : true);

        setCallChatVisibility(userInfo.shouldHideCallAndChat());
    }

    @Override
    public void showUnits(String units) {
        Log.i(TAG, "showUnits() called with: units = {}", units);
        // An empty units string leaves the row as it was rather than hiding it.
        if (!TextUtils.isEmpty(units)) {
            unitsHolder.setVisibility(View.VISIBLE);
            if (unitsView != null) {
                unitsView.setText(units);
            }
        }
    }

    @Override
    public void setSharedBinders(List<UserBoard> boards) {
        if (sharedBindersRow != null) {
            sharedBindersRow.setVisibility((boards == null || boards.isEmpty()) ? View.GONE : View.VISIBLE);
        }

        if (sharedBinderCountView != null) {
            sharedBinderCountView.setText("" + (boards == null ? 0 : boards.size()));
        }
    }

    /**
     * Takes a View visibility constant and is ignored until onViewCreated has found the view.
     */
    public void setRemoveFromContactsVisibility(int visibility) {
        if (removeFromContactsView != null) {
            removeFromContactsView.setVisibility(visibility);
        }
    }

    /**
     * A null listener leaves any existing listener in place rather than clearing it.
     */
    public void setRemoveFromContactsClickListener(View.OnClickListener listener) {
        if (removeFromContactsView != null && listener != null) {
            removeFromContactsView.setOnClickListener(listener);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean inflatingLeftFromXML) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Profile);
                actionBarView.setLeftButtonText(R.string.Back);
                actionBarView.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // All three action-bar button ids close the screen through onClose, so subclasses change
        // what they do by overriding onClose.
        int vId = v.getId();
        if (R.id.btn_left_image == vId) {
            onClose();
        } else if (R.id.btn_right_text == vId) {
            onClose();
        } else if (R.id.btn_left_text == vId) {
            onClose();
        } else if (R.id.btn_message == vId) {
            if (presenter != null) {
                presenter.onMessageClicked();
            }
        } else if (R.id.phone_holder == vId) {
            // The phone rows do nothing on one's own profile or when no contact was passed.
            if (mUserObject != null && !mUserObject.isMyself()) {
                startPhoneCall();
            }
        } else if (R.id.btn_call == vId) {
            onCallClicked(v);
        } else if (R.id.work_phone_holder == vId) {
            if (mUserObject != null && !mUserObject.isMyself()) {
                // When CallManager allows an in-app call to this contact, the number goes through
                // makeCall with the contact as peer; otherwise the system dialer is used.
                if (CallManager.getInstance().isCallAllowed(mUserObject)) {
                    makeCall(mUserObject, mUserObject.getWorkPhone());
                } else {
                    dialPhoneNumber(mUserObject.getWorkPhone());
                }
            }
        } else if (R.id.ext_phone_holder == vId) {
            if (mUserObject != null && !mUserObject.isMyself()) {
                if (CallManager.getInstance().isCallAllowed(mUserObject)) {
                    makeCall(mUserObject, mUserObject.getExtPhone());
                } else {
                    dialPhoneNumber(mUserObject.getExtPhone());
                }
            }
        } else if (R.id.rl_shared_binders == vId) {
            openSharedBinders();
        }
    }

    /**
     * Finishes the host activity. ReadOnlyContactProfileFragment overrides this to do nothing.
     */
    protected void onClose() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns false after copying, so the selection is not reported as consumed. Ids not
        // listed here go to the superclass.
        switch (item.getItemId()) {
            case 101: {
                ClipboardUtil.copyText(getContext(), phoneView.getText());
                return false;
            }
            case 102: {
                ClipboardUtil.copyText(getContext(), workPhoneView.getText());
                return false;
            }
            case 103: {
                ClipboardUtil.copyText(getContext(), extPhoneView.getText());
                return false;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Tints every non-null compound drawable (left, top, right, bottom) with one state list: the
     * given colour when enabled and mxGrey20 otherwise. The enabled state must come first, because
     * the empty state set matches any state and the first match wins.
     */
    private void tintButton(Button button, int color) {
        Drawable[] drawables = button.getCompoundDrawables();
        if (drawables != null) {
            int[] colors = new int[]{color, ContextCompat.getColor(getContext(), R.color.mxGrey20)};
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_enabled};
            states[1] = new int[]{};

            ColorStateList myList = new ColorStateList(states, colors);

            if (drawables != null && drawables.length > 0 && drawables[0] != null) {
                TintUtils.tintDrawable(drawables[0], myList);
            }

            if (drawables != null && drawables.length > 1 && drawables[1] != null) {
                TintUtils.tintDrawable(drawables[1], myList);
            }

            if (drawables != null && drawables.length > 2 && drawables[2] != null) {
                TintUtils.tintDrawable(drawables[2], myList);
            }

            if (drawables != null && drawables.length > 3 && drawables[3] != null) {
                TintUtils.tintDrawable(drawables[3], myList);
            }
        }
    }
}
