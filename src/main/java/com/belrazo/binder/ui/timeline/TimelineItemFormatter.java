package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBoard;

/**
 * The texts and time of one timeline row.
 */
public interface TimelineItemFormatter {
    String getDisplayName(UserBoard item);

    String getDescription(UserBoard item);

    long getSortTime(UserBoard item);

    String getMeetLabel(UserBoard item);
}
