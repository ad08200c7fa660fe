package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.PageVo;
import com.belrazo.binder.ui.vo.ReplyVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

/**
 * Show my todo items.
 */
public class MyTodosFragment extends BaseFragment2 implements View.OnClickListener, BaseActivity.BackPressHandler,
        TodoListFragment.OnTodoOpenListener, ActionBarProvider {

    private ActionBarView actionBar;
    private TodoListFragment listFragment;

    /**
     * Ids of the item that was open; restored in onCreate, saved only when both are non-empty, and
     * cleared on back.
     */
    private String openItemId;
    private String openObjectId;

    /**
     * Looked up in onViewCreated; either may be null, and onOpenTodo then falls through to its
     * next option.
     */
    private GlobalSearchControllerImpl globalSearchController;
    private MyTodosControllerImpl myTodosController;

    public MyTodosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same keys as onSaveInstanceState; on first creation the bundle is null and both
        // ids stay null.
        if (savedInstanceState != null) {
            openItemId = savedInstanceState.getString("open_todo_itemId_key");
            openObjectId = savedInstanceState.getString("open_todo_objectId_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are written together or not at all, so a restored fragment never gets only one
        // of them.
        if (!TextUtils.isEmpty(openItemId) && !TextUtils.isEmpty(openObjectId)) {
            outState.putString("open_todo_itemId_key", openItemId);
            outState.putString("open_todo_objectId_key", openObjectId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (ActionBarView)view.findViewById(R.id.action_bar);
        // The bar is optional in the layout; without it only the list is set up.
        if (actionBar != null) {
            actionBar.showLeftButton();
            actionBar.hideRightButton();
            actionBar.setTitle(R.string.My_To_Dos);
            actionBar.setLeftButtonText(R.string.Back);
            actionBar.setOnClickListener(this);
        }

        setupTodoList(savedInstanceState);

        if(!TextUtils.isEmpty(openObjectId) && !TextUtils.isEmpty(openItemId)) {
            BaseEntity item = new TodoItem3();
            item.setObjectId(openObjectId);
            item.setId(openItemId);
        }
        // Both lookups pass a null first argument and a fixed name; a null result is tolerated by
        // onOpenTodo.
        globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, "GlobalSearchController");
        myTodosController = (MyTodosControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, "MyTodosController");
    }

    @Override
    public boolean consumeBack() {
        // Forgets the open item and returns false, so the hosting activity still carries out its
        // own back handling.
        openObjectId = null;
        openItemId = null;
        return false;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isActionbarEditable) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.My_To_Dos);
                actionBarView.showLeftButton();
                actionBarView.setLeftButtonText(R.string.Back);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the left text button (Back) reacts; other clicks on the bar are ignored.
        if (v.getId() == R.id.btn_left_text) {
            NavigationUtils.goBack(getActivity());
        }
    }

    @Override
    public void onOpenTodo(TodoItem todoItem, boolean isAckForTaskAssigned) {
        // When nested in global search, the search controller's listener wins; if it or its
        // listener is missing, the My To-Dos listener is tried next.
        if (getParentFragment() instanceof GlobalSearchFragment) {
            if (globalSearchController != null && globalSearchController.getOpenTodoActionListener() != null) {
                globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todoItem));
                return;
            }
        }

        if (myTodosController != null && myTodosController.getOpenTodoActionListener() != null) {
            myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(todoItem));
            return;
        }

        // With no listener set and this client name, the tap is dropped instead of being opened
        // in-app.
        if ("Belrazo SDK".equals(BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName())) {
            return;
        }

        if (todoItem instanceof TodoItem3) {
            showTodoDetail((TodoItem3)todoItem);
        } else {
            openBinderFlow((TodoItem2)todoItem);
        }
    }

    private void openBinderFlow(TodoItem2 todoItem) {
        Bundle bundle = new Bundle();
        PageVo binderFlowVO = new PageVo();
        binderFlowVO.applyEntity(todoItem);
        Parcelable parcelable = Parcels.wrap(binderFlowVO);
        bundle.putParcelable("BinderFlowVO", parcelable);
        ActivityLauncher.openFlow(getActivity(), todoItem, null, false, false, true);
    }

    private boolean isInMyTodos() {
        return getActivity() instanceof MyTodoActivity || getParentFragment() instanceof GlobalSearchFragment;
    }

    private void showTodoDetail(TodoItem3 todoitem) {
        Bundle bundle = new Bundle();
        ReplyVo replyVo = new ReplyVo();
        replyVo.applyEntity(todoitem);
        Parcelable parcelable = Parcels.wrap(replyVo);
        bundle.putParcelable("BinderTodoVO", parcelable);
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        bundle.putInt("arg_start_from_tag", 1);
        NavigationUtils.startFragmentForResult(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                TodoDetailsFragment.class.getName(), bundle, TodoDetailsFragment.REQUEST_CODE);
    }

    private void setupTodoList(Bundle savedInstanceState) {
        //setup TodoListFragment
        if (savedInstanceState == null) {
            listFragment = new TodoListFragment();
            // On first creation a new list is added to the container; after recreation the
            // fragment manager has already restored it, so it is found by container id and no
            // duplicate is added.
            FragmentUtils.addFragment(getChildFragmentManager(), listFragment, null, R.id.todo_list_container);
        } else {
            listFragment = (TodoListFragment) FragmentUtils.findFragment(getChildFragmentManager(), R.id.todo_list_container);
        }
        // Runs on both paths, so a restored list also reports opens to this fragment.
        listFragment.setOnTodoOpenListener(this);
    }
}
