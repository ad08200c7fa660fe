/*
 * Completes the end-time choice begun in EndDateListener by applying the picked hour and minute to
 * the shared Calendar. It then shows the result in the end time text and stores it as meetInfo's
 * end date when meetInfo exists.
 */
package com.belrazo.binder.ui.flow.meet;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndTimeListener implements TimePickerDialog.OnTimeSetListener {
    final EndDateListener dateListener;

    EndTimeListener(EndDateListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The seconds argument is ignored; the calendar keeps whatever seconds it had from the old
        // end date.
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        dateListener.fragment.updateEndTimeText(dateListener.calendar.getTimeInMillis());
        if(dateListener.fragment.meetInfo != null) {
            dateListener.fragment.meetInfo.setEndDate(dateListener.calendar.getTime());
        }
    }
}
