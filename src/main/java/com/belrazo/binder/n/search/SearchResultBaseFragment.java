/*
 * Base for one page of search results: it inflates the result-list layout with a loading
 * ProgressBar, darkens the background on API 29 and up in dark mode, and offers case-insensitive
 * matching. getResultListView wires taps on the list to onListItemClick, which subclasses
 * override.
 */
package com.belrazo.binder.n.search;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.sdk.R;

public abstract class SearchResultBaseFragment extends BaseSupportFragment {
    protected ProgressBar progressBar;

    /**
     * Null or empty text on either side gives false; otherwise both are lower-cased in the default
     * locale and checked for a substring, so "Project Plan" and "plan" gives true.
     */
    protected boolean containsIgnoreCase(String compare, String keyword) {
        if (TextUtils.isEmpty(compare) || TextUtils.isEmpty(keyword)) {
            return false;
        }

        return compare.toLowerCase().indexOf(keyword.toLowerCase()) != -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        if (getContext() != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && KeyboardUtils.isDarkModeEnabled(getContext())) {
            rootView.setBackgroundColor(
                    getContext().getResources().getColor(R.color.gray_dark));
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        return rootView;
    }

    /**
     * The result list; a tap on a row goes to onListItemClick.
     */
    protected ListView getResultListView() {
        // Reads rootView, so it needs onCreateView to have run; each call sets a new click
        // listener on the same android.R.id.list view, replacing the last.
        final ListView list = (ListView) rootView.findViewById(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(list, view, position, id);
            }
        });
        return list;
    }

    /**
     * Does nothing by default; subclasses override it to act on a tapped row.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
