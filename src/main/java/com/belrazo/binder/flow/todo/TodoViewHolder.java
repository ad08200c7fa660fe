package com.belrazo.binder.flow.todo;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.highlights.UserCache;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExternalUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.widget.BaseViewHolder;

/**
 * Provide a viewHolder for TodoListAdapter.
 */

public class TodoViewHolder extends BaseViewHolder implements  View.OnClickListener {

    /**
     * Set by the adapter right after construction; while null, taps are ignored.
     */
    private TodoItemListener listener;

    private final TextView nameView;

    private final TextView binderNameView;

    private final TextView dueDateView;

    private final CheckBox completedCheckBox;

    private final LinearLayout todoLayout;

    private final TextView assignView;

    private final ViewGroup headerView;

    private final ViewGroup todoView;

    private final ProgressBar progressBar;

    private final Space spacer;

    private ImageView externalIndicator;

    private TodoListAdapter adapter;

    public TodoViewHolder(View itemView, TodoListAdapter adapter) {
        super(itemView);
        this.adapter = adapter;

        todoLayout = (LinearLayout)itemView.findViewById(R.id.layout_flow_todo_item);
        if (todoLayout != null) {
            todoLayout.setVisibility(View.VISIBLE);
        }
        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        binderNameView = (TextView)itemView.findViewById(R.id.tv_binder_name);
        binderNameView.setOnClickListener(this);
        nameView = (TextView)itemView.findViewById(R.id.tv_flow_todo_name);
        completedCheckBox = (CheckBox)itemView.findViewById(R.id.chk_task_completed);
        // create the statelist drawable for the check box;
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable inactiveDrawable= BinderSdkManager.getDrawableResource(R.drawable.ic_cb_inactive);
        // The negated attribute id matches the unchecked state, so unchecked shows
        // inactiveDrawable and checked shows activeDrawable.
        stateListDrawable.addState(new int[] { -android.R.attr.state_checked }, inactiveDrawable);
        Drawable activeDrawable= BinderSdkManager.getDrawableResource(R.drawable.ic_chat_to_do_blue);
        stateListDrawable.addState(new int[] { android.R.attr.state_checked }, activeDrawable);
        // Only the inactive image is tinted, with the brand color.
        KeyboardUtils.tintDrawable(inactiveDrawable, BrandingManager.getInstance().getBrandingColor2());
        completedCheckBox.setBackgroundDrawable(stateListDrawable);
        dueDateView = (TextView)itemView.findViewById(R.id.tv_flow_todo_due_date) ;
        assignView = (TextView)itemView.findViewById(R.id.tv_flow_assign) ;
        headerView = (ViewGroup)itemView.findViewById(R.id.item_header) ;
        todoView = (ViewGroup)itemView.findViewById(R.id.item_todo) ;
        progressBar = (ProgressBar)itemView.findViewById(R.id.progress) ;
        spacer = (Space)itemView.findViewById(R.id.space) ;
    }

    @Override
    public void bind(int position) {

        if (headerView != null) { headerView.setVisibility(View.GONE); }
        if (todoView != null) { todoView.setVisibility(View.GONE); }
        if (spacer != null) { spacer.setVisibility(View.GONE); }
        if (assignView != null) {
            assignView.setVisibility(View.GONE);
        }
        if (progressBar != null) { progressBar.setVisibility(View.VISIBLE); }

        if (adapter == null || adapter.getCache() == null) return; // return if not setup yet.

        final TodoItem todo = adapter.getTodo(position);
        if (todo == null) return;
        UserCache cache = adapter.getCache();
        UserBoard binder = cache.getUser(todo.getDescription());

        // mark the item as external in the list/view
        if (externalIndicator != null) {
            externalIndicator.setVisibility(ExternalUtils.isExternal(binder) ? View.VISIBLE : View.GONE);
        }
        // binder name;
        String entityName = SessionUtils.getDisplayName(binder);
        if (binderNameView != null) {
            binderNameView.setText(entityName);
            binderNameView.setTag(todo);
        }

        // due date;
        long timestamp = todo.getDueTime();
        // Zero or negative means no due date and the text is blanked. A date that is today or
        // overdue is drawn in the danger color, and any other date in the normal date color.
        if (timestamp > 0) {
            if (dueDateView != null) {
                dueDateView.setText(DateFormatUtil.formatDate(timestamp));
            }
            if (DateUtils.isToday(timestamp) || DateFormatUtil.isOverdue(timestamp)) {
                dueDateView.setTextColor(BinderSdkManager.getColor(R.color.mxColorDanger));
            } else {
                dueDateView.setTextColor(BinderSdkManager.getColor(R.color.flow_date_color));
            }

        } else {
            if (dueDateView != null) {
                dueDateView.setText("");
            }
        }

        // checkbox, not editable;
        if (completedCheckBox != null) {
            // The checkbox only reflects completion and takes no clicks; row taps go through
            // onItemClick instead.
            completedCheckBox.setClickable(false);
            completedCheckBox.setChecked(todo.isCompleted());
        }

        // todo name;
        if (nameView != null) {
            nameView.setText(todo.getName());
        }

        if (headerView != null) { headerView.setVisibility(View.VISIBLE); }
        if (todoView != null) { todoView.setVisibility(View.VISIBLE); }
        if (progressBar != null) { progressBar.setVisibility(View.GONE); }

        // show spacer for the last todo
        if (adapter != null && position == adapter.getItemCount() - 2) {
            if (spacer != null) { spacer.setVisibility(View.VISIBLE); }
        }
        // assignto
        if (adapter != null && TextUtils.equals(adapter.type, "type_create_by_me")) {
            // Shown only in the created-by-me list and only when an assignee exists; internal
            // assignees appear by team name, others by name.
            BoardUser assignor = todo.getAssignee();
            if (assignView != null && assignor != null) {
                assignView.setText(BinderSdkManager.getFormattedString(R.string.Assigned_to_,
                        assignor.isInternal()? assignor.getTeamName(): assignor.getName()));
                assignView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_binder_name) {
            if (listener != null) listener.onBinderNameClick(view, (TodoItem) view.getTag());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (listener != null) {
            // Row taps are reported as a toggle with isChecked false; on the footer position
            // getTodo returns null.
            listener.onTodoToggled(view, adapter.getTodo(position), false);
        }
    }

    public void setListener(TodoItemListener listener) {
        this.listener = listener;
    }

    public interface TodoItemListener {
        void onBinderNameClick(View v, TodoItem todo);
        void onTodoToggled(View view, TodoItem todo, boolean isChecked);
    }

}
