package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;

/**
 * The header card of a flow item's details list (list position 0): it shows the flow's base
 * object (a file, a to-do, a meet, a transaction) and hands the user's requests on the item to its
 * listener. Subclasses bind their object in bindItem.
 */
public abstract class BaseFlowView<E> implements View.OnClickListener {

    /**
     * Requests from the header card, answered by the details screen.
     */
    public interface Listener {
        void onCompleteTodo(boolean completed);

        void onSetPriority();

        void onDueDateRequested();

        void showRemindPicker();

        void onUpdateTodoName(String name);

        void onUpdateTodoDescription(String description);

        void openBaseObjectPicker();

        void openTodoDetail();

        void hideAttachmentPicker();
    }

    protected final Context context;
    public final View itemView;
    protected final Listener listener;
    protected E entity;
    protected TodoItem2 todo;
    protected boolean editable = true;
    protected boolean canEdit;
    protected boolean showBinderName;
    protected Activity activity;
    /** Leave list position 0 unbound (the card is shown outside the list). */
    protected boolean skipFirstItem;
    /** Set while a switch is changed from code, so its listener can tell it from a user's touch. */
    protected boolean checkedByCode;
    /** Cleared when the user touches a control that should not be treated as a card edit. */
    public boolean ignoreTouch;
    public EmojiconAutoMentionedTextView inputEdit;
    public View inputBoxLayout;
    protected NameAndTimeTextView nameAndTimeView;
    private final TextView actorNameView;
    private final TextView createdTimeView;
    private final MXAvatarImageView avatarView;

    public BaseFlowView(Context context, View root, Listener listener) {
        this(context, root, listener, false, false);
    }

    public BaseFlowView(Context context, View root, Listener listener, boolean transparent, boolean skipFirstItem) {
        this.context = context;
        this.itemView = root;
        this.listener = listener;
        this.skipFirstItem = skipFirstItem;
        if (transparent) {
            root.setBackgroundColor(Color.TRANSPARENT);
        }
        inputEdit = (EmojiconAutoMentionedTextView) root.findViewById(R.id.et_flow_title);
        inputBoxLayout = root.findViewById(R.id.layout_flow_input);
        actorNameView = (TextView) root.findViewById(R.id.tv_flow_creator);
        createdTimeView = (TextView) root.findViewById(R.id.tv_flow_created_time);
        avatarView = (MXAvatarImageView) root.findViewById(R.id.iv_flow_creator);
        nameAndTimeView = (NameAndTimeTextView) root.findViewById(R.id.tv_name_and_time);
    }

    public Context getContext() {
        return context;
    }

    public void applyFlow(TodoItem2 todo) {
        this.todo = todo;
    }

    public void applyEntity(E entity) {
        this.entity = entity;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /** Whether the card names the binder the item is in. */
    public void setFlag(boolean showBinderName) {
        this.showBinderName = showBinderName;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMentionAdapter(ParticipantListAdapter adapter) {
        if (inputEdit != null) {
            inputEdit.setAdapter(adapter);
        }
    }

    /**
     * Binds the card for list position 0.
     */
    public void bindItem(int position) {
        if (todo != null) {
            bindCreatorInfo(todo.getCreator(), todo.getCreatedTime());
        }
    }

    protected void bindCreatorInfo(UserInfo creator, long createdTime) {
        String name = creator == null ? "" : DisplayNames.getDisplayName(creator);
        if (actorNameView != null) {
            actorNameView.setText(name);
        }
        String time = createdTime > 0 ? DateFormatUtil.formatTime(createdTime) : "";
        if (createdTimeView != null) {
            createdTimeView.setText(time);
        }
        if (nameAndTimeView != null) {
            nameAndTimeView.setNameAndTime(name, time);
        }
        if (avatarView != null) {
            avatarView.setAvatar(creator == null ? null : creator.getAvatarPath(), name);
        }
    }

    /**
     * True while the item is an open to-do the user can still complete.
     */
    protected boolean isTodoPending() {
        return editable && todo != null && todo.isFlowTodo() && !todo.isCompleted();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_flow_creator || id == R.id.tv_flow_creator) {
            listener.openTodoDetail();
        }
    }
}
