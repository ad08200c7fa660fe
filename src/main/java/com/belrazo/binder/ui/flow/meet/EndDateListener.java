/*
 * Handles the date picked in the end-date picker that showEndDatePicker opens, then chains
 * straight into a time picker so the user picks the end time next. The Calendar passed in starts
 * at the meet's current end date. It is shared through package-private fields with
 * EndTimeListener, which applies the picked time and writes the result to the fragment's meetInfo.
 * The time picker's earliest time is the meet's start time when the chosen day is the start day,
 * and midnight otherwise.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndDateListener implements DatePickerDialog.OnDateSetListener {
    final Calendar calendar;
    final MeetEditFragment fragment;
    EndDateListener(MeetEditFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change here, so the hour and minute from the old end date
        // remain and become the time picker's initial value.
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timepickerdialog = TimePickerDialog.newInstance(new EndTimeListener(this),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(fragment.getContext()));
        timepickerdialog.vibrate(false);
        // Hours step by 1 and minutes by 5 in the time picker.
        timepickerdialog.setTimeInterval(1, 5);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(fragment.meetInfo.getStartDate().getTime());
        // If the start is 14:30 on the chosen day, the end cannot be set earlier than 14:30; any
        // other day allows any time from 00:00:00.
        if(DateFormatUtil.isSameDay(fragment.meetInfo.getStartDate().getTime(), calendar.getTimeInMillis())) {
            timepickerdialog.setMinTime(now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        } else {
            timepickerdialog.setMinTime(0, 0, 0);
        }

        timepickerdialog.setThemeDark(KeyboardUtils.isDarkModeEnabled(fragment.getContext()));
        timepickerdialog.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
        timepickerdialog.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}
