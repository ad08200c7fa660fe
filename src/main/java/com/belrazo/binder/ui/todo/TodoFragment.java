/*
 * Combines a to-do list and a to-do input bar for one binder as two child fragments that share
 * this fragment's arguments. On first creation both are added to their containers; after
 * recreation both are found again by container id. The input bar's sort icon is then wired to the
 * list fragment, which acts as its click listener.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.todo.creation.TodoCreationFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/** 
 * show todo items and allow create new todo item.
 */
public class TodoFragment extends BaseFragment2 {

    private TodoListFragment listFragment;
    private TodoCreationFragment creationFragment;

    public TodoFragment() {

    }

    public TodoListFragment getListFragment() {
        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ChannelVo channelVo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        channelVo.toEntity();

        if (savedInstanceState == null) {
            listFragment = new TodoListFragment();
            FragmentUtils.addFragment(getChildFragmentManager(), listFragment, getArguments(), R.id.todo_list_container);

            creationFragment = new TodoCreationFragment();
            FragmentUtils.addFragment(getChildFragmentManager(), creationFragment, getArguments(), R.id.todo_creation_container);
        } else {
            listFragment = (TodoListFragment) FragmentUtils.findFragment(getChildFragmentManager(), R.id.todo_list_container);
            creationFragment = (TodoCreationFragment) FragmentUtils.findFragment(getChildFragmentManager(), R.id.todo_creation_container);
        }

        if (creationFragment != null) {
            creationFragment.setSortClickListener(listFragment);
        }
    }
}
