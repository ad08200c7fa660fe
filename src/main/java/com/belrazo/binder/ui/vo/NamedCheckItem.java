package com.belrazo.binder.ui.vo;

/**
 * ContactItem shows first as the name and second as the email.
 */
public class NamedCheckItem{
    private String first;
    private String second;
    private boolean checked;

    /**
     * @return the second
     */
    public String getSecond() {
        return second;
    }
    /**
     * @return the first
     */
    public String getFirst() {
        return first;
    }
    /**
     * @return the checked
     */
    public boolean isChecked() {
        return checked;
    }
    /**
     * @param second the second to set
     */
    public void setSecond(String second) {
        this.second = second;
    }
    /**
     * @param first the first to set
     */
    public void setFirst(String first) {
        this.first = first;
    }
    /**
     * @param checked the checked to set
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
