/*
 * Hosts a two-part home screen: a left pane that shows either the timeline list or the
 * subscriptions list, and a right pane that shows either a binder chat or a subscription web app,
 * all held in the retained child fragment manager. applyScreenMode switches between three layouts
 * (left only at full width, right only, or both with the left at a fixed width) and records the
 * mode. switchToView and showBinderChat build a chat controller and its fragment for the right
 * pane. onSaveInstanceState and onViewCreated keep the binder id and modes across recreation, and
 * onActivityCreated then finds the child fragments that survived and picks a mode again. Bus
 * events on tablets clear the right pane when the binder it shows is removed.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.call.AudioCallStarter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.ui.app.BinderChatController;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.conversation.DefaultBinderFragment;
import com.belrazo.binder.ui.timeline.TimelineListFragment;
import com.belrazo.binder.ui.timeline.subscription.SubscriptionsFragment;
import com.belrazo.binder.ui.timeline.subscription.SubscriptionsPresenter;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.webapp.ActionBarWebAppFragment;
import com.belrazo.binder.ui.webapp.WebAppConfig;
import com.belrazo.binder.ui.webapp.WebAppFragment;
import com.belrazo.binder.ui.webapp.WebAppPresenterImpl;
import com.belrazo.core.subscription.SubscriptionRegistry;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

public class BinderHomeFragment extends BaseFragment2 implements DefaultBinderFragment.ExpandListener, BaseActivity.BackPressHandler, TimelineListFragment.OnOpenSubscriptionsListener, SubscriptionsFragment.SubscriptionsFragmentListener {

    private static final String TAG = BinderHomeFragment.class.getSimpleName();
    /**
     * Bundle keys for the state that onSaveInstanceState writes and onViewCreated reads back.
     */
    private static final String LAST_BINDER_ID = "LastBinderId";
    private static final String IS_BINDER_OPENED_IN_SINGLE_PANE = "IsBinderOpenedInSinglePane";
    private static final String SCREEN_MODE_IN_LANDSCAPE = "ScreenModeInLandscape";
    private static final String LAST_SCREEN_MODE = "LastScreenMode";
    private static final String EXTRA_TARGET_VIEW = "@BELRAZO_BINDER_TARGET_VIEW@";

    // Screen modes: left pane only, right pane only, both panes side by side.
    private static final int SCREEN_MODE_MENU = 1;
    private static final int SCREEN_MODE_OVERLAY = 2;
    private static final int SCREEN_MODE_PANE = 3;

    /**
     * Codes of bus events that onSubscribeEvent handles; any other code is ignored.
     */
    private static final int ACTION_BINDERS_REMOVED = 135;
    private static final int ACTION_REMOVE_LAST_BINDER_ON_TABLET = 187;

    /**
     * Left-pane fragments, created lazily and reused on each switch between the timeline and the
     * subscriptions list.
     */
    private Fragment timelineFragment;
    private SubscriptionsFragment subscriptionFragment;
    private ActionBarWebAppFragment webAppFragment;

    private View leftLayout;
    private View rightLayout;

    /**
     * The chat fragment in the right pane and the controller that created it; clearRightPane and
     * showBinderChat clean up and drop both together.
     */
    private Fragment binderFragment;
    private ChatControllerImpl chatController;
    /**
     * Id of what the right pane last showed; onSubscriptionSelected stores a subscription id here
     * as well as binder ids.
     */
    private String lastBinderId;
    private boolean isBinderOpenedInSinglePane;
    /**
     * The screen mode applied most recently; screenModeInLandscape is only updated on tablets.
     */
    private int screenModeInLandscape;
    private int lastScreenMode = SCREEN_MODE_PANE;

    /**
     * Checks weather activity is running in two pane mode.
     *
     * @return true if activity is running in two pane mode.
     */
    private boolean isTwoPaneMode() {
        // True only when the device is a tablet and is in landscape right now, unlike
        // KeyboardUtils.isTwoPane, which the other checks use.
        return KeyboardUtils.isTablet(getActivity()) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void clearRightPane() {
        // Removes the right-pane fragment and cleans up its controller; lastBinderId is left as it
        // is, so callers reset it when they need to.
        FragmentUtils.removeFragment(super.getRetainedChildFragmentManager(), R.id.right_layout);
        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }
        binderFragment = null;
    }

    private void bindChatListeners() {
        // Does nothing until showBinderChat or onActivityCreated has set a controller.
        if (chatController == null) {
            return;
        }

        chatController.setJoinMeetActionListener(new ActionListener<Meet>() {
            @Override
            public void onAction(View view, final Meet meet) {
                // Joining a meet needs a permission grant first; the audio call starts only in
                // onGranted, and nothing happens when no permission helper is set.
                if (mPermissionHelper != null) {
                    mPermissionHelper.requestPermissionByCode(getActivity(), 20190, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(int code) {
                            new AudioCallStarter(getContext(), ((MeetImpl) meet).getUserBinder()).startOrJoinCall();
                        }

                    });
                }
            }
        });
        chatController.setOnChatDeletedEventListener(new EventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                // Once the shown chat is deleted, the app navigates back to the timeline.
                Navigator.navigateToTimeline(getContext(), null);
            }
        });
        chatController.setEditMeetActionListener(new ActionListener<Meet>() {
            @Override
            public void onAction(View view, Meet userMeet) {
                if (userMeet != null) {
                    Navigator.navigateToMeetEditor(getContext(), ((MeetImpl) userMeet).getUserBinder());
                }
            }
        });
    }

    final private WebAppFragment.BackListener webAppCallback =
            new WebAppFragment.BackListener() {
                @Override
                public void onBack() {
                    // A back press inside the web app returns to the left pane only, at full
                    // width.
                    applyScreenMode(SCREEN_MODE_MENU);
                }
            };


    private void applyScreenMode(int visibleState) {
        // Without both pane views this does nothing at all, not even the mode bookkeeping;
        // rightLayout is only looked up for two-pane layouts.
        if (rightLayout == null || leftLayout == null) {
            return;
        }

        switch (visibleState) {
            // MENU widens the left fragment to the full width, and PANE shrinks it to the minimum
            // pane width so both panes fit.
            case SCREEN_MODE_MENU:
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                View fragment = leftLayout.findViewById(R.id.left_fragment);
                ViewGroup.LayoutParams lp = fragment.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case SCREEN_MODE_OVERLAY:
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
                break;
            case SCREEN_MODE_PANE:
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                View fragmentGroup = leftLayout.findViewById(R.id.left_fragment);
                ViewGroup.LayoutParams layoutParams = fragmentGroup.getLayoutParams();
                layoutParams.width = (int) getResources().getDimension(R.dimen.left_sliding_or_pane_min_width);
                break;
        }

        ((MainActivity) getActivity()).onOverlayToggled(visibleState == SCREEN_MODE_OVERLAY);

        // The chat fragment is marked expanded only in overlay mode, when it fills the screen.
        if (binderFragment != null) {
            ((DefaultBinderFragment) binderFragment).setExpanded(visibleState == SCREEN_MODE_OVERLAY);
        }

        if (KeyboardUtils.isTablet(getActivity())) {
            screenModeInLandscape = visibleState;
        }
        lastScreenMode = visibleState;
    }


    /**
     * Tears down any previous controller before creating a new one, so that only one chat
     * controller is alive at a time.
     */
    private void showBinderChat(UserBoard binder, Bundle extras) {
        ProgressHelper.show(getActivity(), false);

        String newBinderId = binder.getBoardId();

        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }

        chatController = new BinderChatController(getContext(), binder);
        binderFragment = chatController.createChatFragment();
        ((DefaultBinderFragment) binderFragment).setExpandListener(this);

        // Highlights the newly opened binder in the timeline list.
        if (timelineFragment != null) {
            ((TimelineListFragment) timelineFragment).selectBinder(newBinderId);
        }

        Bundle args = new Bundle();
        // Caller extras are used as they are; without them, the target view defaults to 0.
        if (extras != null) {
            args.putAll(extras);
        } else {
            args.putInt(EXTRA_TARGET_VIEW, 0);
        }

        ChannelVo vo = new ChannelVo();
        vo.applyEntity(binder);
        // The chat fragment receives the binder as a wrapped ChannelVo under "UserBinderVO".
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));

        FragmentManager fmr = super.getRetainedChildFragmentManager();
        Fragment existingChat = FragmentUtils.findFragment(
                fmr,
                R.id.right_layout);
        // Replaces the fragment if the right pane already holds one, and adds it otherwise.
        if (existingChat != null) {
            FragmentUtils.replaceFragment(fmr, binderFragment,
                    args, "binder_fragment", R.id.right_layout);
        } else {
            FragmentUtils.addFragment(fmr, binderFragment,
                    args, "binder_fragment", R.id.right_layout);
        }
        lastBinderId = newBinderId;

        // Runs last, because it attaches to the controller created above.
        bindChatListeners();

    }

    @Override
    public void collapse() {
        // On phones, collapsing leaves the chat and shows the list; on tablets it goes back to
        // side-by-side panes.
        if (!KeyboardUtils.isTablet(getActivity())) {
            applyScreenMode(SCREEN_MODE_MENU);
            isBinderOpenedInSinglePane = false;
        } else {
            applyScreenMode(SCREEN_MODE_PANE);
        }
    }

    @Override
    public void onBack() {
        Log.d(TAG, "onSwitchToTimeline...");
        if (timelineFragment == null) {
            timelineFragment = new TimelineListFragment();
        }
        ((TimelineListFragment)timelineFragment).setSubscriptionListener(this);
        updateLeftFragment(timelineFragment);
    }

    @Override
    public void expand() {
        applyScreenMode(SCREEN_MODE_OVERLAY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fmr = super.getRetainedChildFragmentManager();

        // A first launch is detected by having no saved state and no retained timeline; only the
        // timeline is added then.
        if (savedInstanceState == null && timelineFragment == null) {
            // first launch
            FragmentTransaction ft = fmr.beginTransaction();
            timelineFragment = new TimelineListFragment();
            ((TimelineListFragment)timelineFragment).setSubscriptionListener(this);
            ft.add(R.id.left_fragment, timelineFragment);
            ft.commit();
        } else {
            // Otherwise rebuilds the references from whatever the child fragment manager still
            // holds in each pane.
            Fragment fragment = FragmentUtils.findFragment(fmr, R.id.left_fragment);
            if (fragment != null) {
                if (fragment instanceof TimelineListFragment) {
                    timelineFragment = fragment;
                    ((TimelineListFragment)timelineFragment).setSubscriptionListener(this);
                } else if (fragment instanceof SubscriptionsFragment) {
                    subscriptionFragment = (SubscriptionsFragment)fragment;
                    subscriptionFragment.setListener(this);
                }
            }
            if (KeyboardUtils.isTwoPane(getActivity())) {

                fragment = FragmentUtils.findFragment(fmr, R.id.right_layout);
                if (fragment != null) {
                    if (fragment instanceof DefaultBinderFragment) {
                        if (!TextUtils.isEmpty(lastBinderId)) {
                            // lastBinderId was already restored in onViewCreated, which runs
                            // before this method, so the controller can be fetched again by that
                            // id.
                            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(lastBinderId, "ChatController");
                            bindChatListeners();
                        }

                        binderFragment = fragment;
                        ((DefaultBinderFragment) binderFragment).setExpandListener(this);
                    } else if (fragment instanceof WebAppFragment) {
                        webAppFragment = (ActionBarWebAppFragment) fragment;
                        webAppFragment.setBackListener(webAppCallback);
                    }
                }
            }
            // Picks the mode from what survived. In tablet landscape both panes are shown and an
            // orphaned right fragment is removed. Elsewhere, a shown chat gives overlay, and no
            // chat gives the list only.
            if (timelineFragment != null && timelineFragment.isAdded()) {
                if (isTwoPaneMode()) {
                    applyScreenMode(SCREEN_MODE_PANE);
                    if (binderFragment == null || !binderFragment.isAdded()) {
                        FragmentUtils.removeFragment(fmr, R.id.right_layout);
                    }
                } else {
                    if (binderFragment != null && binderFragment.isAdded()) {
                        applyScreenMode(SCREEN_MODE_OVERLAY);
                    } else {
                        applyScreenMode(SCREEN_MODE_MENU);
                    }
                }
            } else if (subscriptionFragment != null && subscriptionFragment.isAdded()) {
                // Applies the same rule when the subscriptions list is on the left, with the web
                // app in place of the chat.
                if (isTwoPaneMode()) {
                    applyScreenMode(SCREEN_MODE_PANE);
                    if (webAppFragment == null || !webAppFragment.isAdded()) {
                        FragmentUtils.removeFragment(fmr, R.id.right_layout);
                    }
                } else {
                    if (webAppFragment != null && webAppFragment.isAdded()) {
                        applyScreenMode(SCREEN_MODE_OVERLAY);
                    } else {
                        applyScreenMode(SCREEN_MODE_MENU);
                    }
                }
            } else {
                // shouldn't come here
                Log.w(TAG, "onActivityCreated: SHOULD NOT BE HERE!!! no added fragment");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the chat fragment only in two-pane layouts.
        if (KeyboardUtils.isTwoPane(getActivity())) {
            if (binderFragment != null) {
                binderFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events arrive for the whole
        // lifetime of the fragment.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab_binders, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches this fragment from the left-pane fragments; onActivityCreated, onBack and
        // onOpenSubscriptions attach it again.
        if (timelineFragment != null) {
            ((TimelineListFragment)timelineFragment).setSubscriptionListener(null);
        }
        if (subscriptionFragment != null) {
            subscriptionFragment.setListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The web app's back button is hidden when both panes are visible and shown in overlay
        // mode; in menu mode it is left unchanged.
        if (webAppFragment != null && webAppFragment.isAdded()) {
            if (lastScreenMode == SCREEN_MODE_PANE) {
                webAppFragment.hideBackButton();
            } else if (lastScreenMode == SCREEN_MODE_OVERLAY) {
                webAppFragment.showBackButtonWithText("");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four values are read back in onViewCreated.
        outState.putString(LAST_BINDER_ID, lastBinderId);
        outState.putBoolean(IS_BINDER_OPENED_IN_SINGLE_PANE, isBinderOpenedInSinglePane);
        outState.putInt(SCREEN_MODE_IN_LANDSCAPE, screenModeInLandscape);
        outState.putInt(LAST_SCREEN_MODE, lastScreenMode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {

        // Only tablets react to these events.
        if (!KeyboardUtils.isTablet(getActivity())) {
            return;
        }

        switch (event.getCode()) {
            case ACTION_BINDERS_REMOVED:
                List<UserBoard> binders = (List<UserBoard>) event.getPayload();
                boolean isLastBinderInList = false;


                // A null or empty payload ends the case at once. Otherwise the ids are compared
                // with lastBinderId; for example, with lastBinderId "b2" and a payload [b1, b2],
                // the match is found at index 1.
                if (binders != null && !binders.isEmpty()) {
                    for (int i = 0; i < binders.size(); i++) {
                        if (binders.get(i).getBoardId().equals(lastBinderId)) {
                            isLastBinderInList = true;
                            break;
                        }
                    }
                } else {
                    break;
                }


                if (isLastBinderInList) {
                    clearRightPane();

                    if (!KeyboardUtils.isTablet(getActivity())) {
                        if (lastScreenMode == SCREEN_MODE_OVERLAY) {
                            applyScreenMode(SCREEN_MODE_MENU);
                        }
                    } else if (KeyboardUtils.isTablet(getActivity())) {
                        // After the shown binder is removed, the timeline's selected binder is
                        // reopened through openBinderInChat, or the list alone is shown when
                        // nothing is selected.
                        if (timelineFragment != null) {
                            UserBoard board = ((TimelineListFragment) timelineFragment).getSelectedBinder();
                            if (board != null) {
                                openBinderInChat(board);
                            } else {
                                applyScreenMode(SCREEN_MODE_MENU);
                            }
                        }
                    }
                }

                break;

            case ACTION_REMOVE_LAST_BINDER_ON_TABLET:
                Log.i(TAG, "onSubscribeEvent: ACTION_REMOVE_LAST_BINDER_ON_TABLET");
                // Only acts when a binder was shown. It forgets that binder and clears the
                // timeline selection, and it shows the list alone unless the tablet is in
                // landscape.
                if (!TextUtils.isEmpty(lastBinderId)) {
                    clearRightPane();
                    lastBinderId = null;
                    if (timelineFragment != null)
                        ((TimelineListFragment) timelineFragment).clearSelection();
                    if (!isTwoPaneMode())
                        applyScreenMode(SCREEN_MODE_MENU);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Does not open the chat here; it hands the board id and the wrapped ChannelVo to the meet
     * listener, and does nothing when no listener is registered.
     */
    private void openBinderInChat(UserBoard binder) {
        if (binder == null) {
            return;
        }

        if (MeetState.getMeetListener() != null) {
            Bundle extras = new Bundle();
            extras.putInt(EXTRA_TARGET_VIEW, 0);

            ChannelVo vo = new ChannelVo();
            vo.applyEntity(binder);
            extras.putParcelable("UserBinderVO", Parcels.wrap(vo));

            MeetState.getMeetListener().onAction(binder.getBoardId(), extras);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before onActivityCreated, so the state restored here is already in place when the
        // panes are rebuilt.
        leftLayout = mRootView.findViewById(R.id.left_layout);

        if (savedInstanceState != null) {
            isBinderOpenedInSinglePane = savedInstanceState.getBoolean(IS_BINDER_OPENED_IN_SINGLE_PANE);
            lastBinderId = savedInstanceState.getString(LAST_BINDER_ID);
            // PANE is the default when a key is missing from the saved state.
            screenModeInLandscape = savedInstanceState.getInt(SCREEN_MODE_IN_LANDSCAPE, SCREEN_MODE_PANE);
            lastScreenMode = savedInstanceState.getInt(LAST_SCREEN_MODE, SCREEN_MODE_PANE);
        }

        // Non-tablets keep screenModeInLandscape at PANE.
        if (!KeyboardUtils.isTablet(getActivity())) {
            screenModeInLandscape = SCREEN_MODE_PANE;
        }

        if (KeyboardUtils.isTwoPane(getActivity())) {
            rightLayout = mRootView.findViewById(R.id.right_layout);
        }
    }

    @Override
    public void onSubscriptionSelected(String id) {
        // Lazily creates the web app fragment, points it at the subscription URL through a new
        // presenter, and shows it in the right pane.
        if (webAppFragment == null) {
            webAppFragment = new ActionBarWebAppFragment();
            webAppFragment.setBackListener(webAppCallback);
        }

        WebAppConfig config = new WebAppConfig(
                true,
                BinderSdkManager.getInstance().getSubscriptionUrl(id),
                BinderSdkManager.getLocalizedString(R.string.Subscriptions),
                ""
        );

        WebAppPresenterImpl webAppPresenter = new WebAppPresenterImpl(
                config,
                SubscriptionRegistry.getInstance().getSubscriptionManager());
        webAppPresenter.attach(webAppFragment);

        updateRightFragment(webAppFragment);
        // The subscription id is stored as the last id, so a later switchToView with any binder id
        // builds a new chat.
        lastBinderId = id;
    }

    /**
     * Consume back pressed event and return true if consumed, false otherwise.
     */
    @Override
    public boolean consumeBack() {
        if (KeyboardUtils.isTwoPane(getActivity())) {
            boolean consumed = false;
            if (binderFragment != null && (((BinderFragment) binderFragment).getCurrentFragment() instanceof ChatFragment || ((BinderFragment) binderFragment).getCurrentFragment() instanceof TodoFragment) )  {
                consumed = ((BinderFragment) binderFragment).consumeBack();
            }

            if (!consumed && KeyboardUtils.isTablet(getActivity()) && screenModeInLandscape == SCREEN_MODE_OVERLAY) {
                applyScreenMode(SCREEN_MODE_PANE);
                return true;
            }

            if (!consumed && !KeyboardUtils.isTablet(getActivity()) && rightLayout != null && rightLayout.isShown()) {
                applyScreenMode(SCREEN_MODE_MENU);
                return true;
            }

            return consumed;
        }
        return false;
    }

    @Override
    public void onOpenSubscriptions() {
        Log.d(TAG, "onSwitchToSubscriptionList...");
        // Lazily builds the subscriptions list with its presenter, then shows it in the left pane.
        if (subscriptionFragment == null) {
            subscriptionFragment = new SubscriptionsFragment();
            SubscriptionsPresenter presenter = new SubscriptionsPresenter(SubscriptionRegistry.getInstance().getSubscriptionManager());
            presenter.attach(subscriptionFragment);
            subscriptionFragment.setListener(this);
        }
        updateLeftFragment(subscriptionFragment);
    }

    public void switchToView(UserBoard binderModel, Bundle extras) {
        // Null extras abort the call; a null binder is only logged.
        if (extras == null) {
            Log.e(TAG, "switchToView extras is null");
            return;
        }

        if (binderModel == null) {
            Log.e(TAG, "switchToChat, binder not loaded");
        } else {
            // A different binder gets a new controller and fragment. The same binder reuses the
            // existing fragment: it is updated in place if it is still shown, replaced if another
            // fragment holds the pane, and added if it was removed.
            if (!binderModel.getBoardId().equals(lastBinderId)) {
                showBinderChat(binderModel, extras);
            } else {
                if (binderFragment != null) {
                    FragmentManager fragmentManager = super.getRetainedChildFragmentManager();
                    Fragment existingChat = FragmentUtils.findFragment(fragmentManager, R.id.right_layout);
                    // When keys clash, the values already in the fragment's arguments replace
                    // those in the new extras.
                    extras.putAll(binderFragment.getArguments());
                    if (existingChat != null && binderFragment.isAdded()) {
                        if (binderFragment != existingChat) {
                            FragmentUtils.replaceFragment(fragmentManager, binderFragment, extras, "binder_fragment", R.id.right_layout);
                        } else {
                            ((BinderFragment) binderFragment).updateWithArgs(extras);
                        }
                    } else {
                        FragmentUtils.addFragment(fragmentManager, binderFragment, extras, "binder_fragment", R.id.right_layout);
                    }
                }
            }

            isBinderOpenedInSinglePane = true;
            screenModeInLandscape = SCREEN_MODE_PANE;


            // Tablets always show both panes here. On other devices the chat is shown alone when a
            // chat fragment exists, and the list is shown otherwise.
            if (KeyboardUtils.isTablet(getActivity())) {
                applyScreenMode(screenModeInLandscape);
                isBinderOpenedInSinglePane = true;
            } else if (binderFragment != null && isBinderOpenedInSinglePane) {
                applyScreenMode(SCREEN_MODE_OVERLAY);
            } else {
                applyScreenMode(SCREEN_MODE_MENU);
            }
        }
    }

    private void updateLeftFragment(Fragment newFragment) {
        FragmentManager fmr = super.getRetainedChildFragmentManager();
        Fragment leftFragment = FragmentUtils.findFragment(fmr, R.id.left_fragment);
        // Replaces the left fragment if the new one is already added but differs, reattaches it if
        // it is the same, and adds it otherwise.
        if (leftFragment != null && newFragment.isAdded()) {
            if (newFragment != leftFragment) {
                FragmentUtils.replaceFragment(fmr, newFragment, null, null, R.id.left_fragment);
            } else {
                FragmentUtils.reattachFragment(fmr, newFragment, -1);
            }
        } else {
            FragmentUtils.addFragment(fmr, newFragment, R.id.left_fragment);
        }

        // Each left-pane switch empties the right pane.
        FragmentUtils.removeFragment(fmr, R.id.right_layout);

        if (isTwoPaneMode()) {
            applyScreenMode(SCREEN_MODE_PANE);
        } else {
            applyScreenMode(SCREEN_MODE_MENU);
        }

        Log.d(TAG, "updateLeftFragment, isTwoPaneMode: " + isTwoPaneMode());
    }

    private void updateRightFragment(ActionBarWebAppFragment newFragment) {
        FragmentManager fmr = super.getRetainedChildFragmentManager();
        Fragment rightFragment = FragmentUtils.findFragment(fmr, R.id.right_layout);
        // Uses the same replace, reattach or add rule on the right pane, under the tag that chats
        // also use.
        if (rightFragment != null && newFragment.isAdded()) {
            if (newFragment != rightFragment) {
                FragmentUtils.replaceFragment(fmr, newFragment, null, "binder_fragment", R.id.right_layout);
            } else {
                FragmentUtils.reattachFragment(fmr, newFragment, -1);
            }
        } else {
            FragmentUtils.addFragment(fmr, newFragment, null, "binder_fragment", R.id.right_layout);
        }

        // Both panes are shown in tablet landscape, so no back button is needed; in overlay the
        // back button returns to the list.
        if (isTwoPaneMode()) {
            applyScreenMode(SCREEN_MODE_PANE);
            newFragment.hideBackButton();
        } else {
            applyScreenMode(SCREEN_MODE_OVERLAY);
            newFragment.showBackButtonWithText("");
        }
        Log.d(TAG, "updateRightFragment, isTwoPaneMode: " + isTwoPaneMode());
    }

}
