/*
 * Tracks paging state (page, size, total, date and a list of item strings) and is annotated for
 * Parceler so it can be passed in parcels. getSize never reports less than 1, and getItems never
 * returns null.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pagination helper
 */
@org.parceler.Parcel
public class PageState {
    public static int TYPE_0       = 0;
    public static int TYPE_1       = 1;
    public static int TYPE_2       = 2;
    public static int TYPE_3       = 3;
    public static int TYPE_4       = 4;
    public static int TYPE_5       = 5;

    private int page;
    private int size;
    private int total;
    private Date date;
    private List<String> items = new ArrayList<String>();

    public PageState(int page, int total) {
        this.page = page;
        this.total = total;

    }
    public PageState() {

    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPage() {
        return this.page;
    }

    /**
     * A size of 0 or less, including the unset default, reads as 1.
     */
    public int getSize() {

        if (this.size <= 0) {

            return 1;

        } 
        
        return this.size;

    }

    /**
     * Replaces a null list, as left by setItems(null), with a new empty one so callers can add to
     * it.
     */
    public List<String> getItems() {
        if (this.items == null) {

            items = new ArrayList<String>();

        } 
        
        return items;

    }

    public void setDate(Date date) {

        this.date = date;
    }

    public Date getDate() {

        return date;

    }

    public void setTotal(int total) {

        this.total = total;

    }

    public int getTotal() {

        return this.total;

    }

    /**
     * Sets size to 1 and clears the current list in place, which also empties any list a caller
     * passed to setItems; page, total and date are left as they are.
     */
    public void reset() {

        this.size = 1;

        if (null != this.items) {

            this.items.clear();

        }

    }

}
