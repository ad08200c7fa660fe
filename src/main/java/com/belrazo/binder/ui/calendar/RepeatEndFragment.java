/*
 * Shows a two-row single-choice list, Never and On date, checked from the repeat state passed in
 * the arguments. It returns the edited state to the hosting activity as its result, then finishes
 * that activity. Never clears the end date at once. On date opens a date picker whose earliest day
 * is the meet's start, and the chosen day becomes the end. Both paths go through done, which wraps
 * the state with Parceler.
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
import com.belrazo.binder.ui.vo.PageState;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.parceler.Parcels;

import java.util.Calendar;

/**
 * Picks when a repeating meet stops: never, or on a day not before the meet's start
 * ("extra_schedule_meet_start_time"). The repeat state comes in and goes back as "RepeatEntity".
 */
public class RepeatEndFragment extends Fragment implements AdapterView.OnItemClickListener,
        DatePickerDialog.OnDateSetListener {

    private PageState state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // With no arguments, or an argument that unwraps to null, a default state is built
            // below.
            state = Parcels.unwrap(getArguments().getParcelable(RepeatFragment.KEY_REPEAT_ENTITY));
        }
        if (state == null) {
            state = new PageState(PageState.TYPE_0, PageState.TYPE_4);
        }
        ListView list = new ListView(getActivity());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
                new String[]{getString(R.string.Never), getString(R.string.home2_repeat_end_on_date)}));
        // Row 1 (On date) is checked only when the end kind is TYPE_5, the one onDateSet sets; any
        // other value checks Never.
        list.setItemChecked(state.getTotal() == PageState.TYPE_5 ? 1 : 0, true);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Never: the end kind goes back to TYPE_4 and any earlier end date is cleared before
        // returning.
        if (position == 0) {
            state.setTotal(PageState.TYPE_4);
            state.setDate(null);
            done();
            return;
        }
        Calendar start = Calendar.getInstance();
        // A missing or non-positive start time leaves the minimum day at today.
        long startTime = getArguments() != null ? getArguments().getLong("extra_schedule_meet_start_time", 0) : 0;
        if (startTime > 0) {
            start.setTimeInMillis(startTime);
        }
        Calendar shown = Calendar.getInstance();
        // The picker opens on the end date already chosen, or else on the start day.
        shown.setTime(state.getDate() != null ? state.getDate() : start.getTime());
        DatePickerDialog dialog = DatePickerDialog.newInstance(this, shown.get(Calendar.YEAR),
                shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog.setMinDate(start);
        dialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The last moment of the chosen day, so an occurrence on that day still takes place.
        Calendar end = Calendar.getInstance();
        // monthOfYear arrives in the same zero-based form the picker was opened with from
        // Calendar.MONTH, so it goes to Calendar unchanged.
        end.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        end.set(Calendar.MILLISECOND, 0);
        state.setTotal(PageState.TYPE_5);
        state.setDate(end.getTime());
        done();
    }

    /**
     * Sets RESULT_OK with the wrapped state under the shared key and finishes the whole hosting
     * activity, not just this fragment.
     */
    private void done() {
        Intent data = new Intent();
        data.putExtra(RepeatFragment.KEY_REPEAT_ENTITY, Parcels.wrap(state));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
