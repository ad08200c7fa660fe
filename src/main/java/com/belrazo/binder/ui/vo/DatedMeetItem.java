/*
 * Pairs a meet board with a date and a text for display; the meet is set only by the constructor,
 * while date and text have setters and may be replaced afterwards.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBoard;

import java.util.Date;

public class DatedMeetItem {
    private Date date;
    private String text;
    private UserBoard meet;

    public DatedMeetItem(Date date, String text, UserBoard meet) {
        this.date = date;
        this.text = text;
        this.meet = meet;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public UserBoard getMeet() {
        return meet;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setText(String text) {
        this.text = text;
    }
}
