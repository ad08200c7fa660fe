package com.belrazo.binder.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A BaseFragment2 around a list: the subclass inflates rootView holding a ListView with the id
 * android.R.id.list (and, if it likes, an android.R.id.empty view shown while the list is empty).
 * The adapter may be set before the view exists; a row tap goes to onListItemClick. P is the
 * screen's presenter type.
 */
public abstract class BaseListFragment<P> extends BaseFragment2 {
    protected View rootView;
    private ListAdapter listAdapter;
    private ListView listView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onListItemClick(listView, row, position, id);
            }
        });
        if (listAdapter != null) {
            listView.setAdapter(listAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    public void setAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void onListItemClick(ListView list, View row, int position, long id) {
    }
}
