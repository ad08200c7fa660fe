package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;

/**
 * Whether a row shows the "external" mark: a binder shared outside the organization, or a user from outside it.
 */
public class ExternalUtils {

    public static boolean isExternal(UserBoard binder) {
        return binder != null && binder.isExternal();
    }

    public static boolean isExternal(UserInfo user) {
        return user != null && user.isExternal();
    }

    /** A feed is external when the binder it was posted in is. */
    public static boolean isExternal(Feed feed) {
        return feed != null && isExternal(feed.getBinder());
    }
}
