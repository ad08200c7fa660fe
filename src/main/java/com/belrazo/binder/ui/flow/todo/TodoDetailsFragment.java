package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.AttachmentHelper;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.ReplyVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * <p>
 * Fragment to show the detail message of to do
 * </p>
 */
public class TodoDetailsFragment extends AbsFlowDetailsFragment<TodoPresenter, TodoItem3, TodoDetailsView> implements TodoView {

    /**
     * Request code of the details page when it is opened for a result.
     */
    public static final int REQUEST_CODE = 1301;

    /**
     * Optional close handler. When it is set, onClose calls it instead of the inherited close,
     * while closeView always uses the inherited close.
     */
    private com.belrazo.sdk.chat.controller.TodoController.TodoDetailActionListener todoDetailActionListener;

    /**
     * A host that wants to close itself (TodoDetailActivity) hears the close instead.
     */
    public void setTodoDetailActionListener(com.belrazo.sdk.chat.controller.TodoController.TodoDetailActionListener listener) {
        this.todoDetailActionListener = listener;
    }

    @Override
    public void onClose() {
        if (todoDetailActionListener != null) {
            todoDetailActionListener.onClose();
        } else {
            super.onClose();
        }
    }

    public static final String TAG = TodoDetailsFragment.class.getSimpleName();

    /**
     * Dispatches the ids that onMoreClicked puts into the popup; any other id matches no case and
     * does nothing.
     */
    private void handleMenuId(int menuId) {
        switch (menuId) {
            case 1008:
                onMoveClicked();
                break;

            case 1004:
                onCopyToClicked();
                break;

            case 1002:
                onDeleteClicked();
                break;
        }
    }

    private void onCopyToClicked() {
        Log.i(TAG, "clickOnCopyTo");
        if (presenter != null) {
            // The flag passed to transferTodo selects move, so false here means copy and
            // onMoveClicked passes true.
            presenter.transferTodo(false);
        }
    }

    private void onDeleteClicked() {
        Log.i(TAG, "clickOnDelete");
        // Deletion runs only after the user confirms, and the negative button does nothing. The
        // presenter is checked when the button is pressed, not when the dialog opens.
        MXAlertDialog.showConfirm(BinderSdkManager.getAppContext(), null,
                BinderSdkManager.getLocalizedString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete,
                new MXAlertDialog.AlertListener() {

                    @Override
                    public void onPositive() {
                        if (presenter != null) {
                            presenter.deleteTodo();
                        }
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    private void onMoveClicked() {
        Log.i(TAG, "clickOnMove");
        if (presenter != null) {
            presenter.transferTodo(true);
        }
    }

    @Override
    protected void onMoreClicked(final View v) {
        // These ids are matched again in handleMenuId, so a change to any id must be made in both
        // places.
        List<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(1008, R.string.Move_to));
        actionItems.add(new ActionItem(1004, R.string.Copy_to));
        actionItems.add(new ActionItem(1002, R.string.Delete));

        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        for (int i = 0; i < actionItems.size(); i++) {
            ActionItem actionItem = actionItems.get(i);
            popupMenu.getMenu().add(0, actionItem.getActionId(), 0, actionItem.getTitle());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuId(item.getItemId());
                // Returning false reports the click as not consumed, even though handleMenuId has
                // already acted on it.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    protected boolean isEditable() {
        TodoItem3 todoItem3 = entity;
        // A completed to-do is read-only here even when the base class allows editing, and a null
        // entity is never editable.
        return todoItem3 != null && !todoItem3.isCompleted() && super.canEdit();
    }

    @Override
    public void updateUI() {
        Log.i(TAG, "updateUI");
        if (detailsView != null) {
            detailsView.bindTodo(entity);
        }
    }

    @Override
    protected void hideMoreButton() {
        if (moreButton != null) {
            // Visibility follows isEditable, so the move, copy and delete menu is not offered for
            // completed or missing items.
            moreButton.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected String getBinderId() {
        TodoItem3 todoItem3 = entity;
        // Returns an empty string rather than null when no item is loaded. shouldShowQuickInput
        // uses this value as the lookup key for the chat controller.
        return (todoItem3 != null) ? todoItem3.getBinderId() : "";
    }

    @Override
    protected long getDueDate() {
        // The base class value wins, and the to-do's own due time is used only when the base
        // returns 0. For example, a base value of 0 and an item due time of 1700 gives 1700.
        long startTime = super.getDueDate();
        if (startTime == 0 && entity != null) {
            startTime = ((TodoItem3)entity).getDueTime();
        }
        return startTime;
    }

    @Override
    protected void setBookmarkActivated(boolean hide) {
        // The hide flag is ignored, so the bookmark icon is always hidden on this page.
        if (bookmarkIcon != null) {
            bookmarkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected Feed getLatestFeed() {
        // Dereferences entity directly, unlike getBinderId, so it must only run after an item is
        // loaded; isPriority and getRemindTime below have the same precondition.
        return ((TodoItem3)entity).getBaseObjectFeed();
    }

    @Override
    protected boolean isPriority() {
        return entity.isMarked();
    }

    @Override
    protected long getRemindTime() {
        return entity.getMyReminderTime();
    }

    public void sendTodoText(String message) {
        // editingFeed is the feed chosen by the 1021 edit action in onContextMenuAction, or null
        // when no edit is in progress. It is cleared after sending so the next send does not reuse
        // it.
        presenter.updateComment(editingFeed, message, parseMentions(message));
        editingFeed = null;
    }

    @Override
    protected boolean shouldShowQuickInput() {
        // Defaults to true, so when no chat controller or config is registered for the binder,
        // quick input depends only on the presenter.
        boolean isAddingFileEnabled = true;
        // the chat config may turn off adding files
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if(controller != null && controller.getChatConfig() != null) {
           isAddingFileEnabled = controller.getChatConfig().isAddFileEnabled();
        }
        // All three must hold: a presenter exists, the presenter allows adding files, and the chat
        // config allows it.
        return presenter != null && presenter.canShowAddFile() && isAddingFileEnabled;
    }

    @Override
    protected void sendInput() {
        if (messageInput == null) {
            return;
        }
        sendTodoText(messageInput.getText().toString());
    }

    @Override
    public void openSelectBinder(boolean isMove) {
        Bundle args = new Bundle();
        args.putInt("action_id", 180);
        args.putInt("arg_start_from_tag", 3);
        // Copying (isMove false) lists the current binder as a destination, and moving leaves it
        // out.
        args.putBoolean("show_current_binder", !isMove);
        if (entity != null) {
            // The item's binder is passed as the source binder; the key is omitted when no item is
            // loaded.
            args.putString("sourceBoardId", ((TodoItem3)entity).getBinderId());
        }
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                ForwardBinderFragment.class, args);
    }

    @Override
    protected void deleteChatReply(Feed feed) {
        presenter.deleteFeedMessage(feed);
    }

    @Override
    public void onForwardSuccess() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void closeView() {
        Log.i(TAG, "closeView");
        super.onClose();
    }

    @Override
    public void onMoveSuccess() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Only the dialog tagged by showDeleteAttachmentDialog is handled here; dialogs with any
        // other tag go to the base class.
        if ("delete_todo_attachment_dlg".equals(dialog.getTag())) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectID = args.getString("objectId");
                String itemId = args.getString("itemId");
                // Rebuilds the reference from the object id and item id stored in the dialog
                // arguments, because the dialog carries only that bundle.
                TodoReference ref = new TodoReference();
                ref.setObjectId(objectID);
                ref.setId(itemId);
                removeAttachment(ref);
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a wrapped ReplyVo is supplied, its entity replaces entity; otherwise entity keeps
        // whatever value it has after super.onCreate.
        if (getArguments().containsKey("BinderTodoVO")) {
            ReplyVo vo = Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"));
            entity = vo.toEntity();
        }
        // The attachment picker and chat controller lookup both need the binder id, so both are
        // skipped when no item is present.
        if (entity != null) {
            attachmentPicker = new AttachmentHelper(this, mPermissionHelper, this, this);
            attachmentPicker.setBinderId(entity.getBinderId());
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(entity.getBinderId(), "ChatController");
            if(chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }

        // Runs even when entity is null, so the presenter can be given a null item.
        presenter.setTodoItem((TodoItem3) entity);
        if (getArguments().containsKey("arg_start_from_tag")) {
            int fromTab = getArguments().getInt("arg_start_from_tag");
            // Only the value 1 sets the flag to true; any other value, such as 3, sets it to
            // false.
            presenter.setFromTag(fromTab == 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (attachmentPicker != null) {
            // Restores attachment picker state from the child fragment manager once the view
            // exists. This is skipped when onCreate had no item.
            attachmentPicker.restore(getChildFragmentManager());
        }
    }

    @Override
    public void openBaseObjectPicker() {
        Fragment fragment = new ObjectPickerFragment();
        // Makes this fragment the target with request code 256 so the picker can return its result
        // here. The item travels as a wrapped ReplyVo under arg_todo.
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        ReplyVo todoVo = new ReplyVo();
        todoVo.applyEntity(entity);
        args.putParcelable("arg_todo", Parcels.wrap(todoVo));

        NavigationUtils.showFragment(getActivity(), fragment, args, true, ObjectPickerFragment.REQUEST_CODE);
    }

    @Override
    protected TodoDetailsView createDetailsView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_todo_details, null, false);
        return new TodoDetailsView(getContext(), rootView, this);
    }

    @Override
    protected TodoPresenter createController() {
        return new TodoPresenter();
    }

    protected void showDeleteAttachmentDialog(TodoReference ref) {
        // A null reference shows no dialog.
        if (ref != null) {

            AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
            builder.setMessage(BinderSdkManager.getLocalizedString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle bundle = new Bundle();
            bundle.putString("objectId", ref.getObjectId());
            bundle.putString("itemId", ref.getId());
            // The ids are carried in the dialog arguments and read back in onClickPositive when
            // the dialog tag matches.
            builder.setArguments(bundle);
            showDialog(builder.build(), "delete_todo_attachment_dlg");
        }
    }

    public void removeAttachment(TodoReference ref) {
        if (presenter != null) {
            presenter.deleteAttachment(ref);
        }
    }

    @Override
    public void setReminderDate(long time) {
        Log.i(TAG, "setReminderDate: time={}", time);
        if (detailsView != null) {
            detailsView.showReminderTime(time);
        }
    }

    /**
     * Left empty, so this page adds no entries to the feed context menu here.
     */
    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    protected void onContextMenuAction(MenuItem item, DecoratedFeed vo) {
        // The chosen feed's comment, used by the edit (1021) and copy-text (1020) actions.
        CommentEntry msg = vo.getFeed().getComment();
        switch (item.getItemId()) {
            case 1013:
                if (vo != null) {
                    showDeleteAttachmentDialog(vo.getFeed().getTodoReference());
                }
                break;
            case 1021:
                // The editingFeed set here is what sendTodoText later updates and then clears.
                editingFeed = vo.getFeed();
                editingMessage = msg;
                editMode = 5;
                showEditMessage();
                break;
            case 1020:
                String content = CommentFormatter.format(msg).toString();
                ClipboardUtil.copyText(getActivity(), content);
                break;
            case 1022:
                // A boolean resource chooses between showing a confirm dialog and deleting the
                // reply at once through deleteChatReply.
                if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    deleteAttachmentDialog(vo.getFeed());
                } else {
                    deleteChatReply(vo.getFeed());
                }
                break;
        }
    }

    @Override
    public void onTodoUpdated(TodoItem3 todo) {
        // Takes the presenter's item as the new entity, and creates a Board holding only its
        // binder id if none exists yet.
        this.entity = todo;
        if (binder == null) {
            binder = new Board();
            binder.setBinderId(todo.getBinderId());
        }
        if (detailsView != null) {
            detailsView.bindTodo(entity);
            // Editability is applied again on each update, since a change to the item can change
            // what canEdit returns.
            detailsView.setEditable(canEdit());
            detailsView.setActivity(getActivity());
        }
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        updateInputBoxVisibility();

        if (canEdit() && shouldShowKeyboard()) {
            // Enables the input helper after a 1000 ms delay, and only when editing is allowed and
            // the keyboard should be shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInputHelperEnabled(true);
                }
            }, 1000);
        }
    }
}
