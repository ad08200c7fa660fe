/*
 * Shows four rows, Never, Daily, Weekly and Monthly, in the order of PAGES, and checks the row
 * matching the state's page. A tap returns the state as the activity's result and finishes the
 * activity. Choosing a different repeat kind resets the state's day list to one entry taken from
 * the meet's start, or to an empty list for Never and Daily. Tapping the kind already chosen
 * returns the state unchanged.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.vo.PageState;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks how a meet repeats: never, daily, weekly or monthly. The repeat state comes in and goes
 * back as "RepeatEntity"; a weekly or monthly choice keeps the days it had, or else takes the day of the meet's
 * start ("extra_schedule_meet_start_time", as RepeatEndFragment reads it).
 */
public class RepeatFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Shared with RepeatEndFragment for both the argument that carries the state in and the result
     * extra that carries it back.
     */
    static final String KEY_REPEAT_ENTITY = "RepeatEntity";
    /**
     * Maps row position to repeat kind. The rows are built in this same order, so onItemClick
     * indexes this array with the tapped position.
     */
    private static final int[] PAGES = {PageState.TYPE_0, PageState.TYPE_1, PageState.TYPE_2, PageState.TYPE_3};

    private PageState state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            state = Parcels.unwrap(getArguments().getParcelable(KEY_REPEAT_ENTITY));
        }
        if (state == null) {
            state = new PageState(PageState.TYPE_0, PageState.TYPE_4);
        }
        ListView list = new ListView(getActivity());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
                new String[]{getString(R.string.Never), getString(R.string.home2_repeat_daily),
                        getString(R.string.home2_repeat_weekly), getString(R.string.home2_repeat_monthly)}));
        // If the state's page matches none of these, no row is checked.
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] == state.getPage()) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int page = PAGES[position];
        // Only a change of kind rebuilds the day list, so choosing the current kind again keeps
        // days picked earlier.
        if (page != state.getPage()) {
            Calendar today = Calendar.getInstance();
            if (getArguments() != null) {
                // Without the start-time argument the current time is used. Example: a start on
                // the 14th of a month gives the single item "14" for Monthly.
                today.setTimeInMillis(getArguments().getLong("extra_schedule_meet_start_time", today.getTimeInMillis()));
            }
            List<String> items = new ArrayList<>();
            if (page == PageState.TYPE_2) {
                // DAY_OF_WEEK runs from Calendar's 1 (Sunday) to 7 (Saturday).
                items.add(KeyboardUtils.weekdayName(today.get(Calendar.DAY_OF_WEEK)));
            } else if (page == PageState.TYPE_3) {
                items.add(String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
            }
            state.setPage(page);
            // Size 1 is set for every kind, Never and Daily included.
            state.setSize(1);
            state.setItems(items);
        }
        Intent data = new Intent();
        data.putExtra(KEY_REPEAT_ENTITY, Parcels.wrap(state));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
