package com.belrazo.cards.entity;

import java.util.List;

/**
 * A cards JSON document: its components in display order.
 */
public class CardsEntity {
    private List<ComponentEntity> data;

    public List<ComponentEntity> getData() {
        return data;
    }
}
