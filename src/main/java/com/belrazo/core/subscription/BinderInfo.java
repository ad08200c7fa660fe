/*
 * Wraps a Feed to expose a composite key, its size and, for some feed types, the name of its page.
 * Equality, hashing and toString all go through that key, so two wrappers of feeds with the same
 * object id and sequence count as equal.
 */
package com.belrazo.core.subscription;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Feed;

public class BinderInfo {

    private Feed binder;

    BinderInfo(@NonNull Feed binder) {
        this.binder = binder;
    }

    /**
     * Uniquely identifies a FEED.
     */
    @NonNull
    public final String getUniqueKey() {
        // The key joins object id and sequence with a dash: id "f7" and sequence 3 give "f7-3".
        return binder.getObjectId() + "-" +
                binder.getSequence();
    }


    public long getSize() {
        return this.binder.getSize();
    }

    @Nullable
    public final String getOwnerName() {
        final int type = this.binder.getFeedType();
        // Only these three feed types look up a page; any other type, or a page that is null,
        // yields null.
        if (type == 200 || type == 270 || type == 240) {
            BinderPage page = this.binder.getPage();
            if (page != null) {
                return page.getName();
            }
        }

        return null;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof BinderInfo) {
            BinderInfo that = (BinderInfo) o;
            return getUniqueKey().equals(that.getUniqueKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getUniqueKey().hashCode();
    }

    @Override
    public String toString() {
        return BinderInfo.class.getSimpleName() + "{id=" + getUniqueKey() + "}";
    }
}
