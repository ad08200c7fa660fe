package com.belrazo.cards.entity;

import java.util.List;

/**
 * One component of a cards document. "id" names the card kind (AA1, BA1, MA1 ...), "view" limits it to
 * the feed or the detail view; the other fields are what the card kinds show.
 */
public class ComponentEntity {
    private String id;
    private String view;
    private String action_id;
    private String text;
    private String title;
    private String line1;
    private String line2;
    private String line3;
    private String image_url;
    private List<ButtonEntity> buttons;
    private List<ButtonEntity> quick_replies;
    private ColumnEntity left_col;
    private ColumnEntity right_col;

    public String getId() {
        return id;
    }

    public String getView() {
        return view;
    }

    public String getAction_id() {
        return action_id;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getLine3() {
        return line3;
    }

    public String getImage_url() {
        return image_url;
    }

    public List<ButtonEntity> getButtons() {
        return buttons;
    }

    public List<ButtonEntity> getQuick_replies() {
        return quick_replies;
    }

    public ColumnEntity getLeft_col() {
        return left_col;
    }

    public ColumnEntity getRight_col() {
        return right_col;
    }
}
