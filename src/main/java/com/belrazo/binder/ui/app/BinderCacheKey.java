/*
 * Builds a Glide cache key from a page's object id, id and thumbnail, joined with slashes. The
 * disk digest, equality and hash all come from that one string, so two keys match only when all
 * three parts match.
 */
package com.belrazo.binder.ui.app;

import com.bumptech.glide.load.Key;
import com.belrazo.binder.model.entity.BinderPage;

import java.security.MessageDigest;

public class BinderCacheKey implements Key {

    private final String keyString;

    private BinderCacheKey(BinderPage binder) {
        // For example, object id a, id 7 and thumbnail t.png give a/7/t.png. A null part is
        // formatted as the text null.
        keyString = String.format("%s/%s/%s", binder.getObjectId(), binder.getId(), binder.getThumbnail());
    }

    public static BinderCacheKey of(BinderPage binder) {
        return new BinderCacheKey(binder);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // getBytes uses the platform default charset, so non-ASCII parts hash according to that
        // charset.
        messageDigest.update(keyString.getBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BinderCacheKey)) return false;
        return keyString.equals(((BinderCacheKey) o).keyString);
    }

    @Override
    public int hashCode() {
        return keyString.hashCode();
    }
}
