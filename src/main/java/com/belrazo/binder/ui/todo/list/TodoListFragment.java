package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ItemOperations;
import com.belrazo.binder.data.account.TodoRepository;
import com.belrazo.binder.data.account.TodoRepositoryImpl;
import com.belrazo.binder.data.interactor.ItemOperationsImpl;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder's to-dos (args "UserBinderVO"), or without a binder the user's own (assigned to them or
 * created by them): open ones first, each with a check box that completes it. A click on the sort
 * icon switches between the binder's order and due date.
 */
public class TodoListFragment extends Fragment implements View.OnClickListener, ItemOperations.ItemListener,
        TodoListAdapter.Listener {

    private static final String TAG = "TodoListFragment";

    /**
     * Told when a to-do is opened from the list.
     */
    public interface OnTodoOpenListener {
        void onOpenTodo(TodoItem todoItem, boolean isAckForTaskAssigned);
    }

    /**
     * Set only when a binder argument exists; null selects the user's own to-dos everywhere in
     * this class.
     */
    private ItemOperations todoLoader;
    private TodoListAdapter adapter;
    private TextView emptyView;
    /**
     * Fallback for row taps, used only when no OnTodoOpenListener is set.
     */
    private TodoController.TodoDetailActionListener listener;
    private OnTodoOpenListener openListener;

    public void setListener(TodoController.TodoDetailActionListener listener) {
        this.listener = listener;
    }

    public void setOnTodoOpenListener(OnTodoOpenListener listener) {
        this.openListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate rather than with the view, so the same adapter and its rows are reused
        // if the view is created again.
        adapter = new TodoListAdapter(this);
        ChannelVo vo = getArguments() != null ? Parcels.unwrap(getArguments().getParcelable("UserBinderVO")) : null;
        if (vo != null) {
            UserBoard userBoard = vo.toEntity();
            Board board = new Board();
            board.setObjectId(userBoard.getBoardId());
            todoLoader = new ItemOperationsImpl();
            // Subscribing with this fragment as the listener is what drives onItemsAdded,
            // onItemsChanged and onItemsRemoved.
            todoLoader.subscribeBoard(board, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.rv_todo_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.tv_todo_empty);
        // Each new view starts a fresh load.
        reload();
    }

    @Override
    public void onDestroy() {
        if (todoLoader != null) {
            todoLoader.cleanup();
            todoLoader = null;
        }
        super.onDestroy();
    }

    /**
     * Public so a host can refresh the list; it also runs on add and remove events.
     */
    public void reload() {
        if (todoLoader == null) {
            loadMyTodos();
            return;
        }
        todoLoader.loadItems(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> todos) {
                showTodos(todos);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "loadItems(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    private void loadMyTodos() {
        final TodoRepository repository = new TodoRepositoryImpl();
        // initialize runs before either load.
        repository.initialize();
        repository.loadAssignToMe(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(final List<TodoItem> assigned) {
                repository.loadCreatedByMe(new Callback<List<TodoItem>>() {
                    @Override
                    public void onCompleted(List<TodoItem> created) {
                        // Assigned to-dos come first, and created ones are appended only if not
                        // already among them. For example, assigned A, B and created B, C give A,
                        // B, C before sorting.
                        List<TodoItem> todos = new ArrayList<>(assigned);
                        for (TodoItem todo : created) {
                            // the same to-do by binder and id (TodoItem3.equals also matches two
                            // to-dos that are both flagged or both not)
                            boolean listed = false;
                            for (TodoItem mine : assigned) {
                                listed |= todo.getId().equals(mine.getId()) && todo.getObjectId().equals(mine.getObjectId());
                            }
                            if (!listed) {
                                todos.add(todo);
                            }
                        }
                        showTodos(todos);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // If only the second load fails, the assigned to-dos are still shown.
                        showTodos(assigned);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "loadAssignToMe(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    private void showTodos(List<TodoItem> todos) {
        adapter.setTodos(todos);
        // Null before the view exists, so a result arriving then only fills the adapter.
        if (emptyView != null) {
            emptyView.setVisibility(todos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The sort icon of the creation bar.
     */
    @Override
    public void onClick(View v) {
        // Flips between order number and due date; the adapter re-sorts at once.
        adapter.setSortByDueDate(!adapter.isSortByDueDate());
    }

    @Override
    public void onTodoClick(TodoItem todo) {
        if (openListener != null) {
            // Opening from this list always passes false for isAckForTaskAssigned.
            openListener.onOpenTodo(todo, false);
        } else if (listener != null) {
            listener.onTodoClick(todo);
        }
    }

    @Override
    public void onTodoChecked(TodoItem todo, boolean completed) {
        ItemOperations todoLoader = this.todoLoader;
        if (todoLoader == null) {
            // Outside a binder the to-do's own binder takes the change.
            Board board = new Board();
            board.setObjectId(todo.getObjectId());
            todoLoader = new ItemOperationsImpl();
            // Subscribed with this fragment as the listener, so events from that binder also reach
            // the item callbacks while this loader lives.
            todoLoader.subscribeBoard(board, this);
        }
        // The loader used for this call is captured, so the callback can tell whether to release
        // it even if the field changes in the meantime.
        final ItemOperations loader = todoLoader;
        todoLoader.completeItem(todo, completed, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                release(loader);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "completeItem(), errorCode={}, message={}", errorCode, errorMessage);
                // Redraws the rows so that rebinding sets each check box from its to-do's
                // completed state after a failed change.
                adapter.notifyDataSetChanged();
                release(loader);
            }
        });
    }

    /** One made for a single change (outside a binder) stops watching its binder. */
    private void release(ItemOperations loader) {
        // Compared by identity: the fragment's own loader is kept, since its subscription serves
        // the whole list.
        if (loader != todoLoader) {
            loader.cleanup();
        }
    }

    @Override
    public void onItemsAdded(List<TodoItem> ids) {
        reload();
    }

    @Override
    public void onItemsChanged(List<TodoItem> ids) {
        // Changes only re-sort and redraw the rows already held; nothing is fetched.
        adapter.sort();
    }

    @Override
    public void onItemsRemoved(List<TodoItem> ids) {
        reload();
    }
}
