/*
 * Lets the user toggle which add-file options are selected and then saves the result. onCreate
 * parses the "available-entries" argument, the semicolon-joined type=selected string that
 * serializeEntries writes, and gives the options to a BinderOptionsPresenter. Rows arrive through
 * setListItems. A tap flips a row's selection in place, and the Done button collects every row,
 * passes the list to saveEntries, and finishes the activity.
 */
package com.belrazo.binder.fileimport;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.AddFileOption;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class RepositoriesFragment extends BaseSupportFragment implements ImportView,
        View.OnClickListener, ActionBarProvider {
    private RepositoryAdapter adapter;
    private BinderOptionsPresenter presenter;

    /**
     * Has two view types: enabled options inflate row_app, and options not enabled inflate the
     * no-colour-filter row. getViewTypeCount returns 2 to match.
     */
    private static class RepositoryAdapter extends ListAdapter2<AddFileOption> {

        RepositoryAdapter(final Context context) {
            super(context);
        }

        @Override
        protected void bindView(final View view, final Context context, final int position) {
            final RowViewHolder holder = (RowViewHolder) view.getTag();
            holder.bind(getItem(position));
        }

        /**
         * Uses the option type as the row id.
         */
        @Override
        public long getItemId(final int position) {
            return getItem(position).getType();
        }

        @Override
        public int getItemViewType(int position) {
            if(getItem(position).isEnabled()) {
                return 0;
            }
            return 1;
        }

        @Override
        protected View newView(final Context context, final int position, final ViewGroup parent, final int viewType) {
            final View ret;
            // Uses getItemViewType for this position rather than the viewType parameter; both give
            // the same value here.
            if(getItemViewType(position) == 0) {
                ret = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            }else {
                ret = LayoutInflater.from(context).inflate(R.layout.row_app_no_colorfilter, null);
            }

            final RepositoryAdapter.RowViewHolder holder = new RepositoryAdapter.RowViewHolder(ret);
            ret.setTag(holder);
            return ret;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private static class RowViewHolder {

            final ImageView icon;

            final TextView label;

            final SwitchCompat toggle;

            RowViewHolder(final View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                label = (TextView) view.findViewById(R.id.text);
                toggle = (SwitchCompat) view.findViewById(R.id.switch_app_state);
            }

            /**
             * The switch shows isSelected; isEnabled only chose the row layout.
             */
            void bind(final AddFileOption item) {
                final int type = item.getType();
                icon.setImageResource(AddMenuRules.IconTable.getIconRes(type));
                label.setText(AddMenuRules.IconTable.getLabelRes(type));
                toggle.setChecked(item.isSelected());
            }
        }
    }

    /**
     * Splits on ';' and then on '=', skipping any piece without exactly two parts. Example:
     * "3=true;8=false" gives type 3 selected and type 8 unselected. Boolean.valueOf reads anything
     * but "true" (any case) as false, and a non-numeric type makes Integer.valueOf throw
     * NumberFormatException. Cloud types are marked not enabled, as ImportPresenter does.
     */
    private static List<AddFileOption> parseEntries(final String data) {
        final String[] lines = data.split(";");
        final List<AddFileOption> ret = new ArrayList<>(lines.length);

        for (final String line: lines) {
            final String[] parts = line.split("=");
            if (parts.length == 2) {
                final int type = Integer.valueOf(parts[0]);
                final AddFileOption option = new AddFileOption(type, Boolean.valueOf(parts[1]));
                if (AddMenuRules.isCloudType(type)) {
                    option.setEnabled(false);
                }
                ret.add(option);
            }
        }
        return ret;
    }

    /**
     * Writes type=selected for each option, with ';' between entries and none after the last, so
     * types 3 (selected) and 8 (not) give "3=true;8=false". The enabled flag is not written,
     * because parseEntries derives it from the type again. An empty list gives an empty string,
     * which onCreate treats as no entries.
     */
    public static String serializeEntries(final List<AddFileOption> options) {
        final int size = options.size();
        final StringBuilder builder = new StringBuilder(size * 8);
        int i = 0;
        for (final AddFileOption option: options) {
            builder.append(String.valueOf(option.getType()));
            builder.append("=");
            builder.append(String.valueOf(option.isSelected()));
            i++;
            if (i != size) {
                builder.append(";");
            }
        }
        return builder.toString();
    }

    /**
     * Flips selection on the adapter's own item object and redraws; nothing is saved until Done is
     * pressed.
     */
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (adapter != null) {
            final AddFileOption option = adapter.getItem(position);
            if (option != null) {
                option.setSelected(!option.isSelected());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(final boolean isEmpty) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Repositories);
                actionBar.showLeftButton();
                actionBar.setRightButtonText(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(final View view) {
        // Only the right text button acts. It gathers every non-null row, selected or not, so
        // saveEntries receives the full list.
        if (view.getId() == R.id.btn_right_text) {
            final List<AddFileOption> options = new ArrayList<>();
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                final AddFileOption option = adapter.getItem(i);
                if (option != null) {
                    options.add(option);
                }
            }
            if (presenter != null) {
                presenter.saveEntries(options);
            }
            // Finishes the host activity even when there is no presenter.
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty argument gives an empty list without parsing.
        final String options = getArguments().getString("available-entries");
        final List<AddFileOption> available = TextUtils.isEmpty(options) ? new ArrayList<AddFileOption>(0)
                : RepositoriesFragment.parseEntries(options);
        presenter = new BinderOptionsPresenter(BinderSdkManager.getAppContext(), available);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before attachView, so setListItems has somewhere to put rows.
        adapter = new RepositoryAdapter(getActivity());
        getListView().setAdapter(adapter);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void setListItems(final List<AddFileOption> items) {
        // A null or empty list leaves the current rows unchanged.
        if (items != null && !items.isEmpty()) {
            adapter.setItems(items);
        }
    }
}
