/*
 * Looks up user boards by id and can drop all cached entries.
 */
package com.belrazo.binder.highlights;

import com.belrazo.binder.model.entity.UserBoard;

public interface UserCache {
    UserBoard getUser(String id);
    void clear();
}
