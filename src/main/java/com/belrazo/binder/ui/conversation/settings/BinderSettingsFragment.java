/*
 * Settings screen for one binder, built on BinderOptionsFragment, whose table is driven by a
 * SettingsSwitchCellAdapter created from the presenter cast to BinderPermissions. The presenter
 * pushes state through the show and update callbacks. showUserBoardSettings fills the header, the
 * action buttons, the category, the mute switch and the disclosure. updateBoardItems and
 * setApproveState refresh the delete/leave and duplicate controls and the approve-new-members row.
 * onCellClick routes taps by the adapter's action code to the category picker, notification
 * settings, info editing, copying or deleting. The confirmation dialog is tagged
 * "delete_binder_confirm" so that onClickPositive can forward to presenter.deleteBinder, and
 * Icepick saves and restores annotated state across recreation.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.category.CategoryPickerFragment;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.settings.notifications.NotificationSettingsFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.CategoryVo;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.widget.table.listener.CellClickListener;
import com.belrazo.binder.ui.widget.table.model.CellView;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import icepick.Icepick;

public class BinderSettingsFragment extends BinderOptionsFragment implements CellClickListener {

    /**
     * The same instance that createOptionsAdapter returns. It stays null until that method runs,
     * which is why the callbacks check it before use.
     */
    protected SettingsSwitchCellAdapter adapter;

    /**
     * Forwards the switch state to the adapter and redraws the table. Calls made before the
     * adapter exists are ignored.
     */
    private void switchChanged(boolean isOn) {
        if (adapter != null) {
            adapter.onSwitchChanged(isOn);
            tableView.refresh();
        }
    }

    private void openBinderInfoEdit() {
        if (presenter != null)
            presenter.openBinderInfoEdit();
    }

    /**
     * Opens NotificationSettingsFragment with the current binder converted to a ChannelVo and
     * wrapped with Parceler under the key "binder".
     */
    private void showAllMembers() {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        Bundle bundle = new Bundle();
        ChannelVo binderVO = new ChannelVo();
        binderVO.applyEntity(binder);
        bundle.putParcelable("binder", Parcels.wrap(binderVO));
        NavigationUtils.showFragment(getActivity(), fragment, bundle, true,
                NotificationSettingsFragment.TAG);
    }

    /**
     * Opens the category picker. When a category is set, it is passed as a wrapped CategoryVo
     * under "UserCategoryVO"; otherwise the bundle carries no category.
     */
    private void openCategorySelector() {
        CategoryPickerFragment fragment = new CategoryPickerFragment();
        Bundle bundle = new Bundle();
        if (category != null) {
            CategoryVo vo = new CategoryVo();
            vo.applyEntity(category);
            bundle.putParcelable("UserCategoryVO", Parcels.wrap(vo));
        }
        NavigationUtils.showFragment(getActivity(), fragment, bundle, true,
                "select_category_fragment");
    }

    /**
     * The approve row becomes enabled only when the current user owns the binder, and its switch
     * mirrors the presenter's canManageMembers result. A null binder is logged and leaves the row
     * unchanged.
     */
    private void updateDelegateContent(Board binder) {
        if (binder == null) {
            Log.w("binder_settings", "updateDelegateContent: no binder object!");
            return;
        }

        adapter.setApproveState(binder.getOwner().isMyself(), ((BinderPermissions) this.presenter).canManageMembers());
    }

    /**
     * Decides delete/leave and duplicate visibility from a UserBoard, and does nothing until both
     * views exist. One-on-one binders show Delete to the owner and Leave to anyone else, and leave
     * the duplicate layout as it was. Group binders show duplicate only when file transfer is
     * allowed, the access level is high and the user is the owner. Non-owners of a group binder
     * see Leave only if the presenter allows leaving; otherwise the button is hidden.
     */
    private void updateActionButtons(UserBoard binder) {
        if (duplicateBinderLayout == null || deleteBinderView == null)
            return;

        deleteBinderView.setVisibility(View.VISIBLE);
        if (binder.isOneOnOne()) {
            if (binder.isOwner())
                deleteBinderView.setText(R.string.Delete);
            else
                deleteBinderView.setText(R.string.Leave);

        } else {
            if (MeetPermissions.isFileTransferAllowed() && binder.isHighAccess()
                    && binder.isOwner()) {
                duplicateBinderLayout.setVisibility(View.VISIBLE);
            } else {
                duplicateBinderLayout.setVisibility(View.GONE);
            }

            if (binder.isOwner())
                deleteBinderView.setText(R.string.Delete);
            else {
                if (((BinderPermissions) this.presenter).canLeave()) {
                    deleteBinderView.setText(R.string.Leave);
                } else {
                    deleteBinderView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Empty hook invoked from onViewCreated. It does nothing in this class.
     */
    protected void canManageMembers() {

    }

    @Override
    protected int getInviteType() {
        return 4;
    }

    /**
     * Always true here, so showUserBoardSettings fills in the category info. An override returning
     * false clears the category name and color instead.
     */
    protected boolean getBinderVO() {
        return true;
    }

    @Override
    public void hideBinderEmail() {
        // Removes the email row through the adapter and notifies the table. It is ignored before
        // the adapter exists.
        if (adapter != null) {
            adapter.setEmailItemVisible(false);
            tableView.notifyChanged();
        }
    }

    @Override
    public void showRenamed(final String text) {
        if (binderNameView != null)
            binderNameView.setText(text);
    }

    @Override
    protected SettingsAdapter createOptionsAdapter() {
        // The presenter must implement BinderPermissions, or this cast throws ClassCastException.
        // Keeping the adapter in the field lets later callbacks update its items.
        adapter = new SettingsSwitchCellAdapter((BinderPermissions) this.presenter);
        return adapter;
    }

    @Override
    protected void closeIfNotOwner() {
        super.closeIfNotOwner();
        // Runs the base handling first, then closes this fragment as well.
        close();
    }

    @Override
    public void onCellClick(View cell, CellView cellView) {
        // Hides the keyboard before any action runs, since several actions open another screen.
        KeyboardUtils.hideKeyboard(BinderSdkManager.getInstance().getApplication(), cell);

        // Action codes come from the adapter's items: tapping the category row yields 2 and opens
        // the picker, while the notifications row yields 12. Header cells yield -1, and any
        // unlisted code falls to default and does nothing.
        int action = adapter.getItemAction(cellView);

        switch (action) {
            case 2:  // category item
                openCategorySelector();
                break;
            case 3:
                switchChanged(true);
                break;
            case 4:
                switchChanged(false);
                break;
            case 7:
                if (checkInvitePermission(getActivity()))  // check invite permission first
                    copyBinder();
                break;
            case 8:
                deleteBinder();
                break;
            case 11: // email address item
                openBinderInfoEdit();
                break;
            case 12: // notifications item
                showAllMembers();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the delete/leave confirmation dialog. The owner sees the permanent-deletion message
     * with a Delete button; anyone else, including the case of a binder with no owner, sees the
     * leave prompt with Leave.
     */
    @Override
    public void showBoardInfo(Board binder) {

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(
                getActivity());

        String msg = null;
        int positiveButtonRes = 0;
        if (binder.getOwner() != null && binder.getOwner().isMyself()) {

            msg = BinderSdkManager.getLocalizedString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);

            positiveButtonRes = R.string.Delete;
        } else {

            msg = BinderSdkManager.getLocalizedString(R.string.Do_you_want_to_leave_chat);
            positiveButtonRes = R.string.Leave;
        }

        builder.setMessage(msg);
        // This fragment receives the positive click, which onClickPositive matches by the tag
        // given in show below.
        builder.setPositiveButton(positiveButtonRes, this);
        builder.setNegativeButton(R.string.Cancel);
        builder.build().show(getFragmentManager(), "delete_binder_confirm");
    }

    /**
     * Applies the same rules as updateActionButtons, but reads ownership from Board.getOwner().
     * When edit-binder is disabled for a group binder, both controls are hidden. In the enabled
     * branch, a missing view makes the method return early, which also skips the member and
     * approve refresh below.
     */
    @Override
    public void updateBoardItems(Board binder) {

        // don't display the duplicate button & delete/leave button if edit binder switch is off
        if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_edit_binder)
                && !binder.isOneOnOne()) {
            if (duplicateBinderLayout != null)
                duplicateBinderLayout.setVisibility(View.GONE);
            if (deleteBinderView != null)
                deleteBinderView.setVisibility(View.GONE);
        } else {
            if (duplicateBinderLayout == null || deleteBinderView == null)
                return;
            deleteBinderView.setVisibility(View.VISIBLE);
            if (binder.isOneOnOne()) {
                if (binder.getOwner() != null && binder.getOwner().isMyself())
                    deleteBinderView.setText(R.string.Delete);
                else
                    deleteBinderView.setText(R.string.Leave);

            } else {
                if (MeetPermissions.isFileTransferAllowed() && binder.isHighAccess()
                        && binder.getOwner().isMyself()) {
                    duplicateBinderLayout.setVisibility(View.VISIBLE);
                } else {
                    duplicateBinderLayout.setVisibility(View.GONE);
                }

                if (binder.getOwner() != null && binder.getOwner().isMyself())
                    deleteBinderView.setText(R.string.Delete);
                else {
                    if (((BinderPermissions) this.presenter).canLeave()) {
                        deleteBinderView.setText(R.string.Leave);
                    } else {
                        deleteBinderView.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Member cells are refreshed on both visibility paths, before the approve row is
        // recomputed.
        super.updateMemberCells();

        // Force update approve item now that the binder object is available
        if (tableView != null && adapter != null) {
            updateDelegateContent(binder);
            tableView.refresh();
        }
    }

    @Override
    public void showTitleChanged(String imagePath) {
        if (coverView != null) {
            coverView.setBackgroundEnabled(false);
            // The local image path is turned into a file resource URI string by
            // ResourceUriBuilder.FILE before being parsed. The cover background is disabled first.
            Uri uri = Uri.parse(com.belrazo.binder.image.ResourceUriBuilder.FILE.wrap(imagePath));
            coverView.setCoverUri(uri);
        }
    }

    /**
     * Fills the name, description and cover. When the presenter's description is empty, a fallback
     * is built from the owner's name (or an empty string) and the creation time formatted as a
     * date with year, inserted into This_conversation_was_initiated_by.
     */
    @Override
    public void showUserBoard(UserBoard binder) {
        if (binderNameView != null)
            binderNameView.setText(SessionUtils.getDisplayName(binder));

        String binderDescText = ((BinderPermissions) this.presenter).getDescription();
        if (TextUtils.isEmpty(binderDescText)) {
            String name = binder.getOwner().getName();
            String time = DateUtils.formatDateTime(BinderSdkManager.getInstance().getApplication(),
                    binder.getCreatedTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

            binderDescText = BinderSdkManager.getFormattedString(
                    R.string.This_conversation_was_initiated_by,
                    new Object[]{TextUtils.isEmpty(name) ? "" : name, time});
        }

        if (binderDescView != null)
            binderDescView.setText(binderDescText);
        if (coverView != null) {
            coverView.setBackgroundEnabled(false);
            coverView.setBinder(binder);
        }
    }

    @Override
    public void showUserBoardSettings(UserBoard binder) {

        // Needs both the binder and the adapter; otherwise only an error is logged. One-on-one
        // binders hide the name header instead of filling it.
        if (binder != null && adapter != null) {
            // for 1-1 binder, hide header
            if (binder.isOneOnOne()) {
                if (binderNameLayout != null) {
                    binderNameLayout.setVisibility(View.GONE);
                }
            } else {
                showUserBoard(binder);
            }

            // don't display the duplicate button & delete button if edit binder switch is off
            if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_edit_binder)
                    && !binder.isOneOnOne()) {
                if (duplicateBinderLayout != null)
                    duplicateBinderLayout.setVisibility(View.GONE);
                if (deleteBinderView != null)
                    deleteBinderView.setVisibility(View.GONE);
            } else {
                updateActionButtons(binder);
            }

            if (getBinderVO()) {
                // binder category info
                adapter.setCategoryInfo(SessionUtils.getLibraryTitle(binder.getCategory()),
                        BrandingManager.getInstance().getBrandingColor2());

                // refresh category item
                if (tableView != null) {
                    tableView.refresh();
                }
            } else {
                adapter.setCategoryInfo(null, 0);
            }

            // The switch is set to the inverse of isMuted, so an unmuted binder shows the switch
            // on.
            adapter.onSwitchChanged(!binder.isMuted());

            // Passes the binder's high-access flag to the adapter's disclosure setting.
            adapter.setDisclosure(binder.isHighAccess());

            // This last refresh applies the switch and disclosure changes, and it runs whether or
            // not getBinderVO was true.
            tableView.refresh();
        } else {
            Log.e("binder_settings", "updateChildItems(), userBinder or mAdapter is null");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Only the dialog created in showBoardInfo triggers deletion; every other dialog gets just
        // the base handling.
        if ("delete_binder_confirm".equals(dialog.getTag())) {
            if (presenter != null) {
                presenter.deleteBinder();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored after super.onCreate, so the annotated fields hold saved values before
        // the view is built.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the Icepick-annotated fields into the same bundle that onCreate later restores
        // from.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        canManageMembers();
    }

    /**
     * Adds or removes the approve row. When the row is shown, its enabled and switch state are
     * recomputed from the binder; the table is then notified, and the owner-delegate tip's
     * visibility follows the same flag. Nothing happens before both the table and the adapter
     * exist.
     */
    @Override
    public void setApproveState(Board binder, boolean isApproveVisible) {

        if (tableView != null && adapter != null) {
            adapter.setApproveVisible(isApproveVisible);

            if (isApproveVisible) {
                updateDelegateContent(binder);
            }

            tableView.notifyChanged();

            if (ownerDelegateTipView != null) {
                ownerDelegateTipView.setVisibility(isApproveVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
