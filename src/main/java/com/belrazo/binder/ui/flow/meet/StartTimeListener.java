/*
 * Completes the start-time choice by setting the picked hour and minute on the Calendar shared
 * with StartDateListener, then saving it as the meet's start. It then moves the same calendar one
 * hour ahead and saves that as the end, so every new start resets the end to one hour later.
 */
package com.belrazo.binder.ui.flow.meet;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartTimeListener implements TimePickerDialog.OnTimeSetListener {
    final StartDateListener dateListener;

    StartTimeListener(StartDateListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        dateListener.fragment.updateStartTimeText(dateListener.calendar.getTimeInMillis());
        // Calendar.getTime returns a new Date, so the start stored here is not changed by the add
        // below.
        if(dateListener.fragment.meetInfo!= null) {
            dateListener.fragment.meetInfo.setStartDate(dateListener.calendar.getTime());
        }
        // Calendar.add rolls across days: a 23:30 start gives a 00:30 end on the following day.
        dateListener.calendar.add(Calendar.HOUR_OF_DAY,1);
        dateListener.fragment.updateEndTimeText(dateListener.calendar.getTimeInMillis());
        if(dateListener.fragment.meetInfo!= null) {
            dateListener.fragment.meetInfo.setEndDate(dateListener.calendar.getTime());
        }
    }
}
