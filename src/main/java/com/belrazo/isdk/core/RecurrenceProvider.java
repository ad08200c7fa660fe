package com.belrazo.isdk.core;

// Supplies recurrence event times when the native core calls onGetRecurrenceEvents.
public interface RecurrenceProvider {

    /**
     * Unlike the wrapper callback, rrule comes before start here.
     */
    long[] getRecurrenceEvents(String timezone, String rrule, long start, long periodStart, long periodEnd);
}
