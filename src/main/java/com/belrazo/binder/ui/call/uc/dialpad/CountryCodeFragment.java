/*
 * Lets the user pick a country and returns its display name and telephone calling code to the
 * calling activity. On view creation it builds one Locale per ISO region that the phone number
 * library gives a calling code, sorts them by localized display name and hands them to a
 * CountryAdapter. Text typed in the search box flows through filterCountries into the adapter's
 * Filter, which narrows the list by case-insensitive substring on the display name. Tapping a row
 * finishes the activity with the chosen country in the result Intent, and the action bar's Close
 * button finishes it through NavigationUtils.finishActivity.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.util.Log;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * This class is used to provide country selection UI.
 */
public class CountryCodeFragment extends BaseFragment2 implements ActionBarProvider,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = CountryCodeFragment.class.getSimpleName();

    private ClearableEditText searchEditText;
    private ListView listView;

    /**
     * Created in onViewCreated and null until then, which the click and filter paths check before
     * using it.
     */
    private CountryAdapter adapter;

    /**
     * Builds one region-only Locale per ISO country code, in the order given by
     * Locale.getISOCountries. Codes for which getCountryCodeForRegion returns 0 are skipped.
     */
    private List<Locale> buildCountryList() {

        List<Locale> items = new ArrayList<>();

        String[] isoCountries = Locale.getISOCountries();

        Locale locale;

        for (String iso : isoCountries) {

            PhoneNumberUtil provider = PhoneNumberUtil.getInstance();

            if (provider.getCountryCodeForRegion(iso) == 0) {
                continue;
            }
            locale = new Locale("", iso);
            items.add(locale);
        }

        return items;
    }

    /**
     * Orders locales by display country name with a Collator for the default locale, so names
     * compare by that locale's rules rather than by raw char codes; comparing CollationKeys gives
     * the same order as calling collator.compare directly.
     */
    private Comparator<Locale> localeComparator = new Comparator<Locale>() {

        private Collator collator = Collator.getInstance();

        @Override
        public int compare(Locale locale1, Locale locale2) {
            String country1 = locale1.getDisplayCountry();
            String country2 = locale2.getDisplayCountry();
            return collator.getCollationKey(country1).compareTo(collator.getCollationKey(country2));
        }
    };

    /**
     * Pushes the search text into the adapter and re-runs its filter. listView and adapter are
     * only assigned in onViewCreated, so a call before that logs and returns without filtering.
     */
    private void filterCountries(String s) {

        if (null == listView) {
            Log.i(TAG, "mListView is destroyed");
            return;
        }

        if (adapter != null) {
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
        }
    }

    /**
     * The title is the country prompt with no left button; the right text button, whose id
     * btn_right_text is handled in onClick, closes the screen.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean primary) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.UC_Select_Country);
                actionBarView.hideLeftButton();
                actionBarView.setRightButtonText(R.string.Close);
            }
        };
    }

    /**
     * A tap on the right action-bar button closes the screen, while a view with id text1 finishes
     * with RESULT_OK but no data Intent, unlike a row tap handled in onItemClick.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == android.R.id.text1) {
            NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_OK, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_country, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The result carries country_name and, when the library knows a calling code for the region,
     * country_code as a decimal string; for example region US gives "1".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null)
            return;
        Object item = parent.getAdapter().getItem(position);
        if (!(item instanceof Locale))
            return;
        Locale country = (Locale) item;
        Intent data = new Intent();
        data.putExtra("country_name", country.getDisplayCountry());
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(country.getCountry());
        if (code != 0) {
            data.putExtra("country_code", String.valueOf(code));
        }
        NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_OK, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (ClearableEditText) view.findViewById(R.id.search_query);
        // Each change of the query text re-filters the list through filterCountries.
        searchEditText.setOnEventListener(new ClearableEditText.OnSearchEventListener() {
            @Override
            public void onSearchTextChanged(String query) {
                filterCountries(query);
            }

            @Override
            public void onSearchCleared() {

            }
        });

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // Items are set and sorted before the adapter is attached, so the first draw is already
        // alphabetical and the full-list snapshot taken by the first filter run keeps that order.
        adapter = new CountryAdapter(getContext());
        adapter.setItems(buildCountryList());
        adapter.sort(localeComparator);
        listView.setAdapter(adapter);
    }

    /**
     * Adapter over the country Locales; items, filteredItems, lock, filter and constraint are
     * fields inherited from BaseContactAdapter.
     */
    private class CountryAdapter extends BaseContactAdapter<Locale> {

        public CountryAdapter(Context context) {
            super(context);
        }

        /**
         * Creates the CountryFilter once and caches it in the inherited filter field, so every
         * search reuses the same instance.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new CountryFilter();
            }
            return filter;
        }

        /**
         * Relies on newView having stored a ViewHolder as the row's tag.
         */
        @Override
        protected void bindView(View convertView, Context context, int position) {
            Locale item = (Locale) super.getItem(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.bind(item);
        }


        /**
         * Inflates the two-line platform row and keeps its two TextViews in a ViewHolder tag so
         * bindView can fill them without looking them up again.
         */
        @Override
        protected View newView(Context context, int position, ViewGroup parent, int type) {

            LayoutInflater inflater;
            inflater = LayoutInflater.from(context);
            View view = inflater.inflate(android.R.layout.simple_list_item_2, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView)view.findViewById(android.R.id.text1);
            viewHolder.codeText = (TextView)view.findViewById(android.R.id.text2);
            view.setTag(viewHolder);
            return view;
        }

        private class ViewHolder {
            public TextView nameText;
            public TextView codeText;

            /**
             * Shows the localized country name and the calling code after a plus sign, so region
             * US yields "+1".
             */
            public void bind(Locale country) {
                nameText.setText(country.getDisplayCountry());
                codeText.setText(String.format("+%d", PhoneNumberUtil.getInstance().getCountryCodeForRegion(country.getCountry())));
            }
        }

        private class CountryFilter extends Filter {

            /**
             * Runs on the Filter's worker thread. The first call copies the full items list into
             * filteredItems, which from then on serves as the master list: publishResults
             * overwrites items with each result, so every filter pass must start from
             * filteredItems. Copies are taken while holding lock.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (filteredItems == null) {
                    synchronized (lock) {
                        filteredItems = new ArrayList<Locale>(items);
                    }
                }
                // An empty query returns a copy of the whole master list, which restores every
                // country.
                if (TextUtils.isEmpty(constraint)) {
                    ArrayList<Locale> oldValues;
                    synchronized (lock) {
                        oldValues = new ArrayList<Locale>(filteredItems);
                    }
                    results.values = oldValues;
                    results.count = oldValues.size();
                } else {
                    ArrayList<Locale> localeValues;
                    synchronized (lock) {
                        localeValues = new ArrayList<Locale>(filteredItems);
                    }

                    final int count = localeValues.size();
                    final ArrayList<Locale> newValues = new ArrayList<Locale>();

                    for (int i = 0; i < count; i++) {
                        Locale item = localeValues.get(i);

                        if (matchesFilter(item)) {
                            newValues.add(item);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            /**
             * Runs on the UI thread and swaps in the filtered list; an empty result invalidates
             * the data set instead of reporting a change.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                items = (List<Locale>) filterResults.values;
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        /**
         * Matches when the lowercased display name contains the lowercased query, using English
         * case rules on both; for example the query "KING" matches "United Kingdom". It reads the
         * adapter's inherited constraint field, not the argument passed to performFiltering. A
         * name that comes out empty never matches.
         */
        @Override
        protected boolean matchesFilter(Locale value) {
            if (TextUtils.isEmpty(constraint)) {
                return true;
            }
            String country = value.getDisplayCountry();
            if (TextUtils.isEmpty(country)) {
                return false;
            }
            String lowerCaseContains = constraint.toString().toLowerCase(Locale.ENGLISH);
            if (country.toLowerCase(Locale.ENGLISH).indexOf(lowerCaseContains) == -1) {
                return false;
            }
            return true;
        }
    }
}
