package com.belrazo.cards.entity;

/**
 * A card button or quick reply: its title, optional icon, what it does ("type") and the id reported when
 * it is pressed.
 */
public class ButtonEntity {
    private String id;
    private String title;
    private String type;
    private String icon_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
