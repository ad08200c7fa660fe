package com.belrazo.binder.ui.vo;

import java.util.Date;

/**
 * What the schedule/edit meet screens fill in and hand to the meet presenter.
 */
public class MeetInfo {
    private String topic;
    private String agenda;
    private Date startDate;
    private Date endDate;
    private String rrule;
    private boolean addToCalendar;
    private boolean autoRecord;
    private boolean locked;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /** The repeat rule (RFC 2445 RRULE), null for a single meet. */
    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public boolean isAddToCalendar() {
        return addToCalendar;
    }

    public void setAddToCalendar(boolean addToCalendar) {
        this.addToCalendar = addToCalendar;
    }

    public boolean isAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** A meet scheduled to start now (not later) is opened as soon as it is made. */
    public boolean shouldOpenMeet() {
        return startDate != null && !startDate.after(new Date());
    }
}
