/*
 * Plain holder for a title, subtitle, detail text and a flag, all set through setters. ContactItem
 * reads the title as a member's name and returns the subtitle in place of an email.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;

public class MemberInfo {
    private String title;
    private String subtitle;
    private String detail;
    private boolean flag;

    public MemberInfo() {
        new ArrayList<>();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

}
