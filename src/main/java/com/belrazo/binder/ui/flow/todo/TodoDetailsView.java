package com.belrazo.binder.ui.flow.todo;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.ui.flow.BaseFlowView;
import com.belrazo.binder.ui.util.DisplayNames;

/**
 * The header card of the to-do details screen: the to-do's name, note, assignee, due date,
 * reminder, flag and a check box that completes it. Taps on the date, reminder, flag and assignee
 * ask the listener to change them.
 */
public class TodoDetailsView extends BaseFlowView<TodoItem3> {
    private final CheckBox completedBox;
    private final TextView nameView;
    private final TextView noteView;
    private final TextView assigneeView;
    private final TextView dueDateView;
    private final TextView reminderView;
    private final ImageView flagView;

    public TodoDetailsView(Context context, View root, Listener listener) {
        super(context, root, listener);
        completedBox = (CheckBox) root.findViewById(R.id.cb_todo_completed);
        nameView = (TextView) root.findViewById(R.id.tv_todo_name);
        noteView = (TextView) root.findViewById(R.id.tv_todo_note);
        assigneeView = (TextView) root.findViewById(R.id.tv_todo_assignee);
        dueDateView = (TextView) root.findViewById(R.id.tv_todo_due_date);
        reminderView = (TextView) root.findViewById(R.id.tv_todo_reminder);
        flagView = (ImageView) root.findViewById(R.id.iv_todo_flag);
        // Fires for both user taps and setChecked calls; the checkedByCode test lets only taps
        // reach onCompleteTodo.
        completedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!checkedByCode && TodoDetailsView.this.listener != null) {
                    TodoDetailsView.this.listener.onCompleteTodo(isChecked);
                }
            }
        });
        dueDateView.setOnClickListener(this);
        reminderView.setOnClickListener(this);
        flagView.setOnClickListener(this);
        assigneeView.setOnClickListener(this);
    }

    public void bindTodo(TodoItem3 todo) {
        // applyEntity runs before the null check, so it also receives null; with null, nothing
        // else changes and the views keep their old text.
        applyEntity(todo);
        if (todo == null) {
            return;
        }
        // Without this guard, showing an already completed to-do would report onCompleteTodo(true)
        // as if the user had ticked it.
        checkedByCode = true;
        completedBox.setChecked(todo.isCompleted());
        checkedByCode = false;
        nameView.setText(todo.getName());
        noteView.setText(todo.getNote());
        // The note row is hidden for a null or empty note and shown otherwise.
        noteView.setVisibility(todo.getNote() == null || todo.getNote().isEmpty() ? View.GONE : View.VISIBLE);
        BoardUser assignee = todo.getAssignee();
        assigneeView.setText(assignee == null ? context.getString(R.string.Unassigned) : DisplayNames.getDisplayName(assignee));
        long due = todo.getDueTime();
        // A due time of 0 or less means none is set, and the Due_Date label shows instead; a set
        // time shows date and year but no time of day.
        dueDateView.setText(due > 0 ? DateUtils.formatDateTime(context, due, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
                : context.getString(R.string.Due_Date));
        flagView.setActivated(todo.isMarked());
        showReminderTime(todo.getMyReminderTime());
    }

    @Override
    public void bindItem(int position) {
        if (entity != null) {
            bindCreatorInfo(entity.getCreator(), entity.getCreatedTime());
        }
        bindTodo(entity);
    }

    public void showReminderTime(long time) {
        // Unlike the due date, this also shows the time of day; 0 or less shows the Remind_Me
        // label.
        reminderView.setText(time > 0 ? DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) : context.getString(R.string.Remind_Me));
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        completedBox.setEnabled(editable);
        dueDateView.setEnabled(editable);
        reminderView.setEnabled(editable);
        flagView.setEnabled(editable);
        assigneeView.setEnabled(editable);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Views are matched by identity; a click from any other view falls through to the base
        // class.
        if (v == dueDateView) {
            listener.onDueDateRequested();
        } else if (v == reminderView) {
            listener.showRemindPicker();
        } else if (v == flagView) {
            listener.onSetPriority();
        } else if (v == assigneeView) {
            listener.openTodoDetail();
        } else {
            super.onClick(v);
        }
    }
}
