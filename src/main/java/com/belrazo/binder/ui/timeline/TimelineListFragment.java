/*
 * Shows the user's conversations as a filterable list in a header-plus-list screen, with a
 * dropdown filter panel, a network-status flipper, a create menu and per-row context actions. A
 * TimelinePresenter built in onCreate pushes data and state in through the TimelineView callbacks
 * (setListItems, addBinders, removeBinders, showCategories, showConnectionStatus, showBinder), and
 * the fragment sends taps, menu choices and filter picks back to it. The TimelineAdapter is
 * created in onCreate, before any view exists, and is bound to the ListView in onViewCreated,
 * where the presenter is also attached. onDestroy unregisters the adapter observer and sets the
 * adapter to null, so most callbacks check for a null adapter first. The filter choice is held in
 * the adapter's filter mode (0 all, 1 favorites, 2 unread, 3 category) together with
 * selectedCategory, and the header label and arrow are resynced from them.
 */
package com.belrazo.binder.ui.timeline;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.meet.call.CallSession;
import com.belrazo.binder.R;
import com.belrazo.binder.invite.InviteLauncher;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.calendar.InstantMeetHelper;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.conversation.PublicConversationsFragment;
import com.belrazo.binder.ui.conversation.settings.BinderOptionsFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.PublicConversationSettingsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.timeline.filter.FilterAdapter;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MailHelper;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.core.subscription.SortedAppSubscriptions;
import com.belrazo.core.subscription.SubscriptionRegistry;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;

import icepick.Icepick;

/**
 * Besides the presenter's TimelineView callbacks, it is the click, long-click, item-click and
 * adapter action listener, so most UI events arrive here and are routed by view id or menu item id
 * rather than through separate listener objects.
 */
public class TimelineListFragment extends BaseFragment3<TimelineCallbacks> implements TimelineView,
        AdapterView.OnItemClickListener, View.OnClickListener, Observer, View.OnLongClickListener, TimelineAdapter.ActionListener2 {
    private static final String TAG = TimelineListFragment.class.getSimpleName();
    /**
     * Optional receiver for openSubscriptionList. When no listener has been set through
     * setSubscriptionListener, the request is only logged.
     */
    private OnOpenSubscriptionsListener subscriptionListener;
    /**
     * Fetched once in the constructor from the registry singleton and handed to the
     * TimelinePresenter created in onCreate.
     */
    private final SortedAppSubscriptions subscriptions;
    /**
     * Kept as a field so onDestroy can unregister the same observer instance that onCreate
     * registered on the adapter.
     */
    private DataSetObserver dataSetObserver;
    /**
     * Id of the highlighted conversation. selectBinder sets it, clearSelection clears it,
     * onViewCreated reapplies it to the adapter after the view is rebuilt, and showBinder compares
     * against it so the already selected conversation is not opened again.
     */
    public String mSelectedBinderId;
    private TimelineAdapter adapter;
    private ListView listView;
    private ViewFlipper flipperNetwork;
    private ImageView dropdownArrow;
    private ImageView logoView;
    private TextView binderFilter;
    private ImageButton createConversationButton;
    private ImageButton globalSearchButton;
    private View emptyView;
    private RelativeLayout listDataLayout;
    private View headerView;
    private PopupWindow addMenu;
    /**
     * Shimmer placeholder laid over the list layout in onViewCreated. It is hidden by the first
     * data change, by an invalidation outside an upgrade, or by showError.
     */
    private com.ethanhua.skeleton.SkeletonScreen skeletonScreen;
    private final Handler handler = new Handler();
    private ListView filterList;
    private FilterAdapter filterAdapter;
    private ViewGroup filterLayout;
    /**
     * Starts as the filter adapter's "all" item and is replaced on every filter pick. It is handed
     * back to the filter adapter when the panel reopens, so the current choice stays marked.
     */
    private TeamCategory selectedCategory = FilterAdapter.allItem;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyDescribe;

    /**
     * Only looks up the subscription manager. The presenter and adapter that use it are created
     * later, in onCreate.
     */
    public TimelineListFragment() {
        this.subscriptions = SubscriptionRegistry.getInstance().getSubscriptionManager();
    }

    /**
     * Builds the popup only on first use and reuses it afterwards. The public-conversations entry
     * is shown or hidden from presenter.hasMoreItems() at build time, and that choice is not
     * re-evaluated on later openings. The host window is dimmed to half alpha while the popup is
     * open, and the dismiss listener restores full alpha.
     */
    private void showAddMenu(View anchor) {
        if (addMenu == null) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View contentView = layoutInflater.inflate(R.layout.layout_time_line_add_menu, null);
            addMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置点击外围区域是否dismiss
            addMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View channelsView = contentView.findViewById(R.id.item_add_public_conversations);
            View divider1 = contentView.findViewById(R.id.divider1);
            contentView.findViewById(R.id.item_add_group_conversation).setOnClickListener(this);
            contentView.findViewById(R.id.item_add_direct_message).setOnClickListener(this);
            // When the presenter reports no more items, the channels entry and the divider above
            // it are hidden together, and no click listener is attached to the hidden entry.
            if (presenter.hasMoreItems()) {
                channelsView.setVisibility(View.VISIBLE);
                channelsView.setOnClickListener(this);
                divider1.setVisibility(View.VISIBLE);
            } else {
                channelsView.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
            }

            contentView.findViewById(R.id.item_meet_now).setOnClickListener(this);
            contentView.findViewById(R.id.item_video_meet_now).setOnClickListener(this);
            addMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    KeyboardUtils.setWindowAlpha(getActivity(), 1.0f);
                }
            });
        }
        // The dim is applied on every opening, including reuse, and the dismiss listener set up on
        // first build always resets it to 1.0.
        KeyboardUtils.setWindowAlpha(getActivity(), 0.5f);
        addMenu.showAsDropDown(anchor);
    }

    /**
     * One-time hint bubble next to the create button. Dismissing it writes false to the
     * "start_the_conversation_tips" preference that onViewCreated checks, so it does not appear
     * again. Any exception during inflation or positioning is caught and printed, so a failure
     * here cannot break view setup.
     */
    private void showStartConversationTips(View anchor) {
        try {
            View content = LayoutInflater.from(getContext()).inflate(R.layout.bubble_start_conversation, null);
            FteBubble bubbleView = new FteBubble(getContext());
            com.cpiz.android.bubbleview.BubblePopupWindow configuration = new com.cpiz.android.bubbleview.BubblePopupWindow(content, bubbleView);
            configuration.setCancelOnTouch(true);
            configuration.setCancelOnTouchOutside(true);
            configuration.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PreferenceUtils.put(BinderSdkManager.getAppContext(), "start_the_conversation_tips", false);
                }
            });

            // The arrow is placed relative to the anchor, with both offsets set to minus 12 dp
            // converted to pixels for the current density.
            configuration.showArrowTo(anchor, new com.cpiz.android.bubbleview.RelativePos(1, 2),
                    -NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 12.0f), -NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 12.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arrow points up (180 degrees) only while the filter panel is visible, and back to 0
     * otherwise. Because rotation() sets an absolute angle, repeated calls settle on the same
     * orientation, unlike the relative rotationBy used by the panel's own close handler.
     */
    private void rotateArrow() {
        boolean bUp = filterLayout != null && filterLayout.getVisibility() == View.VISIBLE;
        if (dropdownArrow != null) {
            dropdownArrow.setVisibility(View.VISIBLE);
            dropdownArrow.animate().rotation(bUp ? 180.0f : 0.0f).start();
        }
    }

    private void openGroupConversation() {
        Bundle params = new Bundle();
        params.putInt("invite_type", 1);
        NavigationUtils.startActivity(getActivity(), Navigator.getActivityClass(106), params);
    }

    private void openPublicConversations() {
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), PublicConversationsFragment.class, null);
    }

    /**
     * Reached only by long-pressing the create button or the network indicator. The subject is
     * stamped with the current time in MM-dd-yyyy HH:mm:ss.SSS format. The body joins
     * newline-terminated lines for product name, version, build number, device model and OS
     * release, and both are handed to MailHelper.
     */
    private void sendProductionLogs() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");
        MailHelper.sendProductionLogs(getActivity(), "Contoso Production Logs At: " + format.format(System.currentTimeMillis()), String.format("Product Name: [%s]\n", BinderSdkManager.getLocalizedString(R.string.belrazo_app_name))
                + String.format("Product Version: [%s]\n", "6.0.29")
                + String.format("Product Build Number: [%s]\n", 210712)
                + String.format("Device: [%s]\n", Build.MODEL) + String.format("OS Version: [%s]\n", Build.VERSION.RELEASE));
    }

    /**
     * Opens the contacts screen in the stack activity in direct-message mode. Organization
     * membership and name are read from the AppSession singleton at call time, not cached.
     */
    private void openDirectMessage() {
        Bundle params = new Bundle();
        params.putBoolean("start_direct_message", true);
        params.putBoolean("is_org_member", AppSession.getInstance().isOrgMember());
        params.putString("org_name", AppSession.getInstance().getOrgName());
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ContactsFragment.class.getName(), params);
    }

    /**
     * Swaps the empty-view image and texts to match filter modes 0 (all), 1 (favorites) and 2
     * (unread). Any other value, including category mode 3, leaves the last content in place. Each
     * view is null-checked separately.
     */
    private void showEmptyState(int filterMode) {
        switch (filterMode) {
            case 0:
                if (emptyImage != null) {
                    emptyImage.setImageResource(R.drawable.image_binder_empty);
                }
                if (emptyTitle != null) {
                    emptyTitle.setText(BinderSdkManager.getLocalizedString(R.string.Create_a_Binder));
                }
                if (emptyDescribe != null) {
                    emptyDescribe.setText(BinderSdkManager.getLocalizedString(R.string.Binders_help_keep_your_files_to_dos_and_conversations_neatly_orgainized));
                }
                break;
            case 1:
                if (emptyImage != null) {
                    emptyImage.setImageResource(R.drawable.image_favorite_empty);
                }
                if (emptyTitle != null) {
                    emptyTitle.setText(BinderSdkManager.getLocalizedString(R.string.No_Favorites));
                }
                if (emptyDescribe != null) {
                    emptyDescribe.setText(BinderSdkManager.getLocalizedString(R.string.Swipe_left_on_any_conversation_to_add_it_here_for_quick_access));
                }
                break;
            case 2:
                if (emptyImage != null) {
                    emptyImage.setImageResource(R.drawable.image_unread_empty);
                }
                if (emptyTitle != null) {
                    emptyTitle.setText(BinderSdkManager.getLocalizedString(R.string.No_Unread_Messages));
                }
                if (emptyDescribe != null) {
                    emptyDescribe.setText(BinderSdkManager.getLocalizedString(R.string.You_all_caught_up));
                }
                break;
        }
    }

    /**
     * Resets the label to All only in filter mode 0; other modes keep the text that was set when
     * the filter was chosen. It then clears compound drawables and resyncs the arrow. adapter,
     * binderFilter and dropdownArrow are dereferenced without checks, so this relies on being
     * called after onCreate and onViewCreated have assigned them.
     */
    private void updateFilterLabel() {
        if (adapter.getFilterMode() == 0) {
            binderFilter.setText(R.string.All);
        }

        // Modify the drawable too.
        binderFilter.setClickable(true);
        binderFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        dropdownArrow.setVisibility(View.VISIBLE);
        rotateArrow();
    }

    /**
     * Audio is always on and unmuted with no extras; only video differs, off for the meet-now
     * entry and on for the video meet-now entry. Permission handling goes through the base class's
     * mPermissionHelper.
     */
    private void startMeetNow(boolean isVideoOn) {
        CallConfig.MeetOptions params = new CallConfig.MeetOptions();
        params.audioOn = true;
        params.videoOn = isVideoOn;
        params.muted = false;
        params.extras = null;
        InstantMeetHelper.start(getActivity(), mPermissionHelper, params, null);
    }

    /**
     * If a system phone call is active, it shows a microphone alert and returns before any
     * progress is shown. Otherwise it shows progress and joins an audio call for the board wrapped
     * as a MeetImpl. On success the session is stored in CallSessionManager before the call screen
     * opens, with the board owner as the peer. Progress is hidden on both the success and the
     * error path.
     */
    private void startOrJoinCall(final UserBoard item) {
        if (KeyboardUtils.isInPhoneCall(BinderSdkManager.getAppContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.show(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Unable_to_access_microphone), null);
            return;
        }
        showProgress();
        final MeetImpl meet = new MeetImpl(item);
        MeetManager.getInstance().joinAudioCall(meet, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                Log.i(TAG, "joinAudioCall: completed");
                CallSessionManager.getInstance().setCall(session);
                hideProgress();
                Bundle extras = new Bundle();
                extras.putParcelable("call_peer_user", new UserImpl(item.getOwner()));
                ActivityLauncher.openCall(getContext(), meet, extras);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                hideProgress();
            }
        });
    }

    /**
     * Owners get the delete wording and a Delete button; everyone else gets the leave wording and
     * a Leave button. The fragment itself is the positive-button listener, and the dialog is added
     * to the fragment manager under the tag "delete_confirm_dlg".
     */
    private void showDeleteOrLeaveConfirm(UserBoard item) {
        String msg = null;
        int button;
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        if (item.isOwner()) {
            msg = BinderSdkManager.getLocalizedString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            button = R.string.Delete;
        } else {
            msg = BinderSdkManager.getLocalizedString(R.string.Do_you_want_to_leave_chat);
            button = R.string.Leave;
        }
        builder.setMessage(msg);
        builder.setPositiveButton(button, this);
        AlertDialogFragment alertDialogFragment = builder.build();
        alertDialogFragment.show(getFragmentManager(), "delete_confirm_dlg");
    }

    @Override
    public void openSubscriptionList() {
        Log.d(TAG, "openSubscriptionList...");
        if (subscriptionListener != null) {
            subscriptionListener.onOpenSubscriptions();
        }
    }

    /**
     * Re-renders from the adapter's own data without a null check, so it assumes it is never
     * called after onDestroy.
     */
    @Override
    public void reloadData() {
        adapter.refresh();
    }

    /**
     * Returns without changing anything once the activity is no longer valid. Otherwise it clears
     * both the fragment's id and the adapter's selection and redraws so the highlight disappears.
     */
    public void clearSelection() {
        if (!KeyboardUtils.isActivityValid(getActivity())) {
            return;
        }
        if (adapter != null) {
            mSelectedBinderId = null;
            adapter.setSelectedItemId(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's first actionable item, not the item matching mSelectedBinderId. It
     * returns null when there is no adapter or no such item.
     */
    public UserBoard getSelectedBinder() {
        if (adapter == null || adapter.findFirstActionableItem() == null) {
            return null;
        } else {
            return adapter.findFirstActionableItem();
        }
    }

    /**
     * Looks up the row for the id; an unknown id returns without changing the selection. The
     * scroll is posted to the list's queue so it runs after pending layout. For example, position
     * 4 with visible range 2 to 9 is only checked, while position 15 is scrolled to with
     * setSelection. The adapter highlight and mSelectedBinderId are updated at once, before the
     * posted scroll runs.
     */
    public void selectBinder(String binderId) {
        if (!KeyboardUtils.isActivityValid(getActivity())) {
            return;
        }
        if (adapter != null) {
            final UserBoard item = adapter.findItemById(binderId);
            final int position = adapter.positionOf(item);
            if (item == null) {
                return;
            }
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (listView == null) {
                        return;
                    }
                    if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                        listView.setItemChecked(position, true);
                    } else {
                        listView.setSelection(position);
                    }
                }
            });
            mSelectedBinderId = binderId;
            adapter.setSelectedItemId(binderId);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works as a toggle for the filter panel. When hidden, it refreshes per-filter counts from the
     * adapter's filtered items (or from all items when there is no filtered list), marks the
     * current category, loads the given categories, attaches the list adapter and shows the panel.
     * When visible, it hides the panel. The label and arrow are resynced in both cases.
     */
    @Override
    public void showCategories(List<TeamCategory> list) {
        if (adapter == null) {
            Log.e(TAG, "binderFilterPressed(), adapter is null");
            return;
        }

        if (filterLayout != null) {
            if (filterLayout.getVisibility() == View.GONE) {
                if (filterAdapter != null) {
                    if (adapter.getFilteredItems() != null) {
                        filterAdapter.updateCounts(adapter.getFilteredItems());
                    } else {
                        filterAdapter.updateCounts(adapter.getItems());
                    }
                    filterAdapter.setSelected(selectedCategory);
                    filterAdapter.setItems(list);
                }
                // The list adapter is attached only when the panel opens; the panel's own tap
                // handler in onViewCreated detaches it when closing.
                filterList.setAdapter(filterAdapter);
                filterLayout.setVisibility(View.VISIBLE);
            } else {
                filterLayout.setVisibility(View.GONE);
            }
        }
        updateFilterLabel();
    }

    /**
     * Maps status 1 to flipper child 2, status 2 to child 1 and status 3 to child 0. Any other
     * status keeps the current child. onViewCreated starts on child 2, the same as status 1.
     */
    @Override
    public void showConnectionStatus(int status) {
        switch (status) {
            case 1:
                flipperNetwork.setDisplayedChild(2);
                break;
            case 2:
                flipperNetwork.setDisplayedChild(1);
                break;
            case 3:
                flipperNetwork.setDisplayedChild(0);
                break;
        }
    }

    /**
     * Handles only request code 133 with RESULT_OK, and only while a presenter exists. The
     * calendar meet is unwrapped from the "arg_meet_from_calendar" extra and goes through
     * onJoinMeet, so the permission request still applies.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
            Bundle extra = intent.getExtras();
            if (presenter != null) {
                ChannelVo meetFromCalendar = Parcels.unwrap(extra.getParcelable("arg_meet_from_calendar"));
                if (meetFromCalendar != null) {
                    onJoinMeet(meetFromCalendar.toEntity());
                }
            }
        }
    }

    /**
     * Dispatches by view id. The filter label and the dropdown arrow behave the same: close the
     * panel if it is open, otherwise ask the presenter to reload the timeline. The add-menu
     * entries dismiss the popup first, so its dismiss listener restores window alpha before
     * navigation starts.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.create_conversation_button) {
            showAddMenu(view);
        } else if (id == R.id.binder_filter || id == R.id.iv_binder_dropdown) {
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
                updateFilterLabel();
            } else {
                presenter.reloadTimeline();
            }
        } else if (id == R.id.global_search_button) {
            Navigator.navigateToGlobalSearch(getActivity());
        } else if (id == R.id.item_add_group_conversation) {
            // addMenu is non-null here because these entry ids exist only inside the popup content
            // that showAddMenu builds.
            addMenu.dismiss();
            openGroupConversation();
        } else if (id == R.id.item_add_direct_message) {
            addMenu.dismiss();
            openDirectMessage();
        } else if (id == R.id.item_add_public_conversations) {
            addMenu.dismiss();
            openPublicConversations();
        } else if (id == R.id.item_meet_now) {
            addMenu.dismiss();
            startMeetNow(false);
        } else if (id == R.id.item_video_meet_now) {
            addMenu.dismiss();
            startMeetNow(true);
        } else if (id == R.id.iv_network_indicator) {
            MXAlertDialog.show(getContext(),
                    getString(R.string.No_Connection),
                    getString(R.string.Connection_Lost),
                    android.R.string.ok, null);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        dialog.getTag();
    }

    /**
     * Only items in group 16 are handled here, and that is the group onCreateContextMenu uses for
     * every entry it adds. The return value is always whatever the superclass returns.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        if (menuItem.getGroupId() == 16) {
            handleContextMenuItem(menuItem);
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Creates the presenter and adapter before any view exists, so they outlive view recreation.
     * The presenter is cast to TimelineItemFormatter for the adapter, so it must implement that
     * type. The observer always hides the skeleton and resyncs the label on onChanged. On
     * onInvalidated it keeps the skeleton while the session is upgrading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Instance state is restored before the presenter and adapter are created.
        Icepick.restoreInstanceState(this, savedInstanceState);
        presenter = new TimelinePresenter(subscriptions);
        presenter.initialize(null);
        adapter = new TimelineAdapter(getActivity(), (TimelineItemFormatter) presenter, presenter);
        adapter.setActionListener(this);
        dataSetObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                updateFilterLabel();
                if (skeletonScreen != null) {
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onInvalidated() {
                if (AppSession.getInstance().getUpgradeState() != Session.UpgradeState.UPGRADING) {
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                }
                updateFilterLabel();
            }
        };
        adapter.registerDataSetObserver(dataSetObserver);

        filterAdapter = new FilterAdapter(getActivity());
        Log.d(TAG, "onCreate done");
    }

    /**
     * Falls back to the superclass when the list or adapter is missing, or when the long-pressed
     * row is null, a meet, has status 10, or is a subscription entry. Otherwise the menu is titled
     * with the display name. Mark As Read appears only when there is something unread: public org
     * boards ask PublicBoard for unread feeds, other boards need an unread feed count above 0. The
     * favorite and mute entries show the label that toggles the current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (listView == null || adapter == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
        } else {
            AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final UserBoard item = (UserBoard) adapter.getItem(mi.position);
            if (item == null || item.isMeet() || item.getStatus() == 10 || item instanceof SubscriptionTimelineItem) {
                super.onCreateContextMenu(menu, v, menuInfo);
                return;
            }

            menu.setHeaderTitle(SessionUtils.getDisplayName(item));
            if (item.isOrgPublicBoard()) {
                PublicBoard board = PublicBoard.fromBinder(item);
                if (board.hasUnreadFeeds()) {
                    menu.add(16, 3, 0, R.string.Mark_As_Read);
                }
            } else if (item.getUnreadFeedCount() > 0) {
                menu.add(16, 3, 0, R.string.Mark_As_Read);
            }
            menu.add(16, 5, 0, item.isFavorite() ? R.string.Unfavorite : R.string.Favorite);
            menu.add(16, 6, 0, item.isMuted() ? R.string.notification_on : R.string.notification_off);
            menu.add(16, 4, 0, R.string.Settings);
        }
    }

    /**
     * Stores the inflated root in the base class's mRootView as it returns it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_timeline_list, container, false);
    }

    /**
     * Unregisters the observer and sets the adapter to null; the null checks in the view callbacks
     * and click handlers depend on this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            ViewInjector.unbind(adapter);
            adapter = null;
        }
    }

    /**
     * Opening the conversation is delegated entirely to the presenter. Nothing happens once the
     * adapter is gone.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapter == null) {
            return;
        }
        UserBoard item = (UserBoard) adapter.getItem(i);
        if (presenter != null) {
            presenter.onItemOpened(item);
        }
    }

    /**
     * The long press is consumed only for the create button and the network indicator, which both
     * send the production logs. Other views return false so normal handling continues.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean bRet = false;
        int id = v.getId();
        if (id == R.id.create_conversation_button || id == R.id.iv_network_indicator) {
            sendProductionLogs();
            bRet = true;
        }
        return bRet;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Saves instance state through Icepick, mirroring the restore call in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Setup order matters. The skeleton is bound before the adapter is set on the list, and the
     * presenter is attached only after the list has its adapter, so presenter callbacks find a
     * bound list. The saved selection is then reapplied, and the first-run tip is posted with a
     * delay.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = (View) view.findViewById(R.id.header_view);
        // With customized navigation branding, the header's drawable background is removed before
        // the solid brand color is applied.
        if (BrandingManager.getInstance().isNavCustomized()) {
            headerView.setBackgroundDrawable(null);
            headerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        }
        logoView = view.findViewById(R.id.iv_logo);
        flipperNetwork = (ViewFlipper) view.findViewById(R.id.flipper_network);
        // Starts on child 2, the same child showConnectionStatus uses for status 1.
        flipperNetwork.setDisplayedChild(2);
        ImageView ivNetwork = view.findViewById(R.id.iv_network_indicator);
        if (ivNetwork != null) {
            ivNetwork.setOnClickListener(this);
            ivNetwork.setOnLongClickListener(this);
        }

        createConversationButton = (ImageButton) view.findViewById(R.id.create_conversation_button);
        createConversationButton.setOnLongClickListener(this);
        createConversationButton.setOnClickListener(this);
        globalSearchButton = view.findViewById(R.id.global_search_button);
        // The global search button is hidden on tablets and shown otherwise.
        globalSearchButton.setVisibility(KeyboardUtils.isTablet(getContext()) ? View.GONE : View.VISIBLE);
        globalSearchButton.setOnClickListener(this);
        binderFilter = (TextView) view.findViewById(R.id.binder_filter);
        uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(getActivity(), binderFilter, "fonts/ProximaNova-Bold.otf");
        binderFilter.setOnClickListener(this);
        // The label is rebuilt from the adapter's current mode, because the adapter lives from
        // onCreate and can outlast a recreated view. Category mode 3 shows the default-category
        // string or the category name, and leaves the label unchanged when no category is set.
        if (adapter != null) {
            switch (adapter.getFilterMode()) {
                case 0:
                    binderFilter.setText(R.string.All);
                    break;
                case 1:
                    binderFilter.setText(R.string.Favorites);
                    break;
                case 2:
                    binderFilter.setText(R.string.Unread);
                    break;
                case 3:
                    if (selectedCategory != null) {
                        if (selectedCategory.isDefaultCategory()) {
                            binderFilter.setText(R.string.Default_Category);
                        } else {
                            binderFilter.setText(selectedCategory.getName());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        dropdownArrow = (ImageView) view.findViewById(R.id.iv_binder_dropdown);
        dropdownArrow.setOnClickListener(this);
        filterList = (ListView) view.findViewById(R.id.filter_list);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFilterItemSelected(parent, view, position, id);
            }
        });
        filterLayout = (ViewGroup) view.findViewById(R.id.filter_layout);
        // Tapping the panel outside its list closes it, detaches the list adapter and turns the
        // arrow back by a relative -180 degrees.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                filterList.setAdapter(null);
                if (dropdownArrow != null) {
                    dropdownArrow.animate().rotationBy(-180.0f).start();
                }
            }
        });

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty);
        emptyImage = (ImageView) view.findViewById(R.id.iv_binder);
        emptyTitle = (TextView) view.findViewById(R.id.empty_title);
        emptyDescribe = (TextView) view.findViewById(R.id.empty_describe);
        listView.setOnCreateContextMenuListener(this);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {

            }
        });
        listDataLayout = (RelativeLayout) view.findViewById(R.id.list_data_layout);
        listView.setSelector(R.drawable.time_line_list_selector);
        listView.setOnItemClickListener(this);
        com.ethanhua.skeleton.ViewSkeletonScreen.Builder builder = com.ethanhua.skeleton.Skeleton.bind(listDataLayout);
        builder.load(R.layout.timeline_skeleton_view);
        builder.color(R.color.shimmer_color);
        // The placeholder is shown before the list gets its adapter and stays until the observer
        // or showError hides it.
        skeletonScreen = builder.show();
        listView.setAdapter(adapter);
        KeyboardUtils.isActivityValid(getActivity());
        if (presenter != null) {
            presenter.attachView(this);
        }
        updateFilterLabel();
        if (KeyboardUtils.isActivityValid(getActivity())) {
            if (mSelectedBinderId != null) {
                adapter.setSelectedItemId(mSelectedBinderId);
                adapter.notifyDataSetChanged();
            }
        }

        // The preference defaults to true, so the tip appears until it has been dismissed once.
        boolean startConversation = (boolean) PreferenceUtils.get(BinderSdkManager.getAppContext(), "start_the_conversation_tips", true);
        if (startConversation) {
            // The 200 ms delay gives the create button time to be laid out before it is used as
            // the bubble's anchor.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStartConversationTips(createConversationButton);
                }
            }, 200);
        }
    }

    @Override
    public void onReturnToMeet(UserBoard item) {
        Log.i(TAG, "onReturnMeet");
        NavigationUtils.returnToMeet();
    }

    /**
     * Adapter action callback that starts a meet from the calendar for the item, passing this
     * fragment along with it.
     */
    public void onItemAction(UserBoard item) {
        InviteLauncher.startMeetFromCalendar(getActivity(), this, item);
    }

    /**
     * Replaces the whole list. Notify-on-change is turned off so clear and addAll do not each fire
     * notifications, and refresh then applies the result at once. Filter counts come from the full
     * list. The empty view is attached here, so it can only appear after a list has been
     * delivered, not while the skeleton is loading.
     */
    @Override
    public void setListItems(List<UserBoard> list) {
        if (filterAdapter != null) {
            filterAdapter.updateCounts(list);
        }
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(list);
            adapter.refresh();
        }
        listView.setEmptyView(emptyView);
    }

    /**
     * Also hides the skeleton so the error is not left under the loading placeholder.
     */
    @Override
    public void showError(String errorMsg) {
        super.showError(errorMsg);
        if (skeletonScreen != null) {
            skeletonScreen.hide();
        }
    }

    /**
     * Returns early when there is no permission helper or no item. Once the permission request
     * with code 20190 is granted, UC meets go through startOrJoinCall and all others open the
     * calendar invite.
     */
    @Override
    public void onJoinMeet(final UserBoard item) {
        if (mPermissionHelper == null) {
            return;
        }
        if (item == null) {
            return;
        }
        mPermissionHelper.requestPermissionByCode(getActivity(), 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (item.isUCMeet()) {
                    startOrJoinCall(item);
                } else {
                    InviteLauncher.startCalendarInvite(getActivity(), item);
                }
            }
        });
    }

    /**
     * The message depends on whether a join or a start was refused.
     */
    @Override
    public void onMeetAlreadyRunning(boolean join) {
        MXAlertDialog.show(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(join ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet), null);
    }

    /**
     * Progress is shown right after the start request is issued, and both callbacks hide it. On
     * success the meeting screen opens with an empty bundle.
     */
    @Override
    public void onStartMeet(UserBoard item) {
        MeetManager.getInstance().startScheduledMeet(item, null, new MeetManager.SessionCallback() {
            @Override
            public void onStarted(String meetId) {
                Bundle args = new Bundle();
                ActivityLauncher.openMeeting(getContext(), args);
                ProgressHelper.hide();
            }

            @Override
            public void onStartFailed(int errorCode, String errorMsg) {
                ProgressHelper.hide();
            }
        }, null);
        ProgressHelper.show(getContext());
    }

    public void setSubscriptionListener(OnOpenSubscriptionsListener mSubscriptionListener) {
        this.subscriptionListener = mSubscriptionListener;
    }

    /**
     * Re-renders the adapter from its own data when it exists.
     */
    @Override
    public void setBinders(List<UserBoard> users) {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Does nothing without a meet listener or an item. The open request is forwarded when the
     * activity is invalid or the item is not the current selection, so re-tapping the selected
     * conversation on a valid activity does nothing. Target view 0 and the item wrapped as a
     * ChannelVo travel in the bundle.
     */
    @Override
    public void showBinder(UserBoard item) {
        if (MeetState.getMeetListener() == null || item == null) {
            return;
        }

        if (!KeyboardUtils.isActivityValid(getActivity())
                || !TextUtils.equals(item.getBoardId(), mSelectedBinderId)) {
            Bundle arguments = new Bundle();
            arguments.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            ChannelVo binder = new ChannelVo();
            binder.applyEntity(item);
            arguments.putParcelable("UserBinderVO", Parcels.wrap(binder));
            MeetState.getMeetListener().onAction(item.getBoardId(), arguments);
        }
    }

    /**
     * A null or empty list is a no-op. Items are removed with notifications off, followed by a
     * single notifyDataSetChanged.
     */
    @Override
    public void removeBinders(List<UserBoard> items) {
        if (adapter == null) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for (UserBoard item : items) {
                adapter.remove(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends in one batch with notifications off, then refreshes once, the same pattern
     * setListItems uses without clearing first.
     */
    @Override
    public void addBinders(List<UserBoard> items) {
        if (adapter == null) {
            return;
        }
        if (items != null && !items.isEmpty()) {
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.refresh();
        }
    }

    /**
     * Chooses the settings screen by board kind: public org board, then one-on-one, then general
     * binder settings. Each opens with its own back-stack tag, using arguments built by
     * BinderOptionsFragment.
     */
    @Override
    public void showSettings(UserBoard item) {
        Bundle arguments = BinderOptionsFragment.newArguments(item);
        if (item.isOrgPublicBoard()) {
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), PublicConversationSettingsFragment.class.getName(), arguments, "org_binder_settings");
        } else if (item.isOneOnOne()) {
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ConversationSettingsFragment.class.getName(), arguments, "conversation_settings");
        } else {
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), BinderSettingsFragment.class.getName(), arguments, "binder_settings");
        }
    }

    /**
     * Used only for category picks. Choosing All, Favorites or Unread updates selectedCategory
     * directly and leaves the adapter's team filter as it was.
     */
    private void setSelectedCategory(TeamCategory category) {
        this.selectedCategory = category;
        adapter.setTeamFilter(category);
    }

    /**
     * Each case reads the row position from the item's menu info and looks the row up in the
     * adapter. Mark as read (3) also clears system notifications for that board. Favorite (5) and
     * mute (6) flip the item's current state. Settings (4) goes through the presenter, which can
     * call back into showSettings.
     */
    private void handleContextMenuItem(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        AdapterView.AdapterContextMenuInfo menuInfo;
        UserBoard item;
        switch (itemId) {
            case 0:
            case 1:
                menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                if (adapter != null) {
                    showDeleteOrLeaveConfirm((UserBoard) adapter.getItem(menuInfo.position));
                }
                break;
            case 3:
                menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                if (adapter != null) {
                    item = (UserBoard) adapter.getItem(menuInfo.position);
                    if (presenter != null) {
                        presenter.markAsRead(item);
                        NotificationHelper.clearNotificationByBinderId(item.getBoardId());
                    }
                }
                break;
            case 4:
                menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                if (adapter != null) {
                    item = (UserBoard) adapter.getItem(menuInfo.position);
                    if (presenter != null) {
                        presenter.openSettings(item);
                    }
                }
                break;
            case 5:
                menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                if (adapter != null) {
                    item = (UserBoard) adapter.getItem(menuInfo.position);
                    if (presenter != null) {
                        presenter.setFavorite(item, !item.isFavorite());
                    }
                }
                break;
            case 6:
                menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                if (adapter != null) {
                    item = (UserBoard) adapter.getItem(menuInfo.position);
                    if (presenter != null) {
                        presenter.setMuted(item, !item.isMuted());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Branches on the row's view type, not its position. For example, a row of view type 5 becomes
     * the selected category, gets the Default Category label and sets mode 3, while types 3, 4 and
     * 6 use the category's own name. The empty-state art changes only for types 0 to 2. The panel
     * is hidden first, but the list adapter stays attached.
     */
    private void onFilterItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (filterLayout != null) {
            filterLayout.setVisibility(View.GONE);
        }
        TeamCategory category = (TeamCategory) parent.getItemAtPosition(position);
        selectedCategory = category;
        int itemViewType = parent.getAdapter().getItemViewType(position);
        switch (itemViewType) {
            case 0:
                binderFilter.setText(R.string.All);
                showEmptyState(itemViewType);
                adapter.setFilterMode(0);
                break;
            case 1:
                binderFilter.setText(R.string.Favorites);
                showEmptyState(itemViewType);
                adapter.setFilterMode(1);
                break;
            case 2:
                binderFilter.setText(R.string.Unread);
                showEmptyState(itemViewType);
                adapter.setFilterMode(2);
                break;
            case 3:
            case 4:
            case 6:
                setSelectedCategory(category);
                binderFilter.setText(category.getName());
                adapter.setFilterMode(3);
                break;
            case 5:
                setSelectedCategory(category);
                binderFilter.setText(R.string.Default_Category);
                adapter.setFilterMode(3);
                break;
            default:
                break;
        }
        updateFilterLabel();
    }

    /**
     * Builds the leave-a-message prompt through MainActivity's shared dialog helper, passing the
     * invitees along.
     */
    @Override
    public void confirmLeaveMessage(InviteesVO vo) {
        String string = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.buildConfirmDialog(getActivity(), string, vo);
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Implemented by the host to open the subscription list when the presenter calls
     * openSubscriptionList.
     */
    public interface OnOpenSubscriptionsListener {
        void onOpenSubscriptions();
    }
}
