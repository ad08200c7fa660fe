package com.belrazo.binder.ui.bbcode;

/**
 * One BBCode element of a rich text: its tag ("url", "img", ...), the tag's value ([url=value])
 * and the text it encloses.
 */
public class BBCodeElement {
    private final String tag;
    private final String value;
    private final String text;

    public BBCodeElement(String tag, String value, String text) {
        this.tag = tag;
        this.value = value;
        this.text = text;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The tag's value, or the enclosed text when the tag has none ([url]http://a[/url]).
     */
    public String getValue() {
        return value != null ? value : text;
    }

    public String getText() {
        return text;
    }
}
