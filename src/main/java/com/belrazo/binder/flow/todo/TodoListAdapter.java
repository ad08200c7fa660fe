package com.belrazo.binder.flow.todo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.highlights.EmptyStateViewHolder;
import com.belrazo.binder.highlights.UserCache;
import com.belrazo.binder.highlights.UserCacheImpl;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.ui.widget.BaseViewHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Provide a adapter for TodoListFragment.
 */

public class TodoListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<TodoItem> todos = new ArrayList<>();

    private TodoViewHolder.TodoItemListener listener;
    private final UserCache userCache;

    private boolean showFooter = true;

    protected String type = "type_assign_to_me";

    public TodoListAdapter(String type) {
        // comparator by created time; created but not applied to the list
        new Comparator<TodoItem>() {
            @Override
            public int compare(TodoItem first, TodoItem second) {
                return compareByCreatedTime(first, second);
            }
        };
        this.userCache = new UserCacheImpl();
        this.type = type;
    }

    public void clear() {
        todos.clear();
        if (userCache != null) {
            userCache.clear();
        }
        super.notifyDataSetChanged();
    }

    public UserCache getCache() {
        return userCache;
    }

    /**
     * Only refresh the data, there is no items change.
     */
    public void refresh() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int dataSize = todos.size();
        // An empty list gives zero rows, so a lone footer row is never shown.
        if (dataSize == 0) {
            return 0;
        }

        return showFooter ? dataSize + 1 : dataSize; // show footer;
    }

    @Override
    public int getItemViewType(int position) {
        if (showFooter && position == getItemCount() - 1) {// TYPE 100 is a footer item;
            return 100;
        } else {
            return 101;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == 100) { //footer view, empty state view
            ((EmptyStateViewHolder) holder).bind(position);
        } else {
            holder.bind(position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            return createFooterViewHolder(parent); // footer view
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.mx_list_item_flow_todos, parent, false);

        TodoViewHolder holder = new TodoViewHolder(view, this);
        holder.setListener(listener);
        return holder;
    }

    public void setTodos(List<TodoItem> todos) {
        // Keeps the caller's list reference instead of copying it.
        this.todos = todos;
        refresh();
    }

    public TodoItem getTodo(int position) {
        if (showFooter && position == getItemCount() - 1) { // footer item
            return null;
        }
        return todos.get(position);
    }

    public void setListener(TodoViewHolder.TodoItemListener listener) {
        this.listener = listener;
    }

    protected BaseViewHolder createFooterViewHolder(ViewGroup parent) {
        // show empty state view always in footer.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_highlights_footer, parent, false);
        return new EmptyStateViewHolder(view, null, 2);
    }

    private int compareByCreatedTime(TodoItem first, TodoItem second) {
        long firstCreatedTime = first.getCreatedTime();
        long secondCreatedTime = second.getCreatedTime();
        if (firstCreatedTime == secondCreatedTime) return 0;
        if (firstCreatedTime > secondCreatedTime) {
            return 1;
        } else {
            return -1;
        }
    }
}
