/*
 * Handles the date picked in the start-date picker that showStartDatePicker opens, then opens a
 * time picker whose StartTimeListener finishes the choice. The shared Calendar starts at the
 * meet's start date, so only the day changes here and the old time of day seeds the time picker.
 * The earliest selectable time is the current moment when the chosen day is today, and midnight
 * for any other day.
 */
package com.belrazo.binder.ui.flow.meet;

import android.text.format.DateUtils;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartDateListener implements DatePickerDialog.OnDateSetListener {
    final Calendar calendar;
    final MeetEditFragment fragment;
    StartDateListener(MeetEditFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timepickerdialog = TimePickerDialog.newInstance(new StartTimeListener(this),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(fragment.getContext()));
        timepickerdialog.vibrate(false);
        // Hours step by 1 and minutes by 5 in the time picker.
        timepickerdialog.setTimeInterval(1, 5);
        Calendar now = Calendar.getInstance();
        // Chosen at 09:12 today, the minimum becomes 09:12 plus the current seconds; a future day
        // allows any time from 00:00:00.
        if(DateUtils.isToday(calendar.getTimeInMillis())) {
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
