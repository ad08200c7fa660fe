/*
 * Runs the header of a conversation screen and turns its buttons into back or expand, search,
 * settings and meeting actions. onViewCreated binds the header views and applies branding colors.
 * It also registers a local receiver for the show-user-profile action, which onDestroyView
 * unregisters. Presenter callbacks such as dismissLoading, clearList and showItems refresh the
 * title, cover, member count and badges, or start calls. onClick handles the header buttons and
 * the items of a cached meeting popup, and Icepick saves and restores the fragment's managed
 * fields across recreation.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.n.receiver.MemberDetailReceiver;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.calendar.CallStarter;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.call.CallOptions;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.image.ResourceUriBuilder;
import com.belrazo.binder.ui.conversation.settings.BinderOptionsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.PublicConversationSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.NoteVo;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;
import icepick.Icepick;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class DefaultBinderFragment extends BinderFragment {

    private ImageButton backButton;
    private ImageButton callButton;
    private BinderCoverContainer coverContainer;
    private ImageView externalIcon;
    private TextView membersCountView;
    private RelativeLayout titleLayout;
    private TextView titleView;
    /**
     * Built on the first call-button tap and reused until onDestroy clears it, so the meet-now and
     * schedule flags read at that moment apply to later taps as well.
     */
    private PopupWindow popupWindow;
    /**
     * Lives with the view: a new one is registered in onViewCreated and unregistered in
     * onDestroyView.
     */
    private MemberDetailReceiver meetReceiver;
    /**
     * Set through setExpandListener. When it is null and MeetState has no click listener, the back
     * button finishes the activity instead of toggling.
     */
    private ExpandListener expandListener;
    private View publicConversationBadge;
    /**
     * Decides whether the back button collapses or expands next, and which icon tablets show.
     */
    boolean mIsExpanded;

    /**
     * The back button calls collapse while mIsExpanded is true and expand otherwise.
     */
    public interface ExpandListener {
        void collapse();

        void expand();
    }

    /**
     * Returns false in this class, so the full-screen checks in onBackClicked and onCreateView
     * come down to the tablet check unless a subclass overrides this.
     */
    @Override
    protected boolean isFullScreenMode() {
        return false;
    }

    /**
     * Any non-null result from checkMeetPreconditions stops the meet. The presenter starts the
     * audio call only after the permission helper grants request 20190.
     */
    private void startMeetNow(View anchor) {
        // check meet preconditions
        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.AlertDialogListener) null) != null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermissionByCode(activity, 20190,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {
                        if (presenter != null) {
                            presenter.startAudioCall();
                        }
                    }
                });
    }

    /**
     * Uses the same checks as startMeetNow but requests no permission itself. startCall with video
     * on either opens the meet join screen or passes the permission helper to CallStarter.
     */
    private void startVideoMeetNow(View anchor) {
        // check meet preconditions
        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.AlertDialogListener) null) != null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (presenter != null) {
            startCall(presenter.getItems(), true);
        }
    }

    private void onBackClicked(View view) {
        // A click listener set in MeetState takes over the back button completely and receives a
        // new blank View rather than the clicked one.
        View.OnClickListener clickListener = MeetState.getClickListener();
        KeyboardUtils.hideKeyboard(view.getContext(), view);
        if (clickListener != null) {
            clickListener.onClick(new View(getActivity()));
            return;
        }

        // clickListener is already null at this point, so toggling needs a non-null expandListener
        // and must not be a tablet in full-screen mode; every other case finishes the
        // activity.
        if (!((KeyboardUtils.isTablet(getActivity()) && isFullScreenMode())
                || (clickListener == null && expandListener == null))) {
            // Toggle example: with mIsExpanded false, expand is called, a tablet switches to the
            // collapse icon and the flag becomes true; the next tap reverses all three.
            if (mIsExpanded) {
                if (expandListener != null) {
                    expandListener.collapse();
                }
                if (KeyboardUtils.isTablet(getActivity())) {
                    setBackButtonIcon(R.drawable.pages_thumb_expand);
                }
                mIsExpanded = false;
            } else {
                if (expandListener != null) {
                    expandListener.expand();
                }
                if (KeyboardUtils.isTablet(getActivity())) {
                    setBackButtonIcon(R.drawable.pages_thumb_collapse);
                }
                mIsExpanded = true;
            }
        } else {
            // In the finishing path, when the provider's client name equals the fixed name checked
            // below and this activity is the task root, the timeline is opened before the activity
            // finishes.
            KeyboardUtils.hideKeyboard(view.getContext(), view);
            //， 跳转到时间线
            if("Belrazo Android".equals(BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName())){
                if(getActivity().isTaskRoot()){ //是否是根页面
                    Navigator.navigateToTimeline(getContext(), null);
                }
            }
            getActivity().finish();
        }
    }

    private void scheduleMeet() {
        if (this.presenter != null) {
            List<BoardUser> items = presenter.getMembers();
            openScheduleMeet(items);
        }
    }

    /**
     * Skipped when the button is not bound yet or the resource id is 0 or less.
     */
    private void setBackButtonIcon(int snapRes) {
        if(backButton != null && snapRes > 0){
            backButton.setImageResource(snapRes);
        }
    }

    /**
     * 搜索
     */
    private void openBinderSearch() {
        // The search screen receives a new Board that carries only the board id.
        if (binder == null) {
            Log.w("binder_fragment", "openBinderSearch: <mUserBinder> must not be null!");
            return;
        }

        Board board = new Board();
        board.setBoardId(binder.getBoardId());

        Navigator.navigateToBinderSearch2(getActivity(), board);
    }

    private void openBinderSettings() {
        if (binder == null) {
            return;
        }
        // A MeetState string callback takes over settings: it receives the board id and no screen
        // opens.
        if (MeetState.getStringCallback() != null) {
            MeetState.getStringCallback().onValue(binder.getBoardId());
            return;
        }
        Bundle args = BinderOptionsFragment.newArguments(binder);
        // Public is checked before one-on-one, so a public one-on-one conversation opens the
        // public settings; each screen gets its own fragment tag.
        if (presenter.isPublic()) {
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    PublicConversationSettingsFragment.class.getName(), args, "org_binder_settings");
        }else if (binder.isOneOnOne()) {
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    ConversationSettingsFragment.class.getName(), args, "conversation_settings");
        } else {
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    BinderSettingsFragment.class.getName(), args, "binder_settings");
        }
    }

    /**
     * Only tablets show the state: the collapse icon while expanded, the expand icon otherwise,
     * picked the same way in full-screen and normal mode.
     */
    private void updateExpandIcon() {
        if (KeyboardUtils.isTablet(getActivity())) {
            if (isFullScreenMode()) {
                if (mIsExpanded) {
                    setBackButtonIcon(R.drawable.pages_thumb_collapse);
                } else {
                    setBackButtonIcon(R.drawable.pages_thumb_expand);
                }
            } else {
                if (mIsExpanded) {
                    setBackButtonIcon(R.drawable.pages_thumb_collapse);
                } else {
                    setBackButtonIcon(R.drawable.pages_thumb_expand);
                }
            }
        }
    }


    private void updateTitle() {
        if (binder != null && titleView != null) {
            titleView.setText(SessionUtils.getDisplayName(binder));
        }
    }

    /**
     * Each member becomes a NoteVo holding its object id as primary and member id as secondary, so
     * three members give three invitees. These are sent with schedule_type 1, the source board id,
     * invitations disabled, and the board as a ChannelVo under "UserBinderVO".
     */
    private void openScheduleMeet(List<BoardUser> items) {
        if (binder == null) {
            return;
        }

        ArrayList<StringPair> users = new ArrayList<>();
        for (BoardUser boardUser : items) {
            NoteVo entity = new NoteVo();
            entity.setPrimary((boardUser).getObjectId());
            entity.setSecondary((boardUser).getId());
            users.add(entity);
        }

        Bundle arg = new Bundle();
        arg.putInt("schedule_type", 1);
        arg.putString("original_binder_id", binder.getBoardId());
        arg.putBoolean("invitation_feature_enabled", false);
        arg.putParcelable("invitees", Parcels.wrap(users));

        ChannelVo userBinderVO = new ChannelVo();
        userBinderVO.applyEntity(binder);
        arg.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                ScheduleMeetFragment.class, arg);
    }

    @Override
    public void showErrorMessageRes(int resId) {
        if(this.membersCountView != null) {
            if (presenter.isPublic()) {
                this.membersCountView.setVisibility(View.GONE);
            } else {
                this.membersCountView.setVisibility(View.VISIBLE);
                this.membersCountView.setText(getResources().getQuantityString(R.plurals.members,
                        resId, new Object[]{Integer.valueOf(resId)}));
            }
        }
    }

    /**
     * Called on every clearList refresh to put the current binder on the cover with its background
     * turned off.
     */
    public void addExtraTabs() {
        if (this.coverContainer != null) {
            this.coverContainer.setBackgroundEnabled(false);
            this.coverContainer.setBinder(this.binder);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        if (this.callButton != null) {
            this.callButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lets the host set the flag from outside, then updates the tablet icon to match.
     */
    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
        updateExpandIcon();
    }

    @Override
    public void showItems(ArrayList<StringPair> items) {
        startCall(items, false);
    }

    @Override
    public void showSubtitle(String subtitle) {
        if (this.coverContainer != null) {
            this.coverContainer.setBackgroundEnabled(false);
            this.coverContainer.setCoverUri(Uri.parse(ResourceUriBuilder.FILE.wrap(subtitle)));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_back == id) {
            onBackClicked(view);

        } else if (R.id.layout_title == id) {
            KeyboardUtils.hideKeyboard(view.getContext(), view);
            openBinderSettings();

        } else if (R.id.btn_search == id) {
            openBinderSearch();

        } else if (R.id.btn_call == id) {
            if (popupWindow == null) {
                FragmentActivity activity = getActivity();
                boolean meetNowEnabled = presenter != null && presenter.isMeetNowEnabled();
                boolean canEdit = presenter != null && presenter.isScheduleMeetEnabled();
                popupWindow = KeyboardUtils.createMeetPopup(activity, meetNowEnabled, canEdit,false,this);
            }
            // While the popup is showing, the activity window is dimmed to half alpha.
            if (popupWindow != null) {
                KeyboardUtils.setWindowAlpha(getActivity(), 0.5f);
                popupWindow.showAsDropDown(view);
            }

        } else if (R.id.item_meet_now == id) {
            Log.d("binder_fragment", "sip call");
            // Each popup item dismisses the popup before it acts.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            startMeetNow(view);
        } else if (R.id.item_video_meet_now == id) {
            Log.d("binder_fragment", "sip call");
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            startVideoMeetNow(view);
        } else if (R.id.item_schedule_meet == id) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            scheduleMeet();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (KeyboardUtils.isTablet(getActivity()) || isFullScreenMode()) {
            Context context = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
            LayoutInflater localInflater = inflater.cloneInContext(context);
            mRootView = localInflater.inflate(R.layout.fragment_binder_default, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_binder_default, container, false);
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated fragment therefore builds a fresh popup, with current presenter flags, on
        // its next call-button tap.
        popupWindow = null;
    }

    @Override
    public void onDestroyView() {
        if(meetReceiver !=null){
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(meetReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view registers a new receiver, which matches the single unregister in
        // onDestroyView.
        meetReceiver = new MemberDetailReceiver();
        IntentFilter  filter = new IntentFilter();
        filter.addAction(IntentActions.ACTION_SHOW_USER_PROFILE);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(meetReceiver, filter);
        titleLayout = (RelativeLayout) view.findViewById(R.id.layout_title);
        callButton = (ImageButton) view.findViewById(R.id.btn_call);
        callButton.setOnClickListener(this);
        ImageButton rightButton = (ImageButton) view.findViewById(R.id.btn_search);
        rightButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(true);
        CalligraphyUtils.applyFontToTextView(getContext(), titleView, "fonts/ProximaNova-Bold.otf");
        titleView.setLines(1);
        if (KeyboardUtils.isTablet(getActivity())) {
            titleView.setGravity(Gravity.CENTER);
        }
        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        this.coverContainer = (BinderCoverContainer) view.findViewById(R.id.binder_cover);
        this.externalIcon = (ImageView) view.findViewById(R.id.iv_external);
        this.membersCountView = (TextView) view.findViewById(R.id.tv_members_count);
        this.publicConversationBadge = view.findViewById(R.id.public_conversation_badge);
        ImageView arrowRight = (ImageView) view.findViewById(R.id.iv_arrow_right);
        // Custom navigation colors take priority over the general branding colors; the title color
        // is set only in the custom case.
        if (BrandingManager.getInstance().isNavCustomized()) {
            view.findViewById(R.id.action_bar).setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
            backButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            titleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
            rightButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            callButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            arrowRight.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
        } else {
            view.findViewById(R.id.action_bar).setBackgroundColor(
                    BrandingManager.getInstance().getBrandingForegroundColor());
            backButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            rightButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            callButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            arrowRight.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }

        // Applies the current mIsExpanded, which setExpanded may have set before the view existed,
        // to the newly bound back button.
        updateExpandIcon();
    }

    @Override
    public void setTitle(String title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        this.clearList();
    }

    @Override
    public void clearList() {
        super.clearList();
        this.updateTitle();
        this.addExtraTabs();
        if(binder != null) {
            if (binder.isConversation()) {
                if (membersCountView != null) {
                    membersCountView.setVisibility(View.GONE);
                }
            } else {
                showErrorMessageRes(binder.getTotalMembers());
            }
        }

        if (externalIcon != null) {
            // The external icon is shown only for a non-null binder flagged as external.
            externalIcon.setVisibility(binder != null && binder.isExternal() ? View.VISIBLE : View.GONE);
        }

        if(publicConversationBadge != null){
            publicConversationBadge.setVisibility(presenter.isPublic()? View.VISIBLE: View.GONE);
        }
    }

    private void startCall(ArrayList<StringPair> items, boolean videoEnabled) {
        // More than two items open the meet join screen with all of them as invitees; two or fewer
        // start a direct call. For example, three items go to MeetJoinFragment with the board as
        // "UserBinderVO", while two build audio params with SIP off and video as requested.
        if (items.size() > 2) {
            Bundle bundle = new Bundle();
            bundle.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
            bundle.putBoolean(MeetJoinFragment.ARG_VIDEO_ENABLED, videoEnabled);
            bundle.putInt("arg_start_meet_from", 1);
            bundle.putParcelable("invitees", Parcels.wrap(items));
            ChannelVo userBinderVO = new ChannelVo();
            userBinderVO.applyEntity(binder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    MeetJoinFragment.class.getName(), bundle, MeetJoinFragment.TAG);
        } else {
            CallOptions.Params params = new CallOptions.Params();
            params.audio = true;
            params.video = videoEnabled;
            params.sip = false;
            params.binder = binder;
            List<ListItem> contacts = new ArrayList<>();
            for (StringPair pair : items) {
                // Only NoteVo items can become users; other StringPair kinds are left out of the
                // contacts.
                if (pair instanceof NoteVo) {
                    BoardUser user = ((NoteVo) pair).toEntity();
                    // skip yourself unless internal
                    if (user.isInternal() || !user.isMyself()) {
                        contacts.add(ListItem.ofUser(user));
                    }
                }
            }
            CallStarter.start(getActivity(), mPermissionHelper, params, contacts);
        }
    }

    @Override
    public void showBinderInfo(Board board) {
        if (presenter.isSubscribed()) {
            return;
        }

        if (board.isConversation() && board.getMembersCount() == 2 &&
                BooleanResourceCache.getInstance().isEnabled(R.bool.enable_create_binder)) {
            Bundle args = new Bundle();
            args.putInt("invite_type", 1);
            ReminderVo bo = new ReminderVo();
            bo.applyEntity(board);
            args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(bo));
            NavigationUtils.startActivity(getActivity(), Navigator.getActivityClass(106), args);
        } else {
            Bundle args = new Bundle();
            args.putInt("invite_type", board.isConversation() ? 10 : 4);
            args.putBoolean("org_member_only", binder != null && binder.isRestricted());
            NavigationUtils.startFragmentForResult(getActivity(), this, 124,
                    Navigator.getActivityClass(106), (String) null, args);
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (titleLayout != null) {
            titleLayout.setOnClickListener(visible ? this : null);
        }
    }

    /**
     * Set listener for expand and collapse where tablet view is visible.
     *
     * @param listener - {@link ExpandListener}
     */
    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }
}
