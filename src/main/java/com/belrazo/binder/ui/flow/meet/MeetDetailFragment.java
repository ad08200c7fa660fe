/*
 * Shows one meeting's details and handles its actions: start, join, accept, decline, edit, delete,
 * view participants, and share or copy recordings. Data work goes to MeetDetailPresenter, which
 * reports back through the MeetDetailListener callbacks such as showRecordings, showAvatars,
 * showCreator, onCopySuccess and onForwardFailed. The MeetViewHolder card is created here and
 * calls back through MeetActionListener. Start and join do not open the meet here; they return it
 * to the calling activity as a result and finish. Recording actions take two steps:
 * onRecordingMore stores the id and raises a flag, the next feed context menu adds Share and Copy,
 * and onContextItemSelected acts on the stored id.
 */
package com.belrazo.binder.ui.flow.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.core.deeplink.DeepLinkHelper;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class MeetDetailFragment extends AbsFlowDetailsFragment<MeetDetailPresenter, UserBoard, MeetViewHolder>
        implements MeetDetailListener, MeetViewHolder.MeetActionListener {
    public static final String TAG = MeetDetailFragment.class.getSimpleName();

    /**
     * Raised by onRecordingMore and lowered by onCreateFeedContextMenu once it has added the
     * recording items, so the items appear on one menu only.
     */
    private boolean recordingLongPressed = false;
    /**
     * Id of the recording whose more action came last. Share and copy read it, and nothing clears
     * it after use.
     */
    private String selectedRecordId = null;
    /**
     * Set when onCreate finds no flow. onViewCreated then loads the meet through the presenter and
     * binds the card straight from entity.
     */
    private boolean needsInit = false;

    /**
     * Searches presenter.getRecordings() for the first file whose id equals recordId. recordId
     * must be non-null because equals is called on it. A missing recording or a null URL is only
     * logged, and no message is shown to the user.
     */
    private void playMeetRecording(String recordId) {
        List<BinderFile> recordings = presenter.getRecordings();
        BinderFile file = null;

        for (BinderFile file_tmp : recordings) {
            if (recordId.equals(file_tmp.getId())) {
                file = file_tmp;
                break;
            }
        }

        if (file != null) {
            String uri = file.getUrl();
            if (uri != null) {
                NavigationUtils.playVideo(getActivity(), uri);
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
            }
        } else {
            Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
        }
    }

    /**
     * Null or empty links are ignored, so views without a share link tag do nothing.
     */
    private void openLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            DeepLinkHelper.openDeepLink(link);
        }
    }

    /**
     * isJoin picks the message: true gives the join text and false gives the start text. The
     * dialog is shown with the application context.
     */
    private void showUnableMeetDialog(boolean isJoin) {
        MXAlertDialog.show(BinderSdkManager.getAppContext(),
                BinderSdkManager.getLocalizedString(isJoin ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet), null);
    }

    /**
     * Copies the current entity into a ChannelVo and passes it under "UserBinderVO" to
     * MeetEditFragment in a stacked activity. entity must be a UserBoard.
     */
    private void openEditFragment() {
        ChannelVo vo = new ChannelVo();
        vo.applyEntity((UserBoard) entity);
        Bundle data = new Bundle();
        data.putParcelable("UserBinderVO", Parcels.wrap(vo));
        NavigationUtils.startFragment(this.getActivity(), MXStackActivity.class, MeetEditFragment.class.getName(), data,
                MeetEditFragment.TAG);
    }

    /**
     * The dialog tag matters because onClickPositive dispatches on it. This fragment handles both
     * buttons.
     */
    private void showDeleteConfirmDialog() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.Do_you_want_to_delete_this_scheduled_meeting_));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.build(), "delete_confirm_dlg");
    }

    /**
     * Used for a joinable meet that has not ended. Its tag is the second one matched in
     * onClickPositive.
     */
    private void showDeleteRecurringDialog() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.Msg_delete_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.build(), "delete_recurring_meet_confirm_dlg");
    }

    @Override
    protected void initActionMenu(View view) {
        // Meets get no bookmark icon. It is hidden after the base class has built the menu.
        super.initActionMenu(view);
        if (null != bookmarkIcon) {
            bookmarkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCopyingProgress() {
        // The progress indicator is skipped once the fragment is detached.
        if (!super.isDetached()) {
            ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Copying));
        }
    }

    @Override
    public void onEditMeet() {
        openEditFragment();
    }

    @Override
    protected boolean canEdit() {
        // A meet opened with calendar arguments is always editable. Otherwise the base rule
        // decides.
        if (super.getArguments().containsKey("arg_meet_from_calendar")) {
            return true;
        } else {
            return super.canEdit();
        }
    }

    @Override
    public void refreshFirstItem() {
        // Position 0 holds the meet card, so only the card is rebound.
        feedAdapter.notifyItemChanged(0);
    }

    @Override
    public void showErrorAlert(String msg) {
        // Any progress indicator is hidden before the alert is shown, so the two do not stack.
        ProgressHelper.hide();
        MXAlertDialog.show(BinderSdkManager.getAppContext(), msg, null);
    }

    @Override
    public void onAcceptMeet() {
        if (presenter != null) {
            presenter.acceptMeet((UserBoard) entity);
        }
    }

    @Override
    protected String getBinderId() {
        // The flow's description takes precedence over the entity. With neither a flow nor an
        // entity, the result is an empty string.
        if (flow != null) {
            return flow.getDescription();
        }
        return entity != null ? ((UserBoard)entity).getBoardId() : "";
    }

    @Override
    public void onStartMeet() {
        // Starting is refused while already in a meet. Otherwise the channel goes back to the
        // caller under "arg_meet_from_calendar", with "join_meer_flag" false. The presenter is
        // cleaned up before the activity finishes.
        if (MeetManager.isMeetInProgress()) {
            showUnableMeetDialog(false);
            return;
        }

        Intent intent = new Intent();
        ChannelVo meet_vo = new ChannelVo();
        meet_vo.applyEntity((UserBoard) entity);
        Bundle meet_data = new Bundle();
        meet_data.putParcelable("arg_meet_from_calendar", Parcels.wrap(meet_vo));
        intent.putExtra("join_meer_flag", false);
        intent.putExtras(meet_data);
        if (presenter != null) {
            presenter.cleanup();
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onPlayRecording(View view, String recordId) {
        playMeetRecording(recordId);
    }

    @Override
    public void onRecordingMore(View view, String recordId) {
        // Nothing opens a menu here. The flag and id wait for the context menu that follows.
        recordingLongPressed = true;
        selectedRecordId = recordId;
    }

    @Override
    protected void updateInputBoxVisibility() {
        // When enable_comment_on_meet is off, the input box is always hidden. When it is on, the
        // base class decides.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_comment_on_meet)) {
            super.updateInputBoxVisibility();
        } else{
            if (null != inputBox){
                inputBox.setVisibility(View.GONE);
            }
        }
    }

    public void confirmDeleteMeet() {
        if (entity != null) {
            // A joinable meet that has not ended gets the recurring-delete dialog. A null entity
            // or any other meet gets the plain one. For example, a joinable, unended meet opens
            // "delete_recurring_meet_confirm_dlg".
            if (((UserBoard)entity).isMeetJoinable() && !entity.isMeetEnded()) {
                showDeleteRecurringDialog();
                return;
            }
        }
        showDeleteConfirmDialog();
    }

    public void showMeetInProgress() {
        NavigationUtils.showToast(getActivity(), getString(R.string.Meet_In_Progress));
    }

    @Override
    public void showAvatars(List<BoardUser> recordingBindUsers) {
        if (detailsView != null) {
            detailsView.bindAvatars(recordingBindUsers);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Both confirm tags end in the same deleteMeet call. Any other tag, and every negative
        // click, does nothing here.
        if ("delete_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 11 and item ids 1 and 2 must match those added in onCreateFeedContextMenu. Both
        // actions act on selectedRecordId from the last onRecordingMore. The base handler runs for
        // every item.
        if (item.getGroupId() == 11) {
            switch (item.getItemId()) {
                case 2:
                    // Copy opens SelectBinderFragment showing folders only and leaving out the
                    // current binder. It passes this fragment's own "UserBinderVO" argument and
                    // the stored record_id along with it.
                    Bundle bundle = new Bundle();
                    bundle.putInt("action_id", 107);
                    bundle.putBoolean("only_show_folders", true);
                    bundle.putBoolean("show_current_binder", false);
                    bundle.putString("action_type", "action_copy");
                    bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable(
                            "UserBinderVO"));
                    bundle.putString("record_id", selectedRecordId);

                    NavigationUtils.startFragment(getActivity(),
                            ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), SelectBinderFragment.class.getName(), bundle,
                            "select_binder_fragment");
                    break;
                case 1:
                    // Share goes to the presenter with the stored id. A null presenter means
                    // nothing happens.
                    if (presenter != null) {
                        presenter.shareRecording(selectedRecordId);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked only after super.onCreate has run. needsInit then drives the direct load in
        // onViewCreated.
        if (flow == null) {
            needsInit = true;
        }
        if (super.getArguments().containsKey("arg_meet_from_calendar")) {
            // Calendar arguments replace entity with one rebuilt from the wrapped ChannelVo. This
            // is the same key that onStartMeet and onJoinMeet write when returning a meet.
            ChannelVo vo = Parcels.unwrap(super.getArguments().getParcelable("arg_meet_from_calendar"));
            entity = vo.toEntity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (inputHelper != null) {
            // Typing input is turned off for this screen.
            inputHelper.setEnabled(false);
        }
        if (needsInit) {
            if (presenter != null) {
                // Runs only when onCreate found no flow. The meet is loaded from entity, the feed
                // is emptied and redrawn, and the card is bound with entity's data and actions.
                presenter.loadMeet((UserBoard) entity);
            }
            if (feedAdapter != null) {
                feedAdapter.setFeeds(null);
                feedAdapter.notifyDataSetChanged();
            }
            if (detailsView != null) {
                detailsView.applyEntity((UserBoard) entity);
                detailsView.bindActions((UserBoard)entity);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from Edit Meet: the card (list position 0) binds the meet again (its topic or times may have changed)
        if (detailsView != null && entity != null) {
            detailsView.bindItem(0);
        }
    }

    @Override
    public void showRecordings(boolean isPlaying) {
        if (this.detailsView != null) {
            // Passes the presenter's current recording list together with the playing state to the
            // card.
            this.detailsView.showRecords(presenter.getRecordings(), isPlaying);
        }
    }

    @Override
    public void onCopySuccess() {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Copied_Successfully);
    }

    /**
     * Works like onStartMeet, but the join message is used when a meet is already running, and
     * "join_meer_flag" is true. The presenter is cleaned up before the result is set and the
     * activity finishes.
     */
    @Override
    public void onJoinMeet() {
        if (MeetManager.isMeetInProgress()) {
            showUnableMeetDialog(true);
            return;
        }

        Intent intent = new Intent();
        ChannelVo meet_vo = new ChannelVo();
        meet_vo.applyEntity((UserBoard) entity);
        Bundle meet_data = new Bundle();
        meet_data.putParcelable("arg_meet_from_calendar", Parcels.wrap(meet_vo));
        intent.putExtra("join_meer_flag", true);
        intent.putExtras(meet_data);
        if (presenter != null) {
            presenter.cleanup();
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onShareLink(View v) {
        // The share link is read from the clicked view's tag, which must be a String or null.
        String shareLink = (String) v.getTag();
        openLink(shareLink);
    }

    @Override
    public void onShareLinkNotReady() {
        // Hides any progress first, then tells the user the public link is not ready yet.
        ProgressHelper.hide();
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    @Override
    public void onShowParticipants() {
        // The meet is passed to MeetParticipantsFragment as a wrapped ChannelVo under
        // "UserBinderVO", the same key used for editing.
        Bundle argments = new Bundle();
        ChannelVo conversationVO = new ChannelVo();
        conversationVO.applyEntity((UserBoard)entity);
        argments.putParcelable("UserBinderVO", Parcels.wrap(conversationVO));
        NavigationUtils.showFragment(getActivity(), MeetParticipantsFragment.class, argments, true, MeetParticipantsFragment.TAG);
    }

    @Override
    public void onDeleteMeet() {
        // A meet that has started and not ended cannot be deleted and only gets a toast. For
        // example, an ended meet goes on to confirmDeleteMeet.
        if (entity.isMeetStarted() && !entity.isMeetEnded()) {
            showMeetInProgress();
        } else {
            confirmDeleteMeet();
        }
    }

    @Override
    public void onDeclineMeet() {
        InviteesVO iv = new InviteesVO();
        // The owner is addressed by email when one is set, otherwise by user id. With no owner the
        // invitees stay empty, yet declineMeet is still called.
        UserInfo owner = ((UserBoard) entity).getBinder().getOwner();
        if (owner != null) {
            if (!TextUtils.isEmpty(owner.getEmail())) {
                List<String> emails = new ArrayList<>();
                emails.add(owner.getEmail());
                iv.setEmails(emails);
            } else {
                List<String> userIds = new ArrayList<>();
                userIds.add(owner.getUserId());
                iv.setUserIds(userIds);
            }
        }
        if (presenter != null) {
            presenter.declineMeet((UserBoard) entity, iv);
        }
    }

    @Override
    protected MeetViewHolder createDetailsView() {
        // Inflated without a parent. The holder receives this fragment as both of its listeners
        // and is kept in detailsView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_meet_details, null, false);
        detailsView = new MeetViewHolder(this.getContext(), view, this, this);
        return detailsView;
    }

    @Override
    protected MeetDetailPresenter createController() {
        // A new presenter is created on each call.
        return new MeetDetailPresenter();
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        // The flag is set by onRecordingMore and consumed here, so the Share and Copy items appear
        // once, on the context menu that follows a recording's more action.
        if (recordingLongPressed) {
            recordingLongPressed = false;
            menu.add(11, 1, 0, R.string.Share);
            menu.add(11, 2, 0, R.string.Copy_to);
        }
    }

    @Override
    public void showCreator(BoardUser recordingBindUser) {
        if (detailsView != null) {
            detailsView.bindCreator(recordingBindUser);
        }
    }

    @Override
    public void onForwardFailed(int error_code, String error_msg) {
        // Error code 110 maps to the page-limit message. Every other code gets the generic forward
        // failure.
        if (error_code == 110) {
            NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Failed_to_forward);
        }
    }
}
