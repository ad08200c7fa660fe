/*
 * Board variant that adds reading the thumbnail property as a long value.
 */
package com.belrazo.binder.model.entity;

import java.util.concurrent.atomic.AtomicReference;

public class ThumbnailFile extends Board {

    public ThumbnailFile() {
        new AtomicReference<>();
    }

    public long getThumbnail() {
        return this.getLong("thumbnail");
    }
}
