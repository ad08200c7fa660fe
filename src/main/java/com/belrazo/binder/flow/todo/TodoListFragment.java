package com.belrazo.binder.flow.todo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ReplyVo;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class TodoListFragment extends BaseFragment3<TodoListPresenter> implements TodoListView, TodoViewHolder.TodoItemListener {

    private static final String TAG = TodoListFragment.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;

    private TodoListAdapter adapter;

    private EmptyRecyclerView recyclerView;

    /**
     * Reads the filter passed to newInstance; the same value sets the presenter's filter and the
     * adapter's type.
     */
    private String getType() {
        return (String) getArguments().get("extra_key_type");
    }

    public static TodoListFragment newInstance(String type) {
        TodoListFragment fragment = new TodoListFragment();
        Bundle args = new Bundle();
        args.putString("extra_key_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scrolls to the top and empties the adapter before asking for fresh data, so old rows and
     * cached binders are gone while the load runs; each step is skipped if its object does not
     * exist yet.
     */
    public void reload() {
        if (recyclerView != null) recyclerView.scrollToPosition(0);
        if (adapter != null) adapter.clear();
        TodoListPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.loadTodos();
        }
    }

    @Override
    public void onBinderNameClick(View v, TodoItem todo) {
        Log.i(TAG, "onBinderClick: todo={}", todo);
        // With no network the tap is ignored without feedback.
        if (!KeyboardUtils.isNetworkAvailable(getContext())) {
            return;
        }
        TodoListPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onTodoClicked(todo);
        }

    }

    @Override
    public void onTodoToggled(View view, TodoItem todo, boolean isChecked) {
        if (!KeyboardUtils.isNetworkAvailable(getContext())) {
            return;
        }
        if (todo instanceof TodoItem3) {
            TodoListPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.onTodoToggled((TodoItem3) todo);
            }
        }
    }

    @Override
    public void showTodos(List<TodoItem> todos) {
        if (adapter != null) {
            adapter.setTodos(todos);
        }
    }

    @Override
    public void hideRefreshing() {
        if (getActivity() == null) return;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showItemDeleted() {
        // On dismissal reload fetches again; the presenter has already recorded the item as
        // dismissed, so it drops out of the new list.
        MXAlertDialog.show(getContext(), getString(R.string.This_item_has_been_deleted), new MXAlertDialog.AlertDialogListener() {
            @Override
            public void onAlertDismissed() {
                reload();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter must be applied here, before onViewCreated calls attachView, because
        // initWithFilter creates the data source that attachView initializes.
        TodoListPresenter mvpPresenter = new TodoListPresenterImpl();
        presenter = mvpPresenter;
        mvpPresenter.initWithFilter(getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flow_todos, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TodoListPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.cancelRequest();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new TodoListAdapter(getType());
        // Set before the recycler creates any holders, since each holder copies the listener only
        // when created.
        adapter.setListener(this);

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        //Swipe refresh;
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               reload();
            }
        });

        // 1.blue, 2.green, 3.orange, 4.purple
        swipeRefreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_purple);
        //Empty state view
        View empty = view.findViewById(R.id.empty);
        recyclerView.setEmptyView(empty);
        // Attaching last means the first load, started in attachView, reports to a view whose
        // adapter and refresh layout already exist.
        TodoListPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showFlowDetail(UserBoard binder, TodoItem todo) {
        if (binder != null) {
            Navigator.navigateToBinderWithEntity(getActivity(), binder, todo);
        }
    }

    @Override
    public void showTodoDetail(TodoItem3 todo) {
        Bundle bundle = new Bundle();
        ReplyVo rvo = new ReplyVo();
        rvo.applyEntity(todo);
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(rvo));
        bundle.putBoolean("arg_flow_detail_show_keyboard", false);
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        bundle.putInt("arg_start_from_tag", 1);
        bundle.putBoolean("arg_flow_detail_show_binder_name", true);
        NavigationUtils.startFragmentForResult(getActivity(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                TodoDetailsFragment.class.getName(),
                bundle,
                TodoDetailsFragment.REQUEST_CODE);
    }
}
