/*
 * Holds its own list of the to-dos, keeps it sorted and binds each one to a row with its name, due
 * date and a completion check box. Row taps and check box changes go to the Listener together with
 * the bound to-do. The adapter never changes a to-do itself.
 */
package com.belrazo.binder.ui.todo.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of a binder's to-dos: open before completed, then by the binder's order or by due date
 * (to-dos without one last).
 */
class TodoListAdapter extends RecyclerView.Adapter<TodoListAdapter.Holder> {

    interface Listener {
        void onTodoClick(TodoItem todo);

        void onTodoChecked(TodoItem todo, boolean completed);
    }

    private final Listener listener;
    /**
     * Filled from setTodos, so later changes to the caller's list do not reach the rows.
     */
    private final List<TodoItem> todos = new ArrayList<>();
    private boolean sortByDueDate;

    TodoListAdapter(Listener listener) {
        this.listener = listener;
    }

    void setTodos(List<TodoItem> items) {
        todos.clear();
        todos.addAll(items);
        sort();
    }

    boolean isSortByDueDate() {
        return sortByDueDate;
    }

    void setSortByDueDate(boolean byDueDate) {
        sortByDueDate = byDueDate;
        sort();
    }

    /**
     * Re-sorts in place and redraws every row; it runs after each data or mode change and is also
     * called from outside when to-dos change.
     */
    void sort() {
        Collections.sort(todos, new Comparator<TodoItem>() {
            @Override
            public int compare(TodoItem a, TodoItem b) {
                if (a.isCompleted() != b.isCompleted()) {
                    // Completed sorts after open, whatever the other keys say.
                    return a.isCompleted() ? 1 : -1;
                }
                if (sortByDueDate) {
                    // A due time of 0 or less counts as none and becomes Long.MAX_VALUE. With due
                    // times 500, 0 and 200, the order is 200, 500, then the one without a due
                    // date.
                    long da = a.getDueTime() > 0 ? a.getDueTime() : Long.MAX_VALUE;
                    long db = b.getDueTime() > 0 ? b.getDueTime() : Long.MAX_VALUE;
                    return Long.compare(da, db);
                }
                // Order numbers are doubles, so Double.compare keeps a value such as 1.5 between 1
                // and 2.
                return Double.compare(a.getOrderNumber(), b.getOrderNumber());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return todos.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_binder_todo, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TodoItem todo = todos.get(position);
        holder.todo = todo;
        holder.nameView.setText(todo.getName());
        // An empty string clears a due date left over from the row's previous to-do.
        holder.dueView.setText(todo.getDueTime() > 0 ? DateFormatUtil.formatDate(todo.getDueTime()) : "");
        // The listener is removed before setChecked, so restoring a recycled row's state does not
        // report a change to the Listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(todo.isCompleted());
        holder.checkBox.setOnCheckedChangeListener(holder);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener,
            android.widget.CompoundButton.OnCheckedChangeListener {
        final CheckBox checkBox;
        final TextView nameView;
        final TextView dueView;
        /**
         * Set on each bind; it is null only before the first bind, when clicks are ignored.
         */
        TodoItem todo;

        Holder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.chk_todo_completed);
            nameView = itemView.findViewById(R.id.tv_todo_name);
            dueView = itemView.findViewById(R.id.tv_todo_due);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (todo != null) {
                listener.onTodoClick(todo);
            }
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
            if (todo != null) {
                listener.onTodoChecked(todo, checked);
            }
        }
    }
}
