package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.model.User;

/**
 * A meet as the SDK hands it to the host app.
 */
public interface Meet {
    /** The meet's session key. */
    String getID();

    /** Started and not yet ended. */
    boolean isInProgress();

    /** The meet's host, its owner. */
    User getHost();
}
